/*
 * Serves the Ad-Hoc module's HTML shell. A GET for the root path returns the embedded template
 * with the module's localized name and its script, while any other sub-path gets nothing from this
 * method.
 */
package com.inet.remote.gui.modules.adhoc;

import com.inet.adhoc.server.AdhocServerPlugin;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for the Ad-Hoc LiveDesigner.
 */
public class AdhocServlet extends AngularApplicationServlet
{

    public AdhocServlet( String name )
    {
        super( name );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleGet( HttpServletRequest request, HttpServletResponse response, String path, HashMap<String, String> headers )
            throws IOException
    {
        // only the root path serves the module template
        if( path != null && !path.trim().isEmpty() && !path.trim().equals( "/" ) )
        {
            // A sub-path such as "/x" returns without writing anything, while null, blank and "/"
            // fall through to serve the template.
            return;
        }
        URL templateResource = AdhocServlet.this.getClass().getResource( "/com/inet/remote/gui/modules/adhoc/moduleembedder.html" );
        // The metadata couples the servlet's path with the template, and the name and script are
        // added before serving.
        ModuleMetaData moduleData = new ModuleMetaData( getPath(), templateResource );
        moduleData.setName( AdhocServerPlugin.MSG.getMsg( "Application.name" ) );
        moduleData.addJsPath( "adhocmodule.js" );
        AngularContentService.serveTemplate( request, response, null, moduleData );
    }

}
