/*
 * Stand-in for the host platform's operating system check.
 * It reads the system property os.name.
 */
package com.inet.lib.core;

import java.util.Locale;

public class OS {

    private static final String NAME = System.getProperty( "os.name", "" ).toLowerCase( Locale.ROOT );

    public static boolean isWindows() {
        return NAME.startsWith( "windows" );
    }

    public static boolean isMac() {
        return NAME.startsWith( "mac" );
    }

    public static boolean isUnix() {
        return !isWindows() && !isMac();
    }

    public static boolean isLinux() {
        return NAME.startsWith( "linux" );
    }

    public static boolean isSolaris() {
        return NAME.startsWith( "sunos" ) || NAME.startsWith( "solaris" );
    }
}
