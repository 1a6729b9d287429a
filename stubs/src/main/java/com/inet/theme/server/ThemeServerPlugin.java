/*
 * Stand-in for the host platform's theme plug-in (id "theme"): with it loaded, the web interface
 * offers the themes of the settings file themes.properties beside this class, and serves the
 * chosen theme of a user as CSS through ThemeService. It also holds the configuration keys for all
 * users.
 */
package com.inet.theme.server;

import com.inet.config.ConfigKey;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;

@PluginInfo( id = "theme" )
public class ThemeServerPlugin implements ServerPlugin {

    /**
     * What users may choose: a value of ThemeService.THEMEPERMISSIONS.
     */
    public static final ConfigKey KEY_ALLUSERS_THEMEPERMISSIONS = new ConfigKey( "theme.allusers.themepermissions", ThemeService.THEMEPERMISSIONS.all.name(), String.class );

    /**
     * The theme of all users, empty for the default theme.
     */
    public static final ConfigKey KEY_ALLUSERS_THEMENAME = new ConfigKey( "theme.allusers.themename", "", String.class );

    @Override
    public void registerExtension( ServerPluginManager spm ) {
    }

    @Override
    public void init( ServerPluginManager spm ) {
    }
}
