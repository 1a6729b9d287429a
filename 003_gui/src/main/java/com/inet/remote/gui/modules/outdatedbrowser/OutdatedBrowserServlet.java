package com.inet.remote.gui.modules.outdatedbrowser;

import com.inet.classloader.I18nMessages;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Show a page that tell the user that the current browser is out of date and can not be used.
 */
public class OutdatedBrowserServlet extends AngularApplicationServlet
{

    public OutdatedBrowserServlet()
    {
        super( "/outdatedbrowser" );
    }

    @Override
    public void handleGet( HttpServletRequest request, HttpServletResponse response, String path,
                           HashMap<String, String> replacements )
        throws IOException
    {

        // The User-Agent is logged as received.
        LOGGER.info(
                     "Access to the remote interface with out-dated browser '" + request.getHeader( "User-Agent" ) + "' blocked." );

        //load the page from the class resources
        URL resourceUrl = getClass().getResource( "outdatedbrowser.html" );

        // A fresh map, so replacements passed in by the caller are ignored.
        Map<String, String> configuration = AngularContentService.buildReplaceMap( request, "/outdatedbrowser" );

        //add the error title and message to the page
        I18nMessages messages = AngularApplicationServlet.I18N;
        configuration.put( "ERROR_TITLE", messages.getMsg( "outdatedbrowser.title" ) );
        configuration.put( "ERROR_MESSAGE", messages.getMsg( "outdatedbrowser.message" ) );

        // The session is obtained, creating one if needed, before content is written.
        HttpSession session = request.getSession();
        AngularContentService.serveStaticContent( request, response, resourceUrl, configuration, "/outdatedbrowser",
                                                  false );
        // Invalidated after serving, so nothing from this browser's session survives the blocked
        // visit.
        session.invalidate();
    }

}
