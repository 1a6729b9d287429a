/*
 * Stand-in for the host platform's licence key parser.
 * Here: there is no licence key, so every check refuses.
 */
package com.inet.config;

public class ConfigKeyParser {

    private static final ConfigKeyParser CURRENT = new ConfigKeyParser();

    /**
     * @return the parser of the installed licence key
     */
    public static ConfigKeyParser getCurrent() {
        return CURRENT;
    }

    /**
     * @return false: no valid licence is installed
     */
    public boolean isValid() {
        return false;
    }

    /**
     * @return why the licence is not valid
     */
    public String getErrorMessage() {
        return "No licence key is installed.";
    }

    /**
     * @param feature the licensed feature
     * @return false: no feature is licensed
     */
    public static boolean hasValidLicenseFor( String feature ) {
        return false;
    }
}
