/*
 * Stand-in for the host platform's ConfigRowAction: an action on the rows of an item list that
 * opens a dialog. Here: nothing shows it, so nothing of it is kept.
 */
package com.inet.config.structure.model;

import java.util.List;
import java.util.Map;

public class ConfigRowAction {

    /**
     * @param action the action
     * @param rowKey the key of the row the action works on, null for a new row
     * @param category the category of the dialog
     * @param propertyGroups the groups of the dialog
     * @param properties the properties per group key
     * @param conditions the conditions of the dialog
     */
    public ConfigRowAction( ConfigAction action, String rowKey, ConfigCategory category, List<ConfigPropertyGroup> propertyGroups,
                            Map<String, List<ConfigProperty>> properties, List<ConfigConditionAction> conditions ) {
    }
}
