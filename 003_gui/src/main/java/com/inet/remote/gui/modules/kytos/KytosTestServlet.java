/*
 * Serves the Kytos test page at "/kytos". handleGet loads kytostest.html, found next to this
 * class, as module metadata and renders it through AngularContentService.
 */
package com.inet.remote.gui.modules.kytos;

import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;

public class KytosTestServlet extends AngularApplicationServlet
{

    public KytosTestServlet()
    {
        super( "/kytos" );
    }

    @Override
    public void handleGet( HttpServletRequest req, HttpServletResponse resp, String target, HashMap<String, String> parameter )
        throws IOException
    {
        ModuleMetaData metaData = new ModuleMetaData( getPath(), getClass().getResource( "kytostest.html" ) );
        metaData.setName( "Kytos Test" );
        // Passes null instead of the incoming parameter map, so request parameters are not
        // forwarded to the template.
        AngularContentService.serveTemplate( req, resp, null, metaData );
    }
}
