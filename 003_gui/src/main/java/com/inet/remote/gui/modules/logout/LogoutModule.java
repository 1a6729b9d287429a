/*
 * Describes the logout module to the GUI framework. Its name comes from LogoutServlet's message
 * bundle, it lives at /logout and it is marked internal. It supplies no description, icons, color
 * or required permission, so all of these return null, and blockableByVeto returns false.
 */
package com.inet.remote.gui.modules.logout;

import com.inet.permissions.Permission;
import com.inet.remote.gui.AngularModule;

import java.net.URL;

/**
 * The logout module
 */
public class LogoutModule extends AngularModule
{

    @Override
    public String getName()
    {
        return LogoutServlet.messages.getMsg( "module.logout.name" );
    }

    @Override
    public String getPath()
    {
        return "/logout";
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public String getIconUrl()
    {
        return null;
    }

    @Override
    public URL getBigIconUrl( int iconSize )
    {
        return null;
    }

    @Override
    public boolean isInternal()
    {
        return true;
    }

    @Override
    public Permission getRequiredPermission()
    {
        return null;
    }

    @Override
    public String getColor()
    {
        return null;
    }

    @Override
    public boolean blockableByVeto()
    {
        return false;
    }
}
