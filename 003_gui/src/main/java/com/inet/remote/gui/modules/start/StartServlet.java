/*
 * Serves the start page of the Angular GUI. The constructor registers the servlet for the path "/"
 * and adds LoadModulesMethod and SaveModulesMethod as service methods. On each GET it builds
 * module metadata from start.html, names it through the i18n bundle, adds the start module script
 * and passes it to the content service for rendering.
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
 * This servlet inits the angular application for the start page. It shows all available modules.
 */
public class StartServlet extends AngularApplicationServlet {

    /**
     * i18n resources.
     */
    public static I18nMessages I18N =
            new I18nMessages( "com.inet.remote.gui.modules.start.i18n.LanguageResources", StartServlet.class );

    /**
     * Create instance
     */
    public StartServlet() {
        super( "/" );
        addServiceMethod( new LoadModulesMethod() );
        addServiceMethod( new SaveModulesMethod() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleGet( HttpServletRequest request, HttpServletResponse response, String path,
                           HashMap<String, String> replacements ) throws IOException {
        // The metadata gets an empty id and the start.html resource that sits next to this class;
        // getResource returns null when that file is absent.
        ModuleMetaData mdl = new ModuleMetaData( "", getClass().getResource( "start.html" ) );
        // The name is resolved from the shared bundle on every request rather than once.
        mdl.setName( I18N.getMsg( "module.start.name" ) );
        mdl.addJsPath( "startmodule.app.js" );
        AngularContentService.serveTemplate( request, response, null, mdl );
    }
}
