/*
 * Keeps at most one temporary data source configuration in scope 4 for a callback owner.
 * createTemporary removes any previous one, gives the new one to the owner and then stores it.
 * removeTemporary deletes it from the manager and forgets it.
 */
package com.inet.remote.gui.modules.datasource;

import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

import java.util.Random;

/**
 * Simple holder of a temporary data source configuration.
 */
public class TemporaryConfigHolder
{
    private final ConfigurationCallback owner;

    /**
     * Current temporary configuration, or null before the first creation and after removal.
     */
    private DataSourceConfiguration configuration;

    public TemporaryConfigHolder( ConfigurationCallback owner )
    {
        this.owner = owner;
    }

    public DataSourceConfiguration createTemporary()
    {
        if( configuration != null )
        {
            removeTemporary();
        }
        // The name is the hex form of the current milliseconds followed by the hex form of a
        // random int; for example, 255 ms and the random value 16 give "ff10".
        configuration = DataSourceConfigurationManager.createDataSourceConfiguration( Long.toHexString( System.currentTimeMillis() ) + Integer.toHexString( new Random().nextInt() ),
                                                                                     4 );
        // The owner is notified before the save, so onSelect runs with a configuration that is not
        // stored yet.
        owner.onSelect( configuration );

        DataSourceConfigurationManager.saveDataSourceConfiguration( configuration, 4 );
        return configuration;
    }

    public void removeTemporary()
    {
        if( configuration != null )
        {
            DataSourceConfigurationManager.removeDatasourceConfiguration( configuration.getConfigurationName(), 4 );
        }
        // Reset even when nothing was held, so a second call finds null and removes nothing.
        configuration = null;
    }
}
