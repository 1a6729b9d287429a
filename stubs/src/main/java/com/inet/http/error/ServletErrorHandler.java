/*
 * Stand-in for the host platform's error page dispatcher. It hands the error to the registered
 * ServletErrorHandlerProvider with the highest priority, or answers 500 if none is registered.
 */
package com.inet.http.error;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.inet.error.ServiceUnavailableException;
import com.inet.plugin.ServerPluginManager;
import com.inet.usersandgroups.api.user.UserManager;

public class ServletErrorHandler {

    /**
     * Sends the error page for the error.
     * @param request the request
     * @param response the response
     * @param exc the error
     */
    public static void sendErrorPage( HttpServletRequest request, HttpServletResponse response, Throwable exc ) {
        ServletErrorHandlerProvider best = null;
        int bestPriority = Integer.MIN_VALUE;
        for( ServletErrorHandlerProvider provider : ServerPluginManager.getInstance().get( ServletErrorHandlerProvider.class ) ) {
            int priority = provider.priority( request, response, exc );
            if( best == null || priority > bestPriority ) {
                best = provider;
                bestPriority = priority;
            }
        }
        if( best != null ) {
            best.sendErrorPage( request, response, exc );
            return;
        }
        if( !response.isCommitted() ) {
            try {
                response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR, exc == null ? null : exc.getMessage() );
            } catch( IOException e ) {
                // the client is gone
            }
        }
    }

    /**
     * @param th the error
     * @return true if the error, or one of its causes, means that the client closed the connection
     */
    public static boolean isClientAbort( Throwable th ) {
        for( Throwable t = th; t != null; t = t.getCause() ) {
            String name = t.getClass().getSimpleName();
            if( name.equals( "EofException" ) || name.equals( "ClientAbortException" ) ) {
                return true;
            }
            String msg = t.getMessage();
            if( t instanceof IOException && msg != null && (msg.contains( "Broken pipe" ) || msg.contains( "Connection reset" )) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a 401 answer. Without a logged-in user the status has asked for the login already
     * (servlet filters answer it with the login page).
     * @param request the request
     * @param response the response with status 401
     * @return true if a user is logged in and the caller goes on with its error page
     * @throws ServiceUnavailableException if the login service is not available
     */
    public static boolean handleUnautorized( HttpServletRequest request, HttpServletResponse response ) throws ServiceUnavailableException {
        return UserManager.getInstance().getCurrentUserAccountID() != null;
    }
}
