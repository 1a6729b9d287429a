/*
 * Describes the Ad-Hoc designer as an Angular module. It takes its localized name and description
 * from the plugin's message bundle, and has a fixed color and "/adhoc" path. It loads icons that
 * sit next to the class according to the requested size, and names the permission needed to open
 * it. Whether it is internal is decided from the request handler factory's static instance at call
 * time.
 */
package com.inet.remote.gui.modules.adhoc;

import com.inet.adhoc.io.IRequestHandlerFactory;
import com.inet.adhoc.server.AdhocServerPlugin;
import com.inet.adhoc.server.cache.impl.permissions.WebPermissions;
import com.inet.permissions.Permission;
import com.inet.remote.gui.AngularModule;

import java.net.URL;

public class AdhocModule extends AngularModule
{

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getBigIconUrl( int size )
    {
        // Picks the smallest bundled icon that is not smaller than the requested size: 40 yields
        // the 48 pixel icon, and anything above 48 yields the 128 pixel one.
        if( size <= 32 )
        {
            return getClass().getResource( "adhoc_32.png" );
        }
        else if( size <= 48 )
        {
            return getClass().getResource( "adhoc_48.png" );
        }
        return getClass().getResource( "adhoc_128.png" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getColor()
    {
        return "#238199";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        return AdhocServerPlugin.MSG.getMsg( "Application.description" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getIconUrl()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return AdhocServerPlugin.MSG.getMsg( "Application.name" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath()
    {
        return "/adhoc";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInternal()
    {
        IRequestHandlerFactory inst = IRequestHandlerFactory.getStaticInstance();
        // The module is internal when no handler factory is registered or its service is disabled;
        // this is checked on each call, so the result follows the current state.
        return inst == null || !inst.isServiceEnabled();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Permission getRequiredPermission()
    {
        return WebPermissions.MODULE_ADHOC;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean availableInRecovery()
    {
        return false;
    }

}
