/*
 * Declares an internal Angular module named "Kytos Test" at path "/kytos", the same path that
 * KytosTestServlet serves. It gives no description, icons, color or required permission, since
 * those getters all return null. blockableByVeto returns false.
 */
package com.inet.remote.gui.modules.kytos;

import com.inet.permissions.Permission;
import com.inet.remote.gui.AngularModule;

import java.net.URL;

public class KytosModule extends AngularModule
{

    @Override
    public String getName()
    {
        return "Kytos Test";
    }

    @Override
    public String getPath()
    {
        return "/kytos";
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
    public URL getBigIconUrl( int reducedFactor )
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
