package com.inet.remote.gui.modules.pwa.offline;

import com.inet.plugin.ApplicationDescription;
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
 * Servlet for delivery of the offline page.
 */
public class PwaOfflineServlet extends AngularApplicationServlet
{

    /**
     * Create a new instance of the servlet.
     */
    public PwaOfflineServlet()
    {
        super( "/pwaoffline" );
    }

    @Override
    public void handleGet( HttpServletRequest req, HttpServletResponse resp, String pathInfo,
                           HashMap<String, String> replaces ) throws IOException
    {
        // Resolved relative to this class's package.
        URL url = getClass().getResource( "pwaoffline.html" );

        // Placeholders in the page are filled with values for the "/pwaoffline" path.
        Map<String, String> replace = AngularContentService.buildReplaceMap( req, "/pwaoffline" );
        replace.put( "main_color", ApplicationDescription.get().getRemoteGuiInformation().getMainColor() );
        // Obtained before serving so that a session exists while the content is written.
        HttpSession session = req.getSession();
        AngularContentService.serveStaticContent( req, resp, url, replace, "/pwaoffline", false );
        // A session created only for serving is invalidated afterwards, so that loading the offline
        // page leaves no new session behind.
        if( session.isNew() ) {
            session.invalidate(); // drop the session created while serving the offline page
        }
    }
}
