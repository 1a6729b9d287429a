/*
 * Describes the error report page as an internal module at /reporterror. Its display name comes
 * from the servlet's message bundle, and it has no description, icons, color or required
 * permission and cannot be blocked by a veto.
 */
package com.inet.remote.gui.modules.reporterror;

import com.inet.permissions.Permission;
import com.inet.remote.gui.AngularModule;

import java.net.URL;

/**
 * Module description for the error report page.
 */
public class ReportErrorModule extends AngularModule
{

    @Override
    public String getName()
    {
        // Uses the same key as ReportErrorServlet's page title, so module name and page name stay
        // identical.
        return ReportErrorServlet.messages.getMsg( "module.reporterror.name" );
    }

    @Override
    public String getPath()
    {
        return "/reporterror";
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
    public URL getBigIconUrl( int pSize )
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
