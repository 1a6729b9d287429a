/*
 * Serves the page shown while the server is blocked, either by maintenance mode or by a current
 * veto from VetoManager. handleGet chooses by path. An empty path or "/" renders the
 * vetomessage.html template after filling the essentials map with the message, the progress and a
 * block of links. A path starting with "weblib/" is served as a library resource, and anything
 * else is looked up as a class resource next to this servlet. Maintenance mode takes priority, so
 * no veto data is read while it is active.
 */
package com.inet.remote.gui.modules.vetomessage;

import com.inet.classloader.I18nMessages;
import com.inet.lib.util.StringFunctions;
import com.inet.persistence.MaintenanceMode;
import com.inet.plugin.veto.VetoManager;
import com.inet.plugin.veto.VetoStatus;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;
import com.inet.shared.servlet.ProxyHttpServletRequest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Servlet for the "vetomessage" module
 */
public class VetoMessageServlet extends AngularApplicationServlet
{

    /**
     * Resource bundle for the module name and the maintenance text; it is static, so all instances
     * share it.
     */
    public static final I18nMessages messages =
        new I18nMessages( "com.inet.remote.gui.modules.vetomessage.i18n.LanguageResources", VetoMessageServlet.class );

    /**
     * Create a new instance with path "/vetomessage"
     */
    public VetoMessageServlet()
    {
        super( "/vetomessage" );
    }

    @Override
    public void handleGet( HttpServletRequest req, HttpServletResponse resp, String pathInfo,
                              HashMap<String, String> essentials ) throws IOException
    {
        // The template is served for a missing path, a blank one, or a lone "/", with surrounding
        // whitespace ignored.
        if( pathInfo == null || pathInfo.trim().isEmpty() || pathInfo.trim().equals( "/" ) )
        {
            ModuleMetaData pageData = new ModuleMetaData( getPath(), getClass().getResource( "vetomessage.html" ) );
            pageData.addJsPath( "vetomessagemodule.app.js" );
            pageData.setName( messages.getMsg( "module.vetomessage.name" ) );
            pageData.setHtml5ModeURLS( false );

            // The template values are collected in essentials, so a null map from the caller is
            // replaced instead of written to.
            if( essentials == null )
            {
                essentials = new HashMap<>();
            }

            String message = "";
            String href = "";
            if( MaintenanceMode.getState() != MaintenanceMode.NONE )
            {
                message = messages.getMsg( "module.maintenance" );
            }
            else
            {
                VetoStatus vetoStatus = VetoManager.getInstance().getCurrentVeto();
                if( vetoStatus != null )
                {
                    message = vetoStatus.getMessage();
                    int progress = vetoStatus.getProgress();
                    if( progress == 0 )
                    {
                        // a progress of 0 is shown as full
                        progress = 100;
                    }
                    // This method puts vetoprogress only when a veto exists; in maintenance mode
                    // or without a veto it adds no progress value.
                    essentials.put( "vetoprogress", String.valueOf( progress ) );

                    // build href
                    String serverURL = ProxyHttpServletRequest.getHttpServerPort( req ) + req.getContextPath();
                    // The trailing slash is cut so that each link, which gets a leading slash
                    // below, joins with exactly one: a base ending in "/ctx/" and the link "admin"
                    // become "/ctx/admin".
                    if( serverURL.endsWith( "/" ) )
                    {
                        serverURL = serverURL.substring( 0, serverURL.length() - 1 );
                    }
                    // Encoding happens before the links are appended, so only the server part
                    // passes through encodeHTML.
                    serverURL = StringFunctions.encodeHTML( serverURL );
                    List<String> hrefs = vetoStatus.getHrefs();
                    if( hrefs != null )
                    {
                        for( String link : hrefs )
                        {
                            if( !link.startsWith( "/" ) )
                            {
                                link = "/" + link;
                            }
                            // Each link becomes an anchor whose text equals its target, followed
                            // by a line break, all concatenated into one string.
                            href += "<a href=\"" + serverURL + link + "\">" + serverURL + link + "</a><br>";
                        }
                    }
                }
            }
            // A veto may carry no message; an empty string keeps the template value defined.
            if( message == null )
            {
                message = "";
            }
            essentials.put( "vetomessage", message );
            essentials.put( "vetohref", href );
            AngularContentService.serveTemplate( req, resp, essentials, pageData );
            return;
        }
        if( pathInfo.startsWith( "weblib/" ) )
        {
            // Strips the 7-character "weblib/" prefix, so "weblib/x.js" is served as the library
            // resource "x.js".
            AngularContentService.serveLibResource( req, resp, pathInfo.substring( 7 ) );
            return;
        }
        // Other paths are resolved relative to this class's package through getResource.
        AngularContentService.serveStaticContent( req, resp, getClass().getResource( pathInfo ), essentials, getPath(),
                                                  true );
    }
}
