/*
 * Serves logo images generated by ProductLogoGenerator for the path "/images/design/<name>", where
 * "vendorlogo" and "customerlogo" set the two name flags passed to the generator. Request
 * parameters set the height, icon-only and inverse modes, a title and, for users with
 * configuration permission, a custom logo URL. The generated bytes are sent as PNG. A null result
 * gives a file-not-exist reply for the customer logo and an error page for other names, and any
 * throwable is logged and turned into an error page.
 */
package com.inet.remote.gui.images;

import com.inet.http.error.ServletErrorHandler;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.image.ProductLogoGenerator;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.shared.servlet.ServletUtils;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;

import javax.annotation.Nonnull;

/**
 * Servlet to provide the product, vendor and customer logo images.
 */
public class ProductLogoServlet extends AbstractBlankImageServlet
{

    @Override
    public @Nonnull String getPathSpec()
    {
        return "/images/design";
    }

    @Override
    public void service( @Nonnull HttpServletRequest req, @Nonnull HttpServletResponse res )
        throws ServletException, IOException
    {
        try
        {
            String pathInfo = req.getPathInfo();
            if( pathInfo == null || pathInfo.length() == 0 )
            {
                pathInfo = "";
            }

            if( pathInfo.startsWith( "/" ) )
            {
                pathInfo = pathInfo.substring( 1 );
            }

            int height = 80;
            boolean icononly = false;
            boolean inverse = false;
            String logo = null;
            String title = null;
            String i;
            // A height that does not parse keeps the default of 80.
            if( ( i = req.getParameter( "height" ) ) != null && !i.isEmpty() )
            {
                try
                {
                    height = Integer.parseInt( i );
                }
                catch( Throwable e )
                {
                    // ignore
                }
            }
            // Caps large values: height=5000 becomes 1000, while 80 stays 80.
            height = Math.min( height, 1000 ); // get logos only up to a height of 1000

            if( ( i = req.getParameter( "icononly" ) ) != null && !i.isEmpty() )
            {
                try
                {
                    icononly = Boolean.parseBoolean( i );
                }
                catch( Throwable e )
                {
                    // ignore
                }
            }
            if( ( i = req.getParameter( "inverse" ) ) != null && !i.isEmpty() )
            {
                try
                {
                    inverse = Boolean.parseBoolean( i );
                }
                catch( Throwable e )
                {
                    // ignore
                }
            }
            // The custom logo URL is used only when the configuration permission check passes;
            // otherwise the default logo is generated.
            if( ( i = req.getParameter( "logourl" ) ) != null
                    // provide your own logo only for users with "configuration" permission.
                    && SystemPermissionChecker
                    .checkAccess( Permission.valueOf( "configuration" ) ) )
            {
                logo = i;
            }
            if( ( i = req.getParameter( "title" ) ) != null )
            {
                title = i;
            }
            // Caching is turned off whenever a logourl parameter is present, even if the
            // permission check above refused it. The same flag goes to both the generator and the
            // response.
            boolean cacheable = true;
            for( Enumeration<String> e = req.getParameterNames(); e.hasMoreElements(); )
            {
                if( "logourl".equals( e.nextElement() ) )
                {
                    // Do not allow the caching in case that a custom URL was given.
                    cacheable = false;
                    break;
                }
            }
            // The vendor flag is true only for "vendorlogo", and the next flag is true for every
            // name except "customerlogo", including an empty path.
            byte[] data = ProductLogoGenerator.getLogo( logo,
                    title,
                    height,
                    icononly,
                    inverse,
                    "vendorlogo".equals( pathInfo ),
                    !"customerlogo".equals( pathInfo ),
                    cacheable,
                    true
            );

            if( data == null )
            {
                // A missing customer logo gets a plain file-not-exist reply instead of the error
                // page used for the other names.
                if( "customerlogo".equals( pathInfo ) )
                {
                    ServletUtils.sendFileNotExist( req, res );
                    return;
                }
                ServletErrorHandler.sendErrorPage( req, res, new FileNotFoundException( pathInfo ) );
                return;
            }
            AngularContentService.serveStaticContent( req, res, new ByteArrayInputStream( data ),
                                                      System.currentTimeMillis(), "image/png", cacheable );
        }
        catch( Throwable e )
        {
            AngularApplicationServlet.LOGGER.error( e );
            ServletErrorHandler.sendErrorPage( req, res, e );
        }
    }

}
