/*
 * Serves the start module at the root path. The constructor registers the service methods the
 * module's client calls, among them loadModules. Each GET renders the start.html template next to
 * this class with PWA support and its install prompt enabled, a localized module name and the
 * startmodule script.
 */
package com.inet.remote.gui.modules.start;

import com.inet.classloader.I18nMessages;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Simple servlet to serve the start module.
 *
 */
public class StartModuleServlet extends AngularApplicationServlet
{

    /**
     * {@link I18nMessages} for this module.
     */
    public static I18nMessages I18N = new I18nMessages( "com.inet.remote.gui.modules.start.i18n.LanguageResources", StartModuleServlet.class );

    /**
     * Default constructor
     */
    public StartModuleServlet()
    {
        // Mounts the servlet at the root path.
        super( "/" );
        addServiceMethod( new LoadModulesMethod() );
        addServiceMethod( new StartModuleServiceMethod() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleGet( HttpServletRequest request, HttpServletResponse response, String path, HashMap<String, String> parameters )
        throws IOException
    {
        ModuleMetaData md = new ModuleMetaData( "", getClass().getResource( "start.html" ) );
        md.setPWAEnabled( true );
        md.setShowPwaPrompt( true );
        // The displayed name is resolved through this module's language resources on each request.
        md.setName( I18N.getMsg( "module.start.name" ) );
        md.addJsPath( "startmodule.app.js" );
        AngularContentService.serveTemplate( request, response, null, md );
    }
}
