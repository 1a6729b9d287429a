package com.inet.adhoc.base;

import com.inet.adhoc.io.IRequestHandler;
import com.inet.adhoc.io.RequestFactory;

/**
 * What a wizard needs to talk to its server: the request handler, the request factory and the help.
 */
public class AHConfigBase {

    /**
     * Both request fields are set once by the constructor and stored as given.
     */
    private final IRequestHandler reqHandler;

    private final RequestFactory reqFactory;

    /**
     * Stays null until setHelpProvider is called, so callers must check it.
     */
    private AHHelpProvider helpProvider;

    /**
     * @param reqHandler the request handler of the session
     * @param reqFactory the request factory
     */
    public AHConfigBase( IRequestHandler reqHandler, RequestFactory reqFactory ) {
        this.reqHandler = reqHandler;
        this.reqFactory = reqFactory;
    }

    /**
     * @return the request handler of the session
     */
    public IRequestHandler getReqHandler() {
        return reqHandler;
    }

    /**
     * @return the request factory
     */
    public RequestFactory getReqFactory() {
        return reqFactory;
    }

    /**
     * @return the help, may be null
     */
    public AHHelpProvider getHelpProvider() {
        return helpProvider;
    }

    /**
     * @param helpProvider the help
     */
    public void setHelpProvider( AHHelpProvider helpProvider ) {
        // Can be replaced at any time, including with null.
        this.helpProvider = helpProvider;
    }
}
