package com.inet.remote.gui.i18n;

import com.inet.annotations.InternalApi;
import com.inet.error.ErrorCode;
import com.inet.error.ErrorCodeHelper;

/**
 * Codes are registered with ErrorCodeHelper when the enum class initializes.
 */
@InternalApi
public enum RemoteGuiErrorCode implements ErrorCode
{
    /**
     * Error in login plugins configuration
     */
    errorInLoginConfiguration( 1513 );


    private final int number;


    /**
     * Error codes
     *
     * @param number error code as int
     */
    RemoteGuiErrorCode( int number )
    {
        this.number = number;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getErrorCodeNumber()
    {
        return number;
    }

    static
    {
        ErrorCodeHelper.register( RemoteGuiErrorCode.class );
    }

}
