/*
 * Stand-in for the host platform's live view on the extensions of one type: it keeps the current
 * list of the type, updated through a DynamicExtensionListener.
 */
package com.inet.plugin;

import java.util.List;

import javax.annotation.Nonnull;

public class DynamicExtension<T> implements DynamicExtensionListener<T> {

    private volatile List<T> values;

    public DynamicExtension( Class<T> type ) {
        values = DynamicExtensionManager.getInstance().get( type );
        DynamicExtensionManager.getInstance().registerListener( type, this );
    }

    @Override
    public void valuesChanged( @Nonnull List<T> values ) {
        this.values = values;
    }

    /**
     * @return the current extensions of the type
     */
    public List<T> get() {
        return values;
    }
}
