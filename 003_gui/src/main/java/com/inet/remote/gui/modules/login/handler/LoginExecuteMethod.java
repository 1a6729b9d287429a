package com.inet.remote.gui.modules.login.handler;

import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.http.ClientMessageException;
import com.inet.http.servlet.NopHttpServletResponse;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.modules.login.LoginServlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Execute the login for a not system authentication.
 */
public class LoginExecuteMethod extends ServiceMethod<LoginRequestData, Void>
{

    /**
     * @param request current http request
     * @param response current http response
     * @param data current request data
     * @return always null
     * @throws ClientMessageException if the credentials are invalid
     */
    public Void login( HttpServletRequest request, HttpServletResponse response,
                       LoginRequestData data )
                               throws IOException
    {
        // The client sends only the encoded token, so the scheme prefix is added here to form a
        // full Basic authorization value.
        loginWithAuthorization( "Basic " + data.getLoginAuthToken(), request, response );
        return null;
    }

    /**
     * Create a new LoginProcessor for the given login
     *
     * @param authorization the authorization string
     * @param request the http request
     * @param response the http response
     * @return the LoginProcessor with the given data, null if the login is denied or the creation is blocked
     */
    public static LoginProcessor createProcessor( String authorization, HttpServletRequest request,
                                                  HttpServletResponse response )
    {
        // The wrapper makes the given authorization visible as the request header, even when the
        // real request carries none or a different one.
        HttpServletRequestWrapper wrappedRequest = new HttpServletRequestWrapper( request ) {

            @Override
            public String getHeader( String name )
            {
                // slight hack where a modified authorization value is added and received by login server
                if( "authorization".equalsIgnoreCase( name ) )
                {
                    return authorization;
                }
                return super.getHeader( name );
            }

        };
        // Output of the login processor is discarded except for cookies, which are forwarded to
        // the real response.
        NopHttpServletResponse hiddenResponse = new NopHttpServletResponse();
        hiddenResponse.setCookieTarget( response );
        LoginProcessor processor = LoginManager.createLoginProcessor( authorization, wrappedRequest,
                                                                      hiddenResponse, false );
        // A processor without login ID or with blocked creation counts as a failed login, same as
        // null.
        if( processor == null || processor.getLoginID() == null || processor.isCreationBlocked() )
        {
            return null;
        }
        return processor;
    }

    /**
     * @param authorization the current authorization string
     * @param request current http request
     * @param response current http response
     * @throws ClientMessageException if the credentials are invalid
     */
    public static void loginWithAuthorization( String authorization, HttpServletRequest request,
                                               HttpServletResponse response )
    {
        LoginProcessor processor = createProcessor( authorization, request, response );
        if( processor != null )
        {
            // The processor is registered first, then the description cookie is set to an empty
            // value.
            LoginManager.setCurrentLoginProcessor( request, processor );
            LoginManager.setAuthenticationDescriptionCookie( "", request, response );
        }
        else
        {
            // Any failure, whatever its cause, reaches the client only as the generic invalid
            // credentials message.
            throw new ClientMessageException( LoginServlet.MSG.getMsg( "login.invalidCredentials" ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "login_execute";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getMethodType()
    {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Void invoke( HttpServletRequest request, HttpServletResponse response,
                        LoginRequestData data ) throws IOException
    {
        return login( request, response, data );
    }

}
