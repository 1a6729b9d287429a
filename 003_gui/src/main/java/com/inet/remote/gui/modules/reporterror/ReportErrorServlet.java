/*
 * Serves the error report page under /reporterror. handle first marks the request as an error
 * report. A non-GET application request without a method parameter gets the error details as a
 * plain-text body, while one with a method parameter goes to the base servlet. Every other request
 * is routed to handleGet, which serves library resources or the Angular page template.
 */
package com.inet.remote.gui.modules.reporterror;

import com.inet.authentication.base.LoginManager;
import com.inet.classloader.I18nMessages;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;

/**
 * Servlet for delivery of the error page.
 */
public class ReportErrorServlet extends AngularApplicationServlet
{

    /**
     * Public so ReportErrorModule can read its name from the same bundle.
     */
    public static final I18nMessages messages = new I18nMessages( "com.inet.remote.gui.modules.reporterror.i18n.LanguageResources",
                                                           ReportErrorServlet.class );

    /**
     * Create a new instance of the servlet.
     */
    public ReportErrorServlet()
    {
        super( "/reporterror" );
    }

    @Override
    public void handle( HttpServletRequest req, HttpServletResponse resp, String pathInfo,
                           HashMap<String, String> replaces ) throws IOException
    {
        req.setAttribute( "reportError", Boolean.TRUE );
        if( !req.getMethod().equals( "GET" ) && LoginManager.isApplicationRequest( req ) )
        {
            if( req.getParameter( "method" ) == null )
            {
                // write the error details from the replacements as plain text
                if( resp.getStatus() == 200 )
                {
                    // A success status is turned into 500 so the client sees an error; a status
                    // already set to an error code is kept.
                    resp.setStatus( 500 );
                }
                resp.setContentType( "text/plain" );
                byte[] data;
                if( replaces == null )
                {
                    data = new byte[0];
                }
                else
                {
                    // Joins the replacement entries under keys "0" and "8" with CRLF; a missing
                    // key appears as the text "null" through string concatenation.
                    data = ( replaces.get( "0" ) + "\r\n" + replaces.get( "8" ) ).getBytes( "UTF-8" );
                }
                // The length is the byte count of the UTF-8 encoding, which can exceed the
                // character count for non-ASCII text.
                resp.setContentLength( data.length );
                ServletOutputStream outputStream = resp.getOutputStream();
                outputStream.write( data );
                outputStream.flush();
            }
            else
            {
                super.handle( req, resp, pathInfo, replaces );
            }
        }
        else
        {
            handleGet( req, resp, pathInfo, replaces );
        }
    }

    @Override
    public void handleGet( HttpServletRequest req, HttpServletResponse resp, String pathInfo,
                           HashMap<String, String> replaces ) throws IOException
    {
        if( pathInfo != null && pathInfo.startsWith( "weblib/" ) )
        {
            // substring(7) removes the 7-character prefix "weblib/", so "weblib/x.js" serves
            // "x.js".
            AngularContentService.serveLibResource( req, resp, pathInfo.substring( 7 ) );
            return;
        }

        ModuleMetaData data = new ModuleMetaData( "", getClass().getResource( "reporterror.html" ) );
        data.addJsPath( "reporterror.app.js" );
        data.setName( messages.getMsg( "module.reporterror.name" ) );
        AngularContentService.serveTemplate( req, resp, replaces, data );
    }
}
