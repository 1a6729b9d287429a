/*
 * Stand-in for the host platform's login processor for HTTP Basic authentication.
 * Here: LoginManager hands the user name and password of a "Basic" authorization to
 * transferClientLoginData; asking for a login sends the Basic challenge.
 */
package com.inet.authentication.base;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.LoginProcessor;

public abstract class BasicLoginProcessor extends LoginProcessor {

    /**
     * @param description the description of the login, may be null
     */
    public BasicLoginProcessor( AuthenticationDescription description ) {
        super( description );
    }

    /**
     * Checks the credentials of a Basic authorization.
     * @param username the user name
     * @param password the password
     * @param request the request
     * @param response the response
     * @return true if the credentials were taken; whether the login succeeded tells getLoginID
     */
    protected abstract boolean transferClientLoginData( @Nonnull String username, @Nonnull String password,
                                                        @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response );

    /**
     * Sends the Basic authentication challenge.
     */
    @Override
    public void requestLoginData( HttpServletRequest req, HttpServletResponse res ) {
        LoginManager.requestBasicLogin( res );
    }
}
