/*
 * Stand-in for the report engine's log: hands on to java.util.logging under the name
 * "com.inet.report".
 */
package com.inet.report;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging of the report engine.
 */
public class BaseUtils {

    private static final Logger LOG = Logger.getLogger( "com.inet.report" );

    /**
     * @return the version of the engine
     */
    public static String getVersion() {
        return "stand-in 1.0";
    }

    /**
     * @return whether debug output is logged
     */
    public static boolean isDebug() {
        return LOG.isLoggable( Level.FINE );
    }

    /**
     * @return whether paranoid output is logged
     */
    public static boolean isParanoid() {
        return LOG.isLoggable( Level.FINEST );
    }

    /**
     * @return whether information is logged
     */
    public static boolean isInfo() {
        return LOG.isLoggable( Level.INFO );
    }

    /**
     * @return whether warnings are logged
     */
    public static boolean isWarning() {
        return LOG.isLoggable( Level.WARNING );
    }

    /**
     * @return whether errors are logged
     */
    public static boolean isError() {
        return LOG.isLoggable( Level.SEVERE );
    }

    /**
     * @param msg a message or an object to log
     */
    public static void debug( Object msg ) {
        log( Level.FINE, msg );
    }

    /**
     * @param msg a message or an object to log
     */
    public static void paranoid( Object msg ) {
        log( Level.FINEST, msg );
    }

    /**
     * @param msg a message or an object to log
     */
    public static void info( Object msg ) {
        log( Level.INFO, msg );
    }

    /**
     * @param msg a message or an object to log
     */
    public static void warning( Object msg ) {
        log( Level.WARNING, msg );
    }

    /**
     * @param msg a message or an object to log
     */
    public static void error( Object msg ) {
        log( Level.SEVERE, msg );
    }

    private static void log( Level level, Object msg ) {
        if( msg instanceof Throwable ) {
            LOG.log( level, String.valueOf( ((Throwable)msg).getMessage() ), (Throwable)msg );
        } else {
            LOG.log( level, String.valueOf( msg ) );
        }
    }
}
