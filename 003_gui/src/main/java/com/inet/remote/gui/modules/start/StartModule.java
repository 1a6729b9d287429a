/*
 * Describes the internal "/start" module. It takes its name from StartModuleServlet's shared
 * message bundle, requires no permission and cannot be blocked by a veto. It has no description,
 * icons or color.
 */
package com.inet.remote.gui.modules.start;

import com.inet.permissions.Permission;
import com.inet.remote.gui.AngularModule;

import java.net.URL;

/**
 * The internal start module served by the StartModuleServlet
 */
public class StartModule extends AngularModule {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        // This uses the same message key that StartModuleServlet uses as the page name, so the
        // module list and the page show the same title.
        return StartModuleServlet.I18N.getMsg("module.start.name");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath() {
        // This path must stay equal to the one StartModuleServlet passes to its super constructor.
        return "/start";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getIconUrl() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getBigIconUrl(int iconSize) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInternal() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Permission getRequiredPermission() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getColor() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean blockableByVeto() {
        return false;
    }
}
