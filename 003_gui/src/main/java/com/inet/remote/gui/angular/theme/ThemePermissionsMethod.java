/*
 * Reports which kinds of personal theming the all-users configuration allows, as two flags:
 * predefined themes and custom colours. It reads only the current configuration, never the user
 * account. It decodes the permission value with the same rules AvailableThemesMethod uses to
 * decide which dialog entries to offer.
 */
package com.inet.remote.gui.angular.theme;

import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.angular.theme.data.ThemePermissions;
import com.inet.theme.server.ThemeServerPlugin;
import com.inet.theme.server.ThemeService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Method to provide informations about user theme and color permissions
 */
public class ThemePermissionsMethod extends ServiceMethod
{

    public ThemePermissions themePermissions( HttpServletRequest request, HttpServletResponse response, Void input ) throws IOException
    {
        ThemePermissions returnData = new ThemePermissions();

        Configuration config = ConfigurationManager.getInstance().getCurrent();
        String autString = config.get( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getKey(),
                                       ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getDefault() );
        // Treats an unset or empty permission value as all, so both flags come out true.
        if( autString == null || autString.length() == 0 )
        {
            // add default all permissions
            autString = ThemeService.THEMEPERMISSIONS.all.name();
        }
        // A value that names no THEMEPERMISSIONS constant also falls back to all. For example,
        // colorsonly gives predefined false and custom true, and themeonly gives the reverse.
        ThemeService.THEMEPERMISSIONS allUserThemePermissions = null;
        try
        {
            allUserThemePermissions = ThemeService.THEMEPERMISSIONS.valueOf( autString );
        }
        catch( IllegalArgumentException noTarget )
        {
            allUserThemePermissions = ThemeService.THEMEPERMISSIONS.all;
        }
        // Any constant other than all, themeonly and colorsonly leaves both flags false.
        boolean allowTheme = allUserThemePermissions == ThemeService.THEMEPERMISSIONS.all
                             || allUserThemePermissions == ThemeService.THEMEPERMISSIONS.themeonly;
        boolean allowColors = allUserThemePermissions == ThemeService.THEMEPERMISSIONS.all
                              || allUserThemePermissions == ThemeService.THEMEPERMISSIONS.colorsonly;
        returnData.setPredefined( allowTheme );
        returnData.setCustom( allowColors );
        return returnData;
    }

    @Override
    public String getMethodName()
    {
        return "theme_permissions";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public Object invoke( HttpServletRequest request, HttpServletResponse response, Object input ) throws IOException
    {
        // input arrives as Object through the raw ServiceMethod type and is cast to Void; it is
        // not used.
        return themePermissions( request, response, (Void)input );
    }

}
