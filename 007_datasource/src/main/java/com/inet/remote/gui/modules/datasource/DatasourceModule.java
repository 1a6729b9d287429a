/*
 * Describes the datasource administration module served at "/datasource": a localized name and
 * subtitle, a fixed color, size-dependent icons and the datasource permission, and it stays
 * available in recovery mode.
 */
package com.inet.remote.gui.modules.datasource;

import com.inet.permissions.Permission;
import com.inet.remote.gui.AngularModule;

import java.net.URL;

/**
 * Module to let the admin of the server manage report datasources.
 */
public class DatasourceModule extends AngularModule {

    @Override
    public URL getBigIconUrl(int size) {
        // Picks the smallest bundled icon at least as large as requested, capped at 128: size 20
        // gives the 32 pixel image, 40 gives 48, and 64 gives 128.
        if (size <= 32) {
            return getClass().getResource("/com/inet/remote/gui/angular/weblib/inet/img/datasource_32.png");
        } else if (size <= 48) {
            return getClass().getResource("/com/inet/remote/gui/angular/weblib/inet/img/datasource_48.png");
        } else {
            return getClass().getResource("/com/inet/remote/gui/angular/weblib/inet/img/datasource_128.png");
        }
    }

    @Override
    public String getColor() {
        return "#5E2399";
    }

    @Override
    public String getDescription() {
        return DatasourceServerPlugin.MSG.getMsg("dsm.subtitle");
    }

    @Override
    public String getIconUrl() {
        // No small icon URL is supplied; images come only from getBigIconUrl.
        return null;
    }

    @Override
    public String getName() {
        return DatasourceServerPlugin.MSG.getMsg("dds.title");
    }

    @Override
    public String getPath() {
        return "/datasource";
    }

    @Override
    public boolean isInternal() {
        return false;
    }

    @Override
    public Permission getRequiredPermission() {
        return DatasourceServerPlugin.PERMISSION_DATASOURCE;
    }

    @Override
    public boolean availableInRecovery() {
        return true;
    }

}
