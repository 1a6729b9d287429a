/*
 * Renders a PNG logo for requests under /images/design, where the path segment after the slash
 * picks the kind: "vendorlogo" and "customerlogo" are recognised and any other path gets the
 * default flags. The query parameters height, icononly, inverse, title and logourl are read with
 * fallbacks and passed to ProductLogoGenerator. The resulting bytes are streamed through
 * AngularContentService with an image/png type. Any throwable is logged and answered with an error
 * page.
 */
package com.inet.remote.gui.images;

import com.inet.http.error.ServletErrorHandler;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.image.ProductLogoGenerator;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.shared.servlet.ServletUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the product, vendor and customer logos as PNG images.
 */
public class DesignLogoServlet extends ImageServletBase {

    @Override
    public String getPathSpec() {
        return "/images/design";
    }

    @Override
    public void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        try {
            String pathinfo = request.getPathInfo();
            // A missing path becomes the empty string, so the string comparisons below never see
            // null.
            if( pathinfo == null || pathinfo.length() == 0 ) {
                pathinfo = "";
            }
            // Strips the leading slash so that "/vendorlogo" matches the literal "vendorlogo".
            if( pathinfo.startsWith( "/" ) ) {
                pathinfo = pathinfo.substring( 1 );
            }

            // height from parameter (max 1000)
            int height = 80;
            String heightStr = request.getParameter( "height" );
            if( heightStr != null && !heightStr.isEmpty() ) {
                try {
                    height = Integer.parseInt( heightStr );
                } catch( Throwable e ) {
                    // ignore
                }
            }
            // Values above 1000 are clamped. For example, height=1500 gives 1000, and height=abc
            // fails to parse and keeps the default of 80.
            height = Math.min( height, 1000 );

            // get icon only
            boolean iconOnly = false;
            String iconStr = request.getParameter( "icononly" );
            if( iconStr != null && !iconStr.isEmpty() ) {
                try {
                    iconOnly = Boolean.parseBoolean( iconStr );
                } catch( Throwable e ) {
                    // ignore
                }
            }

            boolean inverse = false;
            String inverseStr = request.getParameter( "inverse" );
            if( inverseStr != null && !inverseStr.isEmpty() ) {
                try {
                    inverse = Boolean.parseBoolean( inverseStr );
                } catch( Throwable e ) {
                    // ignore
                }
            }

            String logoName = null;
            String logoNameStr = request.getParameter( "logourl" );
            if( logoNameStr != null ) {
                // only users with the configuration permission may set a logo url
                if( SystemPermissionChecker.checkAccess( Permission.valueOf( "configuration" ) ) ) {
                    logoName = logoNameStr;
                }
            }
            String title = null;
            String titleStr = request.getParameter( "title" );
            if( titleStr != null ) {
                title = titleStr;
            }

            // The same flag goes to the generator and to serveStaticContent, so caching applies
            // only when no custom logo URL was accepted.
            boolean cache = logoName == null;
            // The first path flag is true only for "vendorlogo", and the second is false only for
            // "customerlogo". For example, an empty path gives false and true.
            byte[] image = ProductLogoGenerator.getLogo( logoName, title, height, iconOnly, inverse, "vendorlogo".equals( pathinfo ),
                                                         !"customerlogo".equals( pathinfo ), cache );
            if( image == null ) {
                // A missing customer logo gets the not-exist response from ServletUtils; any other
                // kind gets an error page wrapping a FileNotFoundException that names the path.
                if( "customerlogo".equals( pathinfo ) ) {
                    ServletUtils.sendFileNotExist( request, response );
                } else {
                    ServletErrorHandler.sendErrorPage( request, response, new FileNotFoundException( pathinfo ) );
                }
            } else {
                // The current time is passed as the content timestamp because the image is
                // generated on the fly.
                AngularContentService.serveStaticContent( request, response, new java.io.ByteArrayInputStream( image ),
                                                          System.currentTimeMillis(), "image/png", cache );

            }
        } catch( Throwable e ) {
            AngularApplicationServlet.LOGGER.error( e );
            ServletErrorHandler.sendErrorPage( request, response, e );
        }
    }

}
