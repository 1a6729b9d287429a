/*
 * Stand-in for the reporting plug-in's DriverProperty: one property that a driver style sheet lets
 * the user edit. Here: name, type, group and default value; display names are left empty, so the
 * screens take them from the DialogResources bundle; there are no value choices.
 */
package com.inet.report.config.datasource.widget;

import java.util.Map;

public class DriverProperty {

    private final String name;

    private final int type;

    private final String group;

    private final String defaultValue;

    /**
     * @param name the property name
     * @param type the editor type (1 text, 7 password)
     * @param group the group
     * @param defaultValue the default value
     */
    DriverProperty( String name, int type, String group, String defaultValue ) {
        this.name = name;
        this.type = type;
        this.group = group;
        this.defaultValue = defaultValue;
    }

    /**
     * @return the property name
     */
    public String getName() {
        return name;
    }

    /**
     * @return null: the display name is the bundle's text for the name
     */
    public String getDisplayName() {
        return null;
    }

    /**
     * @return the group
     */
    public String getGroup() {
        return group;
    }

    /**
     * @return null: the display name is the bundle's text for the group
     */
    public String getGroupDisplayName() {
        return null;
    }

    /**
     * @return the help text
     */
    public String getHelp() {
        return "";
    }

    /**
     * @return the editor type
     */
    public int getType() {
        return type;
    }

    /**
     * @return the default value
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * @return false: no property has a fixed list of values
     */
    public boolean hasValueChoice() {
        return false;
    }

    /**
     * @return null: no property has a fixed list of values
     */
    public Map<Object, Object> getValueChoice() {
        return null;
    }
}
