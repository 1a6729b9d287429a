package com.inet.remote.gui.modules.login.handler;

import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.http.ClientMessageException;
import com.inet.http.servlet.NopHttpServletResponse;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.modules.login.LoginServlet;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Service method to perform the login to the server.
 */
public class LoginExecuteMethod extends ServiceMethod
{

    /**
     * Execute the login on the server.
     *
     * @param request the current request
     * @param response the current response
     * @param credentials the login data with the authentication token
     * @return always null
     * @throws IOException if response creation failed
     */
    public Void executeLogin( HttpServletRequest request, HttpServletResponse response, LoginRequestData credentials )
                                                                                                                         throws IOException
    {
        // The token is used as the credential part of a Basic Authorization value, so it must
        // already have the form expected after "Basic ".
        String authorizationHeader = credentials.getLoginAuthToken();
        // create basic authentication header to be able to use LoginManager
        authenticateBasic( "Basic " + authorizationHeader, request, response );
        return null;
    }

    /**
     * Create a LoginProcessor using the authorizationHeader
     * 
     * @param authorizationHeader fictive authorization data
     * @param request the current request
     * @param response the current response
     * @return the LoginProcessor or null if no login could be created
     */
    public static LoginProcessor createLoginProcessor( final String authorizationHeader, HttpServletRequest request,
                                                       HttpServletResponse response )
    {
        // Any letter case of "authorization" returns the given value; all other headers come from
        // the real request.
        HttpServletRequestWrapper newRequest = new HttpServletRequestWrapper( request )
        {
            @Override
            public String getHeader( String name )
            {
                if( "authorization".equalsIgnoreCase( name ) ) //$NON-NLS-1$
                {
                    return authorizationHeader;
                }
                else
                {
                    return super.getHeader( name );
                }
            }
        };
        // Login processing writes to a throwaway response, which is given the real response as its
        // cookie target.
        NopHttpServletResponse tempResponse = new NopHttpServletResponse();
        tempResponse.setCookieTarget( response );

        LoginProcessor loginProcessor = LoginManager.createLoginProcessor( authorizationHeader, newRequest, tempResponse,
                                                                           false );
        // A processor without a login ID counts as no login.
        if( loginProcessor == null || loginProcessor.getLoginID() == null )
        {
            return null;
        }
        return loginProcessor;
    }

    /**
     * Try basic authentication to login with the given header.
     * 
     * @param authorizationHeader the header value of an HTTP header "Authorization"
     * @param request the current request
     * @param response the current response
     */
    public static void authenticateBasic( String authorizationHeader, HttpServletRequest request,
                                          HttpServletResponse response )
    {
        LoginProcessor loginProcessor = createLoginProcessor( authorizationHeader, request, response );
        // Both a missing processor and a processor without a user account give the same invalid
        // credentials message.
        if( loginProcessor == null || loginProcessor.getUserAccountID() == null )
        {
            throw new ClientMessageException( LoginServlet.MSG.getMsg( "login.invalidCredentials" ) );
        }
        // we have a valid login processor
        LoginManager.setCurrentLoginProcessor( request, loginProcessor );
        // The description cookie is set with an empty name after a login done this way.
        LoginManager.setAuthenticationDescriptionCookie( "", request, response );
        // authentication was successful, but verify that getUserAccountID() is returning a valid user account
        if( UserManager.getInstance().getCurrentUserAccountID() == null )
        {
            throw new ClientMessageException( LoginServlet.MSG.getMsg( "login.invalidCredentials" ) );
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getMethodName()
    {
        return "login_execute";
    }

    /**
     * @inheritDoc
     */
    @Override
    public short getMethodType()
    {
        return 1;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Object invoke( HttpServletRequest request, HttpServletResponse response, Object object ) throws IOException
    {
        // The deserialized input must be a LoginRequestData, or the cast throws.
        return executeLogin( request, response, (LoginRequestData)object );
    }

}
