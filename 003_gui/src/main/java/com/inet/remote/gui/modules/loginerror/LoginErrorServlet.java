/*
 * Answers GET requests under /loginerror. An empty or root path goes to the shared error handling,
 * with a login-configuration error and /login/master as the page to return to. A path starting
 * with weblib/ is served as a library resource. Any other path is looked up as a class resource
 * next to this servlet and served as static content with the given replacements.
 */
package com.inet.remote.gui.modules.loginerror;

import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.i18n.RemoteGuiErrorCode;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

/**
 * Shows the login error page and serves its static resources.
 */
public class LoginErrorServlet extends AngularApplicationServlet
{

    public LoginErrorServlet()
    {
        super( "/loginerror" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleGet( HttpServletRequest request, HttpServletResponse response, String path,
                           HashMap<String, String> replacements ) throws IOException
    {
        if( path == null || path.trim().isEmpty() || path.trim().equals( "/" ) )
        {
            // let us go back to the login page, to retry
            AngularContentService.handleError( request, response, path, "/login/master",
                                               RemoteGuiErrorCode.errorInLoginConfiguration, null );
        }
        else if( path.startsWith( "weblib/" ) )
        {
            // Seven is the length of "weblib/", so only the rest is passed on; for example,
            // weblib/a.js becomes a.js.
            AngularContentService.serveLibResource( request, response, path.substring( 7 ) );
        }
        else
        {
            // A relative name resolves against this class's package, and an unknown name yields a
            // null URL.
            URL resourceUrl = getClass().getResource( path );
            AngularContentService.serveStaticContent( request, response, resourceUrl, replacements, getPath(), true );
        }
    }
}
