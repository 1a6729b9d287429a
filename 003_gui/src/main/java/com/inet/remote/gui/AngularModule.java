/*
 * Abstract base for modules of type ANGULAR. It fixes getType to ANGULAR and returns null from
 * getIconUrl and getContent, and leaves name, path, description, big icon, internal flag, required
 * permission and color to each subclass.
 */
package com.inet.remote.gui;

import com.inet.permissions.Permission;

import java.net.URL;

/**
 * An address module for the AngularJS based client.
 */
public abstract class AngularModule implements IModule
{

    @Override
    public abstract String getName();

    @Override
    public abstract String getPath();

    @Override
    public abstract String getDescription();

    @Override
    public String getIconUrl()
    {
        return null;
    }

    @Override
    public abstract URL getBigIconUrl( int size );

    @Override
    public abstract boolean isInternal();

    @Override
    public abstract Permission getRequiredPermission();

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getContent(ModuleManager manager)
    {
        // No content object is built here, so a subclass that does not override this hands null to
        // every caller.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TYPE getType()
    {
        return TYPE.ANGULAR;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract String getColor();

}
