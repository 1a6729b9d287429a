/*
 * Stand-in for the host platform's listener on a type of extensions; it gets the full current list
 * of the type on every change.
 */
package com.inet.plugin;

import java.util.List;

import javax.annotation.Nonnull;

public interface DynamicExtensionListener<T> {

    void valuesChanged( @Nonnull List<T> values );
}
