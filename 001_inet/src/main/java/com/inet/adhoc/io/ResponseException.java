package com.inet.adhoc.io;

import com.inet.adhoc.base.xml.XMLSerializable;

import java.util.HashMap;

/**
 * A failed request as the client sees it: the message, number, type and properties of the error
 * response, with the exception of the server as the cause.
 */
public class ResponseException extends Exception {

    /**
     * 0 when the error response carries no number; create(IResponse) always uses 0 for a response
     * that is not an error.
     */
    private final int errorCode;

    private final int type;

    private final HashMap<String, XMLSerializable> properties;

    private final String remoteStackTrace;

    private ResponseException( String message, Throwable cause, int errorCode, int type, HashMap<String, XMLSerializable> properties, String remoteStackTrace ) {
        super( message, cause );
        this.errorCode = errorCode;
        this.type = type;
        // A missing property map becomes an empty one, so getProperty never meets a null map.
        this.properties = properties != null ? properties : new HashMap<String, XMLSerializable>();
        this.remoteStackTrace = remoteStackTrace;
    }

    /**
     * @param response an error response
     * @return the exception of the error
     */
    public static ResponseException create( ErrorResponse response ) {
        return new ResponseException( response.getMessage(), response.getCause(), response.getErrorCode(), response.getType(), response.getProperties(),
                                      response.getRemoteStackTrace() );
    }

    /**
     * @param response a response that is not valid
     * @return the exception of the error
     */
    public static ResponseException create( IResponse response ) {
        if( response instanceof ErrorResponse ) {
            // The cast is needed: overloads are chosen by the static type, and without it this
            // call would pick this method again.
            return create( (ErrorResponse)response );
        }
        // Any response that is not an ErrorResponse counts as an error (type 1) with no number,
        // and keeps its own properties.
        return new ResponseException( "Invalid response", null, 0, 1, response.getProperties(), null );
    }

    /**
     * @return the number of the error, 0 if none
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @return 0 for an information for the user, 1 for an error
     */
    public int getType() {
        return type;
    }

    /**
     * @param key the key
     * @return a property of the error response, or null
     */
    public XMLSerializable getProperty( String key ) {
        return properties.get( key );
    }

    /**
     * @return true if the server sent the stack trace of its exception
     */
    public boolean hasRemoteStackTrace() {
        return remoteStackTrace != null;
    }
}
