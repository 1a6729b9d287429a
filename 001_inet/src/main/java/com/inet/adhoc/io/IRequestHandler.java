package com.inet.adhoc.io;

import java.util.Locale;

/**
 * Answers the requests of one wizard session.
 */
public interface IRequestHandler {

    /**
     * @param request the request
     * @param ignoreTimeouts true to answer even after the session timed out
     * @return the answer, always a valid one
     * @throws ResponseException if the request failed
     */
    IResponse handleRequest( IRequest request, boolean ignoreTimeouts ) throws ResponseException;

    /**
     * @return the locale of the user
     */
    Locale getUserLocale();

    /**
     * @return the name of the handler
     */
    String getName();
}
