package com.inet.remote.gui.i18n;

import com.inet.annotations.InternalApi;
import com.inet.error.ErrorCode;
import com.inet.error.ErrorCodeHelper;

/**
 * Error Codes for the Remote GUI project
 */
@InternalApi
public enum RemoteGuiErrorCode implements ErrorCode
{
    /**
     * LoginConfiguration: cannot parse the login.xml
     */
    errorInLoginConfiguration( 1513 ),

    /**
     * Error code if the browser is outdated
     */
    remoteInterfaceOutdatedBrowser( 8502 ),

    /**
     * Error code if the requested application was not found
     */
    remoteInterfaceApplicationNotFound( 8503 );

    private final int errorCode;

    RemoteGuiErrorCode( int errorCode )
    {
        this.errorCode = errorCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getErrorCodeNumber()
    {
        return errorCode;
    }

    /**
     * Registration runs when the enum class is initialized, before any constant is used through
     * ErrorCodeHelper.
     */
    static
    {
        // Outdated-browser errors are logged without a stack trace.
        ErrorCodeHelper.register( RemoteGuiErrorCode.class );
        // no stack trace for an outdated browser
        ErrorCodeHelper.addNoStackCode( remoteInterfaceOutdatedBrowser );
    }
}
