/*
 * Stand-in for the host platform's ItemListConfigProperty: a field holding a list of entries with
 * row actions. Here: a ConfigProperty; nothing shows it, so entries, row actions and order flag are
 * not kept.
 */
package com.inet.config.structure.model;

import java.util.List;

public class ItemListConfigProperty extends ConfigProperty {

    /**
     * @param order the sort position
     * @param key the key of the value
     * @param type the field type
     * @param items the entries
     * @param label the label
     * @param rowActions the actions offered for the rows
     */
    public ItemListConfigProperty( int order, String key, String type, List<?> items, String label, ConfigRowAction[] rowActions ) {
        super( order, key, type, label, null, null, null );
    }

    /**
     * @param manuallySortable whether users may reorder the entries
     */
    public void setManuallySortable( boolean manuallySortable ) {
    }
}
