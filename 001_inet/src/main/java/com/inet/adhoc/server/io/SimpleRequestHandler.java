package com.inet.adhoc.server.io;

import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.ResponseException;

/**
 * Answers one command of the AdHoc request protocol.
 */
public interface SimpleRequestHandler {

    /**
     * @param req the request
     * @return the answer; an answer that is not valid is turned into a ResponseException by the caller
     * @throws ResponseException if the request failed
     */
    IResponse handleRequest( IRequest req ) throws ResponseException;
}
