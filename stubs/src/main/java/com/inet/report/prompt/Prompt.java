/*
 * Stand-in for the report engine's prompt as the viewer asks for it: the description of a prompt
 * field.
 */
package com.inet.report.prompt;

import com.inet.report.PromptField;

/**
 * A prompt to ask the user.
 */
public class Prompt {

    private final PromptField field;

    /**
     * @param field the prompt field
     */
    public Prompt( PromptField field ) {
        this.field = field;
    }

    /** @return the name */
    public String getName() {
        return field.getName();
    }

    /** @return the name to show */
    public String getDisplayName() {
        return field.getName();
    }

    /** @return the name of the subreport, null for the main report */
    public String getSubreportName() {
        return null;
    }

    /** @return the text shown when asking */
    public String getPromptText() {
        return field.getPromptText();
    }

    /** @return the default values */
    public Object[] getDefaultValues() {
        return field.getDefaultValues();
    }

    /** @return the descriptions of the default values */
    public String[] getDescs() {
        return field.getPromptValueDescriptions();
    }

    /** @return the value type */
    public int getValueTypeNewProt() {
        return field.getValueType();
    }

    /** @return whether single values are asked */
    public boolean isDiscrete() {
        return field.getDiscreteOrRangeType() == PromptField.DISCRETE_VALUE;
    }

    /** @return whether a range is asked */
    public boolean isRange() {
        return field.getDiscreteOrRangeType() == PromptField.RANGE_VALUE;
    }

    /** @return whether several values may be given */
    public boolean isMulti() {
        return field.getAllowMultipleValues();
    }

    /** @return whether other values than the defaults may be typed */
    public boolean isEditable() {
        return field.isEditable();
    }

    /** @return whether only the descriptions are shown */
    public boolean isOnlyDescs() {
        return field.isDescriptionOnly();
    }

    /** @return false: the stand-in has no Informix prompts */
    public boolean isInformixPrompt() {
        return false;
    }

    /** @return the edit mask, or null */
    public String getEditMask() {
        return null;
    }

    /** @return the lowest allowed value */
    public Object getMinValue() {
        return field.getMinRangeValue();
    }

    /** @return the highest allowed value */
    public Object getMaxValue() {
        return field.getMaxRangeValue();
    }

    /** @return false: every prompt the stand-in asks is used */
    public boolean isNotUsed() {
        return false;
    }

    /** @return the name of the parent prompt of a cascading prompt, or null */
    public String getCascadingParent() {
        if( field.getDefaultValueProvider() instanceof com.inet.report.CascadingValueProvider ) {
            return ((com.inet.report.CascadingValueProvider)field.getDefaultValueProvider()).getParent().getName();
        }
        return null;
    }
}
