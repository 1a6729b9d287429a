/*
 * Stand-in for the host platform's GDPR takeout entry.
 * Here: one labelled entry of a takeout block with its values and how they are shown.
 */
package com.inet.usersandgroups.api.takeout;

public class TakeoutDataEntry {

    /**
     * How the values of an entry are shown.
     */
    public enum EntryType {
        Text, Date, Number
    }

    private final String label;

    private final Object[] data;

    private final EntryType type;

    /**
     * @param label the label of the entry
     * @param data the values
     * @param type how the values are shown
     */
    public TakeoutDataEntry( String label, Object[] data, EntryType type ) {
        this.label = label;
        this.data = data;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public Object[] getData() {
        return data;
    }

    public EntryType getType() {
        return type;
    }
}
