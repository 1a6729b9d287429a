package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.i18n.Msg;

import java.util.Locale;

/**
 * Class describes the Exception during the transfer of data between client and server.
 *
 */
public class TransferException extends Exception
{

    /**
     * Kept in addition to initCause so that it stays final; it is null for the locale-and-code
     * constructor.
     */
    private final Throwable cause;

    private final Locale locale;

    private final ErrorCodes errorCode;

    /**
     * Stays null unless the varargs constructor is used; it is passed to the message lookup as it
     * is.
     */
    private Object[] params;

    /**
     * Create an exception with an translated error message.
     *
     * @param locale Locale for the translation
     * @param errorCode ErrorCode which identify the error message
     */
    public TransferException( Locale locale, ErrorCodes errorCode )
    {
        this.locale = locale;
        this.errorCode = errorCode;
        cause = null;
    }

    /**
     * Create an exception with an translated error message.
     *
     * @param cause Original message
     * @param locale Locale for the translation
     * @param errorCode ErrorCode which identify the error message
     */
    public TransferException( Throwable cause, Locale locale, ErrorCodes errorCode )
    {
        initCause( cause );
        this.cause = cause;
        this.locale = locale;
        this.errorCode = errorCode;
    }

    /**
     * Create an exception with an translated error message.
     *
     * @param cause Original message
     * @param locale Locale for the translation
     * @param errorCode ErrorCode which identify the error message
     * @param params Optional parameters for the message
     */
    public TransferException( Throwable cause, Locale locale, ErrorCodes errorCode, Object... params )
    {
        initCause( cause );
        this.cause = cause;
        this.locale = locale;
        this.errorCode = errorCode;
        this.params = params;
    }

    /**
     * Returns the detail message string of this throwable.
     *
     * @return the detail message string.
     */
    @Override
    public String getMessage()
    {
        // The message is resolved on every call from the locale and the error code's i18n key, not
        // stored when the exception is built.
        return Msg.getMsg( locale, errorCode.getI18nKey(), params );
    }

    /**
     * @return the error code
     */
    public ErrorCodes getErrorCode()
    {
        return errorCode;
    }

    /**
     * @return the params
     */
    public Object[] getParams()
    {
        return params;
    }

}
