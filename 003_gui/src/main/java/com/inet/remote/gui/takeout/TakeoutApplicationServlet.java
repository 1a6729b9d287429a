/*
 * Serves the takeout page under the "/takeout" path and registers the data service method that
 * supplies its content when the servlet is constructed. Each GET builds fresh module metadata from
 * a bundled HTML template and script, names it from the localized messages, and passes it to the
 * content service to render.
 */
package com.inet.remote.gui.takeout;

import com.inet.classloader.I18nMessages;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;

public class TakeoutApplicationServlet extends AngularApplicationServlet {

    /**
     * Messages.
     */
    public static I18nMessages MSG = new I18nMessages( "com.inet.remote.gui.takeout.i18n.LanguageResources", TakeoutApplicationServlet.class );


    /**
     * Creates a new TakeoutApplicationServlet instance.
     */
    public TakeoutApplicationServlet()
    {
        super( "/takeout" );
        addServiceMethod(new TakeoutDataServiceMethod());
    }

    @Override
    public void handleGet( HttpServletRequest req, HttpServletResponse resp, String reqURI,
                           HashMap<String, String> navigationStates ) throws IOException
    {
        // The resource path is absolute, so it resolves from the classpath root, and getResource
        // yields null if the template is absent.
        ModuleMetaData takeoutModule = new ModuleMetaData( getPath(), getClass().getResource( "/com/inet/remote/gui/takeout/takeoutdata.html" ));
        takeoutModule.addJsPath( "takeoutdata.js" );
        takeoutModule.setName( MSG.getMsg( "takeout.modulename" ) );
        AngularContentService.serveTemplate( req, resp, null, takeoutModule );
    }
}
