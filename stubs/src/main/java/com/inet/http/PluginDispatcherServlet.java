/*
 * Stand-in for the host platform's dispatcher of the registered PluginServlets. It forwards a
 * request to the servlet that serves a path and names the servlet that serves the root path.
 */
package com.inet.http;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import com.inet.plugin.ServerPluginManager;

public class PluginDispatcherServlet {

    /**
     * Serves the request with the registered PluginServlet whose path spec is the longest prefix
     * of the path; 404 if there is none.
     * @param path the path below the context, for example "/invalidlicense/key"
     * @param request the request
     * @param response the response
     * @throws ServletException if the servlet fails
     * @throws IOException if the servlet fails to write
     */
    public static void forward( String path, HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        PluginServlet target = null;
        for( PluginServlet servlet : ServerPluginManager.getInstance().get( PluginServlet.class ) ) {
            String spec = servlet.getPathSpec();
            if( (path.equals( spec ) || path.startsWith( spec + "/" )) && (target == null || spec.length() > target.getPathSpec().length()) ) {
                target = servlet;
            }
        }
        if( target == null ) {
            response.sendError( HttpServletResponse.SC_NOT_FOUND );
            return;
        }
        String servletPath = target.getPathSpec();
        String pathInfo = path.length() > servletPath.length() ? path.substring( servletPath.length() ) : null;
        target.service( new HttpServletRequestWrapper( request ) {
            @Override
            public String getServletPath() {
                return servletPath;
            }

            @Override
            public String getPathInfo() {
                return pathInfo;
            }

            @Override
            public String getRequestURI() {
                return getContextPath() + path;
            }

            @Override
            public StringBuffer getRequestURL() {
                StringBuffer url = new StringBuffer();
                url.append( getScheme() ).append( "://" ).append( getServerName() ).append( ':' ).append( getServerPort() );
                return url.append( getRequestURI() );
            }
        }, response );
    }

    /**
     * @param request the request
     * @return the servlet that the RootServletProviders choose for the root path "/", or null
     */
    public static PluginServlet getRootServlet( HttpServletRequest request ) {
        RootServletPriorityMatch best = RootServletProvider.NO_MATCH;
        for( RootServletProvider provider : ServerPluginManager.getInstance().get( RootServletProvider.class ) ) {
            RootServletPriorityMatch match = provider.getRootServletMatch( "/", request );
            if( match != null && match.getServlet() != null && match.getPriority() > best.getPriority() ) {
                best = match;
            }
        }
        return best.getServlet();
    }
}
