/*
 * Base for plugin servlets that serve images, giving empty init and destroy implementations and
 * holding one static map from string keys to image bytes.
 */
package com.inet.remote.gui.images;

import com.inet.http.PluginServlet;

import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * Abstract super class for servlets deliver images.
 */
public abstract class AbstractImageServlet implements PluginServlet
{

    /**
     * Static, so one map is shared across all subclasses and instances.
     */
    private static HashMap<String, byte[]> imageCache = new HashMap<String, byte[]>();

    /**
     * {@inheritDoc}
     */
    @Override
    public void init( ServletConfig config ) throws ServletException
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy()
    {
    }

}
