package com.inet.remote.gui.modules.datasource;

import com.inet.report.config.datasource.DataSourceConfiguration;

/**
 * Callback that receives a data source configuration.
 */
public interface ConfigurationCallback
{

    /**
     * Called with a data source configuration.
     *
     * @param configuration
     *            the configuration
     */
    void onSelect( DataSourceConfiguration configuration );
}
