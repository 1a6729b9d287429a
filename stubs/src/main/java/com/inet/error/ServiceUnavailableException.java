/*
 * Stand-in for the host platform's ServiceUnavailableException: a service needed for the request is
 * not available (HTTP 503).
 */
package com.inet.error;

public class ServiceUnavailableException extends RuntimeException {

    /**
     * @param message what is not available
     */
    public ServiceUnavailableException( String message ) {
        super( message );
    }
}
