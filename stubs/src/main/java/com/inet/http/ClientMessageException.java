/*
 * Stand-in for the host platform's exception whose message is shown to the user as is.
 * An unchecked exception with a message.
 */
package com.inet.http;

public class ClientMessageException extends RuntimeException {

    public ClientMessageException( String message ) {
        super( message );
    }

    public ClientMessageException( String message, Throwable cause ) {
        super( message, cause );
    }
}
