/*
 * Stand-in for the host platform's theme plug-in; here only its configuration keys for all users.
 * The plug-in itself is not loaded.
 */
package com.inet.theme.server;

import com.inet.config.ConfigKey;

public class ThemeServerPlugin {

    /**
     * What users may choose: a value of ThemeService.THEMEPERMISSIONS.
     */
    public static final ConfigKey KEY_ALLUSERS_THEMEPERMISSIONS = new ConfigKey( "theme.allusers.themepermissions", ThemeService.THEMEPERMISSIONS.all.name(), String.class );

    /**
     * The theme of all users, empty for the default theme.
     */
    public static final ConfigKey KEY_ALLUSERS_THEMENAME = new ConfigKey( "theme.allusers.themename", "", String.class );
}
