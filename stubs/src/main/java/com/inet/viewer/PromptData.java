/*
 * Stand-in for the viewer's description of a prompt as it is sent to the client.
 */
package com.inet.viewer;

import java.io.Serializable;

/**
 * A prompt for the client.
 */
public class PromptData implements Serializable {

    private final boolean notUsed;

    private String name;

    private String displayName;

    private String subreportName;

    private String promptText;

    private Object[] defaultValues;

    private String[] descriptions;

    private int valueType;

    private boolean discrete;

    private boolean range;

    private boolean multi;

    private boolean editable;

    private boolean onlyDescriptions;

    private String cascadingParent;

    /**
     * @param notUsed true for a prompt that the report does not use
     */
    public PromptData( boolean notUsed ) {
        this.notUsed = notUsed;
    }

    /**
     * @param name the name
     * @param displayName the name to show
     * @param subreportName the subreport, or null
     * @param promptText the text shown when asking
     * @param defaultValues the default values
     * @param descriptions the descriptions of the default values
     * @param valueType the value type
     * @param discrete whether single values are asked
     * @param range whether a range is asked
     * @param multi whether several values may be given
     * @param editable whether other values may be typed
     * @param onlyDescriptions whether only the descriptions are shown
     * @param informix unused by the stand-in
     * @param editMask unused by the stand-in
     * @param min the lowest allowed value
     * @param max the highest allowed value
     */
    public PromptData( String name, String displayName, String subreportName, String promptText, Object[] defaultValues, String[] descriptions, int valueType,
                       boolean discrete, boolean range, boolean multi, boolean editable, boolean onlyDescriptions, boolean informix, String editMask, Object min,
                       Object max ) {
        this.notUsed = false;
        this.name = name;
        this.displayName = displayName;
        this.subreportName = subreportName;
        this.promptText = promptText;
        this.defaultValues = defaultValues;
        this.descriptions = descriptions;
        this.valueType = valueType;
        this.discrete = discrete;
        this.range = range;
        this.multi = multi;
        this.editable = editable;
        this.onlyDescriptions = onlyDescriptions;
    }

    /** @param parent the name of the parent prompt, or null */
    public void setCascadingParent( String parent ) {
        this.cascadingParent = parent;
    }
}
