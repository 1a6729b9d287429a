/*
 * Stand-in for the host platform's ErrorCodeHelper: maps exceptions to HTTP status codes.
 * Here: login required (or refused access without a login) 401, denied access 403, missing
 * resource 404, unavailable service 503, else 500. Stack traces are shown only to users with the
 * configuration permission.
 */
package com.inet.error;

import java.io.FileNotFoundException;

import javax.servlet.http.HttpServletRequest;

import com.inet.authentication.AccessForbiddenException;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.usersandgroups.api.user.UserManager;

public class ErrorCodeHelper {

    /**
     * Registers the error codes of a plug-in. Nothing looks codes up by their class here, so they are
     * not kept.
     * @param codes the enum of the codes
     */
    public static void register( Class<? extends ErrorCode> codes ) {
    }

    /**
     * @param th the exception
     * @return the HTTP status for it
     */
    public static int getHttpStatusCode( Throwable th ) {
        if( isServiceUnavailable( th ) ) {
            return 503;
        }
        if( th instanceof AccessDeniedException ) {
            return 403;
        }
        if( th instanceof AccessForbiddenException ) {
            // nobody is logged in: a login is asked for
            return UserManager.getInstance().getCurrentUserAccountID() == null ? 401 : 403;
        }
        if( th instanceof FileNotFoundException ) {
            return 404;
        }
        if( th instanceof HasErrorCode ) {
            int code = ((HasErrorCode)th).getErrorCode();
            if( code == BaseErrorCode.UserLoginRequired.getErrorCodeNumber() ) {
                return 401;
            }
            if( code == BaseErrorCode.AccessDeniedOrFileNotExists.getErrorCodeNumber() ) {
                return 404;
            }
            if( code == BaseErrorCode.InvalidOrigin.getErrorCodeNumber() ) {
                return 403;
            }
        }
        return 500;
    }

    /**
     * @param th the exception
     * @return whether it or a cause is a ServiceUnavailableException
     */
    public static boolean isServiceUnavailable( Throwable th ) {
        for( Throwable t = th; t != null; t = t.getCause() ) {
            if( t instanceof ServiceUnavailableException ) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param th the exception
     * @return whether it stands for a missing resource
     */
    public static boolean isNotFoundCode( Throwable th ) {
        return getHttpStatusCode( th ) == 404;
    }

    /**
     * @param th the exception
     * @param req the request
     * @return true unless the current user has the configuration permission
     */
    public static boolean isHideStackTraceToUser( Throwable th, HttpServletRequest req ) {
        return !SystemPermissionChecker.checkAccess( Permission.CONFIGURATION );
    }
}
