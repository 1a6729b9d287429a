package com.inet.adhoc.server.cache.impl.userstore;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.i18n.Msg;
import com.inet.http.servlet.ClientLocale;

/**
 * Save exception of the userstore.
 * 
 */
public class UserStoreException extends Exception
{

    private final ErrorCodes errorCode;

    private final boolean error;

    private final Object[] params;

    /**
     * Create a new instance.
     * 
     * @param key the key
     * @param error if the root cause of an error
     * @param params the params to fill
     */
    public UserStoreException( ErrorCodes key, boolean error, Object... params )
    {
        // The message is resolved once, from the locale of the current thread, so it is fixed in
        // the language of the request that raised it.
        super( Msg.getMsg( ClientLocale.getThreadLocale(), key.getI18nKey(), params ) );
        this.errorCode = key;
        this.error = error;
        this.params = params;
    }

    /**
     * Create a new instance.
     * 
     * @param key the key
     * @param cause the cause we forward here
     * @param params the params to fill
     */
    public UserStoreException( ErrorCodes key, Throwable cause, Object... params )
    {
        // A forwarded cause always counts as an error, unlike the other constructor where the
        // caller decides.
        super( Msg.getMsg( ClientLocale.getThreadLocale(), key.getI18nKey(), params ), cause );
        this.errorCode = key;
        this.params = params;
        this.error = true;
    }

    /**
     * True if the root cause of an error.
     * 
     * @return Returns the error.
     */
    public boolean isError()
    {
        return error;
    }

    /**
     * The target key.
     * 
     * @return the errorCode
     */
    public ErrorCodes getErrorCode()
    {
        return errorCode;
    }

    /**
     * The params to fill the target key.
     * 
     * @return the params
     */
    public Object[] getParams()
    {
        // The same array passed to the constructor is returned, so the caller sees the params the
        // message was built from.
        return params;
    }

}
