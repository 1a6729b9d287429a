package com.inet.adhoc.server.io;

import com.inet.adhoc.base.model.AHCommand;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.cache.AdHocCache;
import com.inet.adhoc.server.handler.IEngineCreator;

/**
 * Creates the handler of each command of a wizard session.
 */
public interface RequestHandlerFactory {

    /**
     * @param sessionData the data of the session
     * @param command the received command
     * @param engineCreator the creator of the session's report engines
     * @param isJSONRequest true if the request comes from a JSON client
     * @return the handler of the command
     */
    SimpleRequestHandler createHandler( ISessionData sessionData, AHCommand command, IEngineCreator engineCreator, boolean isJSONRequest );

    /**
     * @param store the session's view of the layout cache
     */
    void setStore( AdHocCache.SessionView store );
}
