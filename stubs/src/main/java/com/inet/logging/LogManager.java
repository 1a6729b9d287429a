/*
 * Stand-in for the host platform's LogManager: gives the named loggers.
 * Here: one Logger per name over java.util.logging; the log stream is stderr.
 */
package com.inet.logging;

import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogManager {

    private static final Map<String, Logger> LOGGERS = new ConcurrentHashMap<>();

    /**
     * @param name the name of the logger
     * @return the logger of that name
     */
    public static Logger getLogger( String name ) {
        return LOGGERS.computeIfAbsent( name, Logger::new );
    }

    /**
     * @return the logger of the application
     */
    public static Logger getApplicationLogger() {
        return getLogger( "Application" );
    }

    /**
     * @return the stream that raw log output goes to
     */
    public static PrintStream getLogStream() {
        return System.err;
    }
}
