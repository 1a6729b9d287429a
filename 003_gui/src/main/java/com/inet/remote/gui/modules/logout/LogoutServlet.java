/*
 * Serves the logout page on GET and performs the logout on POST. GET builds module metadata from
 * logout.html and logoutmodule.app.js, names it from the message bundle and renders it as a
 * template. POST acts only when the method parameter is logout: it ends the login session through
 * LoginManager and sets an X-Logout header with a 401 status on the innermost response. The public
 * messages bundle is also read by LogoutModule.
 */
package com.inet.remote.gui.modules.logout;

import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.classloader.I18nMessages;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;

/**
 * This servlet handles the logout.
 */
public class LogoutServlet extends AngularApplicationServlet
{

    /**
     * I18n messages of the package com.inet.remote.gui.modules.logout.i18n
     */
    public static final I18nMessages messages =
        new I18nMessages( LogoutServlet.class.getPackage().getName() + ".i18n.LanguageResources", LogoutServlet.class );

    public LogoutServlet()
    {
        super( "/logout" );
    }

    /** {@inheritDoc} */
    @Override
    public void handleGet( HttpServletRequest request, HttpServletResponse response, String path,
                           HashMap<String, String> replacements ) throws IOException
    {
        ModuleMetaData metaData = new ModuleMetaData( getPath(), getClass().getResource( "logout.html" ) );
        metaData.addJsPath( "logoutmodule.app.js" );
        metaData.setName( LogoutServlet.messages.getMsg( "module.logout.name" ) );
        metaData.setHtml5ModeURLS( false );
        AngularContentService.serveTemplate( request, response, replacements, metaData );
    }

    /** {@inheritDoc} */
    @Override
    public void handlePost( HttpServletRequest request, HttpServletResponse response, String path,
                            HashMap<String, String> replacements ) throws IOException
    {
        Object methodObj = request.getParameter( "method" );
        // The literal is compared first, so a missing parameter (null) simply falls through and
        // nothing happens.
        if( "logout".equals( methodObj ) )
        {
            String authHeader = request.getHeader( "Authorization" );
            // Without a Basic header there are no credentials to look at, so ending the session
            // and marking the response happen unconditionally.
            if( authHeader == null || !authHeader.startsWith( "Basic " ) )
            {
                LoginProcessor.LOGGER.debug( "Logout without basic authorization header" );
                endSession( request, response );
                markLoggedOut( response );
                return;
            }
            // Six characters strip the "Basic " prefix, leaving the Base64 part; the decoder
            // throws IllegalArgumentException when that part is not valid Base64.
            String basicAuthString = authHeader.substring( 6 );
            byte[] basicAuth = Base64.getDecoder().decode( basicAuthString );
            // The bytes are turned into text with the platform default charset.
            String userPassword = new String( basicAuth );
            // When the decoded credentials equal this literal, the method returns without marking
            // the response or ending the session.
            if( !userPassword.equals( "username:password" ) ) // user password authorize header
            {
                LoginProcessor.LOGGER.debug(
                                             "Logout for user: " + userPassword.substring( 0, userPassword.indexOf( ':' ) + 1 ) );
                markLoggedOut( response );
                endSession( request, response );
            }
        }
    }

    /**
     * End the login session of this user.
     *
     * @param request the servlet request.
     * @param response the servlet response.
     */
    private void endSession( HttpServletRequest request, HttpServletResponse response )
    {
        // getSession(false) never creates a session, so a request without one stops here instead
        // of creating a session only to end it.
        if( request.getSession( false ) == null )
        {
            return;
        }
        LoginManager.userLoggedOut( request, response );
    }

    /**
     * Disable the automatic login with the HTTP headers.
     *
     * @param response the servlet response.
     */
    private void markLoggedOut( HttpServletResponse response )
    {
        // unwrap to the underlying response
        while( response instanceof HttpServletResponseWrapper )
        {
            // Each wrapper layer is peeled off so that the header and status are set on the
            // innermost response object.
            response = (HttpServletResponse)( (HttpServletResponseWrapper)response ).getResponse();
        }
        response.setHeader( "X-Logout", "true" );
        response.setStatus( HttpServletResponse.SC_UNAUTHORIZED );
    }
}
