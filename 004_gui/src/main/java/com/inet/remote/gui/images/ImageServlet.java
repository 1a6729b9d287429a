package com.inet.remote.gui.images;

import com.inet.http.PluginServlet;

import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * Provides some methods and fields that are shared between different image preparing servlets.
 *
 */
public abstract class ImageServlet implements PluginServlet {

    private static HashMap<String, byte[]> imageCache = new HashMap<>();
    
    /**
     * Subclasses inherit these lifecycle methods as no-ops; nothing is set up or released here.
     */
    public void init(ServletConfig config) throws ServletException {
        
    }

    public void destroy() {
        
    }
    
}
