/*
 * Stand-in for the reporting plug-in's DriverStyleSheet: the properties that the configuration
 * screen shows for a driver. Here: one plain sheet for every driver, with the JDBC URL, the user
 * and the password; only the display name differs.
 */
package com.inet.report.config.datasource.widget;

public class DriverStyleSheet {

    private static final DriverProperty[] PROPERTIES = {
        new DriverProperty( "url", 1, "basic", "jdbc:" ),
        new DriverProperty( "user", 1, "basic", "" ),
        new DriverProperty( "password", 7, "basic", "" ) };

    private final String displayName;

    private String help = "";

    /**
     * @param displayName the name of the driver
     */
    DriverStyleSheet( String displayName ) {
        this.displayName = displayName;
    }

    /**
     * @return the name of the driver
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return "JDBC connection with " + displayName;
    }

    /**
     * @return the number of properties
     */
    public int getPropertyCount() {
        return PROPERTIES.length;
    }

    /**
     * @param index the index
     * @return the property
     */
    public DriverProperty getDriverProperty( int index ) {
        return PROPERTIES[index];
    }

    /**
     * @return the help text
     */
    public String getHelp() {
        return help;
    }

    /**
     * @param html the help text to keep
     */
    public void addHelp( String html ) {
        help = html;
    }
}
