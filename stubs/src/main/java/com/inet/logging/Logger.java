/*
 * Stand-in for the host platform's Logger.
 * Here: hands on to java.util.logging; a Throwable is logged with its stack trace.
 */
package com.inet.logging;

import java.util.logging.Level;

public class Logger {

    private final java.util.logging.Logger logger;

    /**
     * @param name the name of the logger
     */
    Logger( String name ) {
        this.logger = java.util.logging.Logger.getLogger( name );
    }

    public void error( Object msg ) {
        log( Level.SEVERE, msg );
    }

    public void warn( Object msg ) {
        log( Level.WARNING, msg );
    }

    public void info( Object msg ) {
        log( Level.INFO, msg );
    }

    public void debug( Object msg ) {
        log( Level.FINE, msg );
    }

    public boolean isError() {
        return logger.isLoggable( Level.SEVERE );
    }

    public boolean isInfo() {
        return logger.isLoggable( Level.INFO );
    }

    public boolean isDebug() {
        return logger.isLoggable( Level.FINE );
    }

    private void log( Level level, Object msg ) {
        if( !logger.isLoggable( level ) ) {
            return;
        }
        if( msg instanceof Throwable ) {
            Throwable th = (Throwable)msg;
            logger.log( level, String.valueOf( th ), th );
        } else {
            logger.log( level, String.valueOf( msg ) );
        }
    }
}
