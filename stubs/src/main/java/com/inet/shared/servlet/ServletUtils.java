/*
 * Stand-in for the host platform's servlet helpers: cache checks, redirects, download headers
 * and the servlet context (set by the host's request filter).
 */
package com.inet.shared.servlet;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.inet.lib.util.EncodingFunctions;

public class ServletUtils {

    private static volatile ServletContext servletContext;

    /**
     * @return the servlet context of the server, null before the server has started
     */
    public static ServletContext getServletContext() {
        return servletContext;
    }

    /**
     * Called by the host's request filter when the server starts.
     * @param context the servlet context
     */
    public static void setServletContext( ServletContext context ) {
        servletContext = context;
    }

    /**
     * @param request the request
     * @return the length of the context path
     */
    public static int getContextPathLength( HttpServletRequest request ) {
        return request.getContextPath().length();
    }

    /**
     * @param request the request
     * @return the page to go to after a login: the parameter "RequestPage", null if not given
     */
    public static String getRequestPage( HttpServletRequest request ) {
        String page = request.getParameter( "RequestPage" );
        return page == null || page.isEmpty() ? null : page;
    }

    /**
     * @param request the request
     * @param url a path below the context ("/login") or a full URL
     * @return the full URL
     */
    public static String createRedirectURL( HttpServletRequest request, String url ) {
        return createRedirectURL( request, url, null );
    }

    /**
     * @param request the request
     * @param url a path below the context ("/login") or a full URL
     * @param parameters parameters to append, may be null
     * @return the full URL
     */
    public static String createRedirectURL( HttpServletRequest request, String url, Map<String, String> parameters ) {
        StringBuilder sb = new StringBuilder();
        if( url.startsWith( "/" ) ) {
            sb.append( ProxyHttpServletRequest.getHttpServerPort( request ) ).append( request.getContextPath() );
        }
        sb.append( url );
        if( parameters != null ) {
            for( Map.Entry<String, String> entry : parameters.entrySet() ) {
                sb.append( sb.indexOf( "?" ) < 0 ? '?' : '&' ).append( EncodingFunctions.encodeUrlParameter( entry.getKey() ) );
                sb.append( '=' ).append( EncodingFunctions.encodeUrlParameter( entry.getValue() ) );
            }
        }
        return sb.toString();
    }

    /**
     * Sets the caching headers and answers 304 if the browser's copy is current.
     * @param request the request
     * @param response the response
     * @param lastModified the modification time of the content in milliseconds
     * @param cache how long the browser may cache, in milliseconds
     * @return true if 304 Not Modified was sent and nothing more must be written
     */
    public static boolean checkLastModified( HttpServletRequest request, HttpServletResponse response, long lastModified, long cache ) {
        long modified = lastModified / 1000 * 1000;
        if( modified > 0 ) {
            response.setDateHeader( "Last-Modified", modified );
        }
        response.setHeader( "Cache-Control", "max-age=" + Math.max( 0, cache / 1000 ) );
        long since;
        try {
            since = request.getDateHeader( "If-Modified-Since" );
        } catch( IllegalArgumentException e ) {
            since = -1;
        }
        if( modified > 0 && since >= modified ) {
            response.setStatus( HttpServletResponse.SC_NOT_MODIFIED );
            return true;
        }
        return false;
    }

    /**
     * Answers 404 Not Found.
     * @param request the request
     * @param response the response
     * @throws IOException if the answer cannot be sent
     */
    public static void sendFileNotExist( HttpServletRequest request, HttpServletResponse response ) throws IOException {
        response.sendError( HttpServletResponse.SC_NOT_FOUND );
    }

    /**
     * Sets the Content-Disposition header.
     * @param response the response
     * @param fileName the file name for the browser
     * @param inline true to show the content, false to download it
     */
    public static void setContentDisposition( HttpServletResponse response, String fileName, boolean inline ) {
        String ascii = fileName.replaceAll( "[^\\x20-\\x7e]|\"", "_" );
        response.setHeader( "Content-Disposition", (inline ? "inline" : "attachment") + "; filename=\"" + ascii
                            + "\"; filename*=UTF-8''" + EncodingFunctions.encodeUrlParameter( fileName ) );
    }
}
