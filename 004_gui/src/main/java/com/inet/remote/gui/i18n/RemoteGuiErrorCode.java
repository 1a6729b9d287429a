/*
 * Defines the remote GUI's error codes, each constant carrying a fixed number that
 * getErrorCodeNumber returns. The static block registers the whole enum with ErrorCodeHelper,
 * marks ClientNotAllowedToConnect as both a no-stack and a forbidden code, and marks
 * remoteInterfaceOutdatedBrowser as no-stack only.
 */
package com.inet.remote.gui.i18n;

import com.inet.annotations.InternalApi;
import com.inet.error.ErrorCode;
import com.inet.error.ErrorCodeHelper;

/**
 * Error codes of the remote GUI.
 */
@InternalApi
public enum RemoteGuiErrorCode implements ErrorCode {
    
    ClientNotAllowedToConnect(1511),
    
    errorInLoginConfiguration(1513),
    
    remoteInterfaceOutdatedBrowser(8502),

    /**
     * The given remote interface application was not found.
     */
    remoteInterfaceApplicationNotFound(8503);
    
    static {
        ErrorCodeHelper.register(RemoteGuiErrorCode.class);
        ErrorCodeHelper.addNoStackCode(ClientNotAllowedToConnect);
        ErrorCodeHelper.addForbiddenCode(ClientNotAllowedToConnect);
        ErrorCodeHelper.addNoStackCode(remoteInterfaceOutdatedBrowser);
    }

    private final int code;
    
    RemoteGuiErrorCode(int code) {
        this.code = code;
    }

    @Override
    public int getErrorCodeNumber() {
        return code;
    }
}
