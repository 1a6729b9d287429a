package com.inet.remote.gui.modules.datasource;

import nextapp.echo2.app.ContentPane;

/**
 * All panes should be derived from this class, since it contains a helper for the
 * {@link TemporaryConfigHolder} that saves the temporary
 * configuration.
 */
public abstract class DatasourceContentPane extends  ContentPane implements ConfigurationCallback{

    /**
     * Each pane owns its own holder, created with the pane as its callback.
     */
    private final TemporaryConfigHolder helper = new TemporaryConfigHolder(this);

    /**
     * @return The temporary config helper.
     */
    protected TemporaryConfigHolder getHelper(){
        return helper;
    }

}
