package com.inet.adhoc.io;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.i18n.Msg;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableBoolean;
import com.inet.adhoc.base.xml.XMLSerializableString;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;

/**
 * The answer to a failed request: a message, the number of the error, its type (0 an information
 * for the user, 1 an error) and the exception with its stack trace. It carries the properties of
 * the request, so that the client finds its own markers again. An error that asks for a password
 * names the data source in KEY_PASSWORD_REQUIRED; a report that waits for prompt values sets
 * KEY_NEED_PROMPTS and puts the prompt page in KEY_PROMPT_PAGE.
 */
public class ErrorResponse extends Response {

    /** the exception whose message is the prompt page */
    static final String PROMPT_EXCEPTION = "com.inet.adhoc.viewer.PromptException";

    /** the exception of the report engine that asks for prompt values */
    static final String PROMPT_WARNING = "PromptRequestWarning";

    private String message;

    private int errorCode;

    private int type;

    private Throwable cause;

    private String remoteStackTrace;

    /**
     * An error with a message.
     * @param request the request
     * @param message the message
     */
    public ErrorResponse( IRequest request, String message ) {
        this( request, message, true );
    }

    /**
     * A message for the user.
     * @param request the request
     * @param message the message
     * @param isError true for an error, false for an information
     */
    public ErrorResponse( IRequest request, String message, boolean isError ) {
        // Only the page of the request is kept; an error answer has no lists of available or
        // enabled pages.
        super( null, request != null ? request.getCurrentPage() : null, null, properties( request ) );
        this.message = message;
        // Type 1 marks an error, 0 an information for the user.
        this.type = isError ? 1 : 0;
    }

    /**
     * An error with a message of the bundle.
     * @param request the request
     * @param locale the locale of the user
     * @param key the key of the message
     * @param params the values of the message
     */
    public ErrorResponse( IRequest request, Locale locale, String key, Object... params ) {
        this( request, Msg.getMsg( locale, key, params ), true );
    }

    /**
     * An error of an exception, with its stack trace.
     * @param request the request
     * @param throwable the exception, may be null
     */
    public ErrorResponse( IRequest request, Throwable throwable ) {
        // Falls back to toString when the exception has no message, so the class name still shows.
        // With a null exception the message is null.
        this( request, throwable, throwable == null ? null : throwable.getMessage() != null ? throwable.getMessage() : throwable.toString() );
    }

    /**
     * An error of an exception with another message.
     * @param request the request
     * @param throwable the exception, may be null
     * @param message the message
     */
    public ErrorResponse( IRequest request, Throwable throwable, String message ) {
        this( request, message, true );
        setCause( throwable );
    }

    /**
     * A known error, with the message of its code, as information for the user.
     * @param request the request
     * @param throwable the exception, may be null
     * @param code the error
     * @param locale the locale of the user
     * @param params the values of the message
     */
    public ErrorResponse( IRequest request, Throwable throwable, ErrorCodes code, Locale locale, Object... params ) {
        // Passes false, so a known error reaches the user as an information (type 0). The error
        // code is set after the chained constructor, which leaves it at 0.
        this( request, Msg.getMsg( locale, code.getI18nKey(), params ), false );
        setCause( throwable );
        errorCode = code.getErrorCode();
        // Only the first value names the data source. String.valueOf turns a null value into the
        // text "null".
        if( code == ErrorCodes.errorPasswordRequired && params != null && params.length > 0 ) {
            getProperties().put( "KEY_PASSWORD_REQUIRED", new XMLSerializableString( String.valueOf( params[0] ) ) );
        }
    }

    /**
     * A new map, so the markers put by setCause never land in the live map of the request. Its
     * values are shared, not copied.
     */
    private static HashMap<String, XMLSerializable> properties( IRequest request ) {
        HashMap<String, XMLSerializable> properties = new HashMap<>();
        if( request != null && request.getProperties() != null ) {
            properties.putAll( request.getProperties() );
        }
        return properties;
    }

    /**
     * The stack trace is kept as text as well as the exception.
     */
    private void setCause( Throwable throwable ) {
        cause = throwable;
        if( throwable == null ) {
            return;
        }
        StringWriter trace = new StringWriter();
        throwable.printStackTrace( new PrintWriter( trace ) );
        remoteStackTrace = trace.toString();
        // Walks the chain of causes and stops at null or at an exception that is its own cause.
        for( Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause() ) {
            // Compares class names, so this code needs no reference to the class. If the chain
            // holds several of them, the deepest one's message wins, since each put replaces the
            // last.
            if( t.getClass().getName().equals( PROMPT_EXCEPTION ) ) {
                getProperties().put( "KEY_PROMPT_PAGE", new XMLSerializableString( t.getMessage() ) );
            }
            // The warning matches by simple name in any package.
            if( t.getClass().getName().equals( PROMPT_EXCEPTION ) || t.getClass().getSimpleName().equals( PROMPT_WARNING ) ) {
                getProperties().put( "KEY_NEED_PROMPTS", new XMLSerializableBoolean( true ) );
            }
        }
    }

    /**
     * @param errorCode the number of the error
     */
    public void setErrorCode( int errorCode ) {
        this.errorCode = errorCode;
    }

    /**
     * @param type 0 for an information for the user, 1 for an error
     */
    public void setType( int type ) {
        this.type = type;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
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
     * @return the exception, may be null
     */
    public Throwable getCause() {
        return cause;
    }

    /**
     * @return the stack trace of the exception, null if none
     */
    public String getRemoteStackTrace() {
        return remoteStackTrace;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValidResponse() {
        // Always false, even for an information of type 0.
        return false;
    }
}
