/*
 * Stand-in for the reporting plug-in's DriverStyleSheetFactory. Here: every driver that
 * DriverFinder knows gets the one plain style sheet under its display name; "DefaultDriver" serves
 * any other.
 */
package com.inet.report.config.datasource.widget;

import java.util.Locale;

import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DriverFinder;

public class DriverStyleSheetFactory {

    /**
     * @param locale the locale of the texts
     * @return a factory
     */
    public static DriverStyleSheetFactory getInstance( Locale locale ) {
        return new DriverStyleSheetFactory();
    }

    /**
     * @return the style sheet of a driver that no other sheet serves
     */
    public DriverStyleSheet getDefaultDriverStyleSheet() {
        return new DriverStyleSheet( "DefaultDriver" );
    }

    /**
     * @param config a configuration
     * @return the sheet of its driver, or null if the driver is not known
     */
    public DriverStyleSheet getDriverStylesheetByDataSourceConfiguration( DataSourceConfiguration config ) {
        String className = config.getDriverClassname();
        if( className == null || !DriverFinder.getDriverClassNames().contains( className ) ) {
            return null;
        }
        return new DriverStyleSheet( DriverFinder.getDisplayName( className ) );
    }

    /**
     * @param displayName the display name of a driver
     * @return its sheet, or null if no known driver has this name
     */
    public DriverStyleSheet getDriverStylesheet( String displayName ) {
        for( String className : DriverFinder.getDriverClassNames() ) {
            if( DriverFinder.getDisplayName( className ).equals( displayName ) ) {
                return new DriverStyleSheet( displayName );
            }
        }
        return null;
    }
}
