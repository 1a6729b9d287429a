/*
 * Intercepts every 401 status set on a response further down the filter chain and writes a body
 * suited to the request. A login exception stored in the request attribute "Login.Exception"
 * becomes an error page. Paths under "/login" keep only the status. Application requests get a
 * login-required message, and all others get the login page. The one-argument sendError and
 * setStatus both go through handleStatus, while the two-argument sendError does so only for 401.
 */
package com.inet.remote.gui.modules.login;

import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.error.BaseErrorCode;
import com.inet.http.ClientMessageException;
import com.inet.http.error.ServletErrorHandler;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Filter that handles authentication errors (401 status) by showing an error page or the login page.
 */
public class LoginAuthFilter implements Filter
{
    /**
     * Nothing to set up: the filter reads no configuration.
     */
    @Override
    public void init( FilterConfig filterConfig ) throws ServletException
    {
    }

    /**
     * The request is passed on unchanged; only the response is wrapped, so the 401 handling runs
     * while downstream code is still writing its response.
     */
    @Override
    public void doFilter( final ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain )
                    throws IOException, ServletException
    {
        // The anonymous wrapper reads servletRequest and servletResponse from the enclosing call,
        // and handleStatus writes its pages to the unwrapped servletResponse.
        filterChain.doFilter( servletRequest, new HttpServletResponseWrapper( (HttpServletResponse)servletResponse )
        {
            @Override
            public void sendError( int sc ) throws IOException
            {
                // Every code reaches handleStatus here, so a code other than 401 is only set as
                // status on the wrapped response.
                handleStatus( sc );
            }

            @Override
            public void sendError( int sc, String msg ) throws IOException
            {
                // Only 401 is redirected to the custom handling; any other code keeps the normal
                // sendError behaviour with its message.
                if( sc == HttpServletResponse.SC_UNAUTHORIZED )
                {
                    handleStatus( sc );
                }
                else
                {
                    super.sendError( sc, msg );
                }
            }

            @Override
            public void setStatus( int sc )
            {
                // Routing setStatus through handleStatus means that code setting 401 without
                // sendError also gets the login or error page.
                handleStatus( sc );
            }

            /**
             * Check for 401 error state to create new handling of not yet authenticated states.
             * 
             * @param status the new status
             */
            private void handleStatus( int status )
            {
                // The status is set before any body is written, so the client still receives the
                // 401 along with the page produced below.
                super.setStatus( status );
                switch( status )
                {
                    case 401:
                        // unauthorized - show the current error as proper page as login is required
                        HttpServletRequest request = (HttpServletRequest)servletRequest;
                        // Only a Throwable value is used; a missing attribute or a value of
                        // another type falls through to the path-based handling.
                        Object loginException = request.getAttribute( "Login.Exception" );
                        if( loginException instanceof Throwable )
                        {
                            // The stored exception decides the content of the error page instead
                            // of a generic login-required message.
                            ServletErrorHandler.sendErrorPage( request, (HttpServletResponse)servletResponse, (Throwable)loginException );
                        }
                        else
                        {
                            String pathInfo = request.getPathInfo();
                            // A null path info counts as empty, e.g. servlet path "/login" with
                            // path info "/master" gives "/login/master", which the check below
                            // skips.
                            String path = request.getServletPath() + ( pathInfo == null ? "" : pathInfo );

                            // Requests whose path (servlet path and path info) starts with "/login"
                            // keep only the 401 status and get no body from this filter.
                            if( path.startsWith( "/login" ) )
                            {
                                // /login page is used
                            }
                            else
                            {
                                // request of the angular application: send only the error message
                                if( LoginManager.isApplicationRequest( request ) )
                                {
                                    // send the error without changing the status or the headers
                                    HttpServletResponseWrapper wrapper = new HttpServletResponseWrapper( (HttpServletResponse)servletResponse )
                                    {
                                        // Swallowing setStatus keeps sendErrorPage from replacing
                                        // the 401 that handleStatus has already set.
                                        @Override
                                        public void setStatus( int sc )
                                        {
                                            // nothing to do
                                        }

                                        // Headers added while the error page is written are
                                        // dropped, so only the message body reaches the
                                        // application request.
                                        @Override
                                        public void addHeader( String name, String value )
                                        {
                                            // ignore all added headers
                                        }
                                    };
                                    // The login-required message is built with an empty string as
                                    // its single argument and sent through the header- and
                                    // status-ignoring wrapper.
                                    ServletErrorHandler.sendErrorPage( request, wrapper,
                                                                       new ClientMessageException( BaseErrorCode.UserLoginRequired
                                                                                                       .getMsg( new Object[] { "" } ) ) );
                                }
                                else
                                {
                                    try
                                    {
                                        // The login page is served with an empty replacement map,
                                        // the same entry point the login servlet uses for its main
                                        // page.
                                        LoginServlet.serveLoginPage( request, (HttpServletResponse)servletResponse, new HashMap<>() );
                                    }
                                    catch( IOException ioe )
                                    {
                                        // Client aborts, such as a closed browser connection, are
                                        // not logged; any other IOException is logged and
                                        // swallowed, so the failure does not propagate out of
                                        // setStatus or sendError.
                                        if( !ServletErrorHandler.isClientAbort( ioe ) )
                                        {
                                            LoginProcessor.LOGGER.error( ioe );
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    // Any status other than 401 has only been set above and gets no extra body.
                    default:
                        break;
                }
            }
        } );

    }

    /**
     * Nothing to release, as the filter holds no resources.
     */
    @Override
    public void destroy()
    {

    }

}
