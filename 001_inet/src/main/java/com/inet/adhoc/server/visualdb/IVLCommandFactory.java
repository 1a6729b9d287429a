package com.inet.adhoc.server.visualdb;

import com.inet.report.Engine;

/**
 * Makes the command of the visual database wizard for the engine of a request.
 */
public interface IVLCommandFactory {

    /**
     * @param engine the engine of the session, may be null
     * @return the command
     * @throws CommandCreationException if no command can be made for the engine
     */
    IVLCommand create( Engine engine ) throws CommandCreationException;
}
