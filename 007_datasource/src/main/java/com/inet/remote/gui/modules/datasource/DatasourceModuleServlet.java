package com.inet.remote.gui.modules.datasource;

import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Prepares the angular module server side and serves its resources.
 */
public class DatasourceModuleServlet extends AngularApplicationServlet
{
    /**
     * Create a new instance for the module at the given path.
     * 
     * @param path The path for the module that this instance should serve.
     */
    public DatasourceModuleServlet( String path )
    {
        super( path );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleGet( HttpServletRequest request, HttpServletResponse response, String pathInfo, HashMap<String, String> urlArguments )
            throws IOException
    {
        // Only the module root, meaning a null, empty or "/" path, serves the embedding page; any
        // other path returns without writing a response.
        if( pathInfo != null && !pathInfo.trim().isEmpty() && !pathInfo.trim().equals( "/" ) )
        {
            return;
        }

        ModuleMetaData metadata = new ModuleMetaData( getPath(), //
                getClass().getResource( "/com/inet/remote/gui/modules/datasource/moduleembedder.html" ) );
        metadata.setName( DatasourceServerPlugin.MSG.getMsg( "dds.title" ) );
        // Must match the file name registered as the CombinedFileDescription in
        // DatasourceServerPlugin.
        metadata.addJsPath( "datasourcemodule.js" );
        AngularContentService.serveTemplate( request, response, null, metadata );
    }

}
