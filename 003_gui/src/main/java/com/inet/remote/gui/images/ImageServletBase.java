/*
 * Abstract base for the image plugin servlets that supplies empty init and destroy methods, so
 * subclasses such as DesignLogoServlet only provide getPathSpec and service.
 */
package com.inet.remote.gui.images;

import com.inet.http.PluginServlet;

import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * Base class of the image servlets.
 */
public abstract class ImageServletBase implements PluginServlet {

    private static HashMap<String, byte[]> imageCache = new HashMap<String, byte[]>();

    @Override
    public void init( ServletConfig config ) throws ServletException {
    }

    @Override
    public void destroy() {
    }

}
