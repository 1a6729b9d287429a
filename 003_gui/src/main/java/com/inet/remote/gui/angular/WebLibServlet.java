package com.inet.remote.gui.angular;

import com.inet.annotations.InternalApi;
import com.inet.http.PluginServlet;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet to serve weblib content
 * 
 */
@InternalApi
public class WebLibServlet implements PluginServlet {

    /**
     * @see com.inet.http.PluginServlet#init(javax.servlet.ServletConfig)
     */
    @Override
    public void init( ServletConfig servletConfig ) throws ServletException {
    }

    /**
     * @see com.inet.http.PluginServlet#destroy()
     */
    @Override
    public void destroy() {
    }

    @Override
    public String getPathSpec() {
        // Every request under /weblib is served from the library resources, with no login or
        // module checks.
        return "/weblib";
    }

    /**
     * Handle the GET or POST request.
     * 
     * @param request The HttpServletRequest.
     * @param response The HttpServletResponse
     * @throws ServletException an exception on servlet request/response handling
     * @throws IOException an exception on servlet request/response handling
     */
    @Override
    public void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
    {
        String pathInfo = request.getPathInfo();
        if( pathInfo == null || pathInfo.isEmpty() ) {
            pathInfo = ""; // never null
        }
        // One leading slash is removed, so "/css/x.css" becomes "css/x.css", matching the paths
        // used by the angular servlet.
        if( pathInfo.startsWith( "/" ) ) {
            pathInfo = pathInfo.substring( 1 );
        }
        AngularContentService.serveLibResource( request, response, pathInfo );
    }
}
