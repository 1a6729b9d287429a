/*
 * Serves the offline page at /pwaoffline from a pwaoffline.html resource beside this class, with
 * placeholders filled from the request. A visit that starts without a session does not leave one
 * behind.
 */
package com.inet.remote.gui.modules.pwa.offline;

import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet to show the offline page.
 */
public class PwaOfflineServlet extends AngularApplicationServlet {

  /**
   * 
   * Constructor for PwaOfflineServlet. 
   *
   */
  public PwaOfflineServlet( )
  {
    super( "/pwaoffline" );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleGet( HttpServletRequest req, HttpServletResponse resp, String path, HashMap<String, String> templateReplacements ) throws IOException
  {
    URL url = getClass().getResource("pwaoffline.html");
    Map<String, String> httpReplacements = AngularContentService.buildReplaceMap( req, "/pwaoffline" );
    // Read before serving, so null means the client had no session when the request arrived; false
    // keeps this call from creating one.
    HttpSession session = req.getSession( false );
    AngularContentService.serveStaticContent( req, resp, url, httpReplacements, "/pwaoffline", true );
    // Only a session created while serving the page is invalidated. A session the client already
    // had is left alone.
    if( session == null ) {
      session = req.getSession( false );
      if( session != null ) {
        session.invalidate();
      }
    }
  }
}
