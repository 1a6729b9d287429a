/*
 * Stand-in for the reporting plug-in's listener on the data source configurations: told when a
 * configuration is added, changed or removed. Here: DataSourceConfigurationManager tells it on
 * every save and removal.
 */
package com.inet.report.config.datasource;

public interface DataSourceConfigurationChangeListener {

    /**
     * @param dsc the changed configuration
     * @param property the changed property
     * @param oldValue the value before, null if none
     * @param newValue the value now, null if none
     */
    void propertyChanged( DataSourceConfiguration dsc, String property, String oldValue, String newValue );

    /**
     * @param dsc the new configuration
     */
    void addedDataSourceConfiguration( DataSourceConfiguration dsc );

    /**
     * @param dsc the removed configuration
     */
    void removedDataSourceConfiguration( DataSourceConfiguration dsc );
}
