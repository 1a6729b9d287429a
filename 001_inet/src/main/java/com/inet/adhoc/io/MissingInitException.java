package com.inet.adhoc.io;

/**
 * A command that needs a started session came before the Init command.
 */
public class MissingInitException extends Exception {

    /**
     * Creates the exception.
     */
    public MissingInitException() {
        // Fixed text, with no cause.
        super( "The AdHoc session was not started." );
    }
}
