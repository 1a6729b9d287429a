/*
 * Stand-in for the report engine's prompt field: a value the user is asked for before the report
 * runs. Its value comes from the property "prompt" + name (RDC.setEngineParams).
 */
package com.inet.report;

/**
 * A prompt field.
 */
public class PromptField extends Field {

    /** discrete values */
    public static final int DISCRETE_VALUE = 0;
    /** range values */
    public static final int RANGE_VALUE = 1;

    private String promptText;

    private boolean allowMultipleValues;

    private boolean descriptionOnly;

    private boolean editable = true;

    private boolean passwordField;

    private boolean useRange;

    private int discreteOrRangeType;

    private Field field;

    private String group;

    private Object minRangeValue;

    private Object maxRangeValue;

    private Object[] defaultValues;

    private String[] promptValueDescriptions;

    private DynamicValueProvider defaultValueProvider;

    private Object value;

    private boolean hasValue;

    PromptField( String name, String promptText, int valueType ) {
        super( PROMPT_FIELD, name, valueType );
        this.promptText = promptText;
    }

    @Override
    public String getRefName() {
        return "{?" + getName() + "}";
    }

    /** @return the text shown when asking */
    public String getPromptText() {
        return promptText;
    }

    /** @param promptText the text shown when asking */
    public void setPromptText( String promptText ) {
        this.promptText = promptText;
    }

    /** @return whether several values may be given */
    public boolean getAllowMultipleValues() {
        return allowMultipleValues;
    }

    /** @param allow whether several values may be given */
    public void setAllowMultipleValues( boolean allow ) {
        this.allowMultipleValues = allow;
    }

    /** @return whether only the descriptions are shown */
    public boolean isDescriptionOnly() {
        return descriptionOnly;
    }

    /** @param descriptionOnly whether only the descriptions are shown */
    public void setDescriptionOnly( boolean descriptionOnly ) {
        this.descriptionOnly = descriptionOnly;
    }

    /** @return whether other values than the defaults may be typed */
    public boolean isEditable() {
        return editable;
    }

    /** @param editable whether other values than the defaults may be typed */
    public void setEditable( boolean editable ) {
        this.editable = editable;
    }

    /** @return whether the value is a password */
    public boolean isPasswordField() {
        return passwordField;
    }

    /** @param passwordField whether the value is a password */
    public void setPasswordField( boolean passwordField ) {
        this.passwordField = passwordField;
    }

    /** @return whether the value must lie in a range */
    public boolean getUseRange() {
        return useRange;
    }

    /** @param useRange whether the value must lie in a range */
    public void setUseRange( boolean useRange ) {
        this.useRange = useRange;
    }

    /** @return DISCRETE_VALUE or RANGE_VALUE */
    public int getDiscreteOrRangeType() {
        return discreteOrRangeType;
    }

    /** @param type DISCRETE_VALUE or RANGE_VALUE */
    public void setDiscreteOrRangeType( int type ) {
        this.discreteOrRangeType = type;
    }

    /** @return the field whose values are offered, or null */
    public Field getField() {
        return field;
    }

    /** @param field the field whose values are offered */
    public void setField( Field field ) {
        this.field = field;
    }

    /** @return the group name of the prompt */
    public String getGroup() {
        return group;
    }

    /** @param group the group name of the prompt */
    public void setGroup( String group ) {
        this.group = group;
    }

    /** @return the lowest allowed value */
    public Object getMinRangeValue() {
        return minRangeValue;
    }

    /** @return the highest allowed value */
    public Object getMaxRangeValue() {
        return maxRangeValue;
    }

    /**
     * @param min the lowest allowed value
     * @param max the highest allowed value
     */
    public void setMinMaxRangeValues( Object min, Object max ) {
        this.minRangeValue = min;
        this.maxRangeValue = max;
    }

    /** @return the default values */
    public Object[] getDefaultValues() {
        return defaultValues;
    }

    /** @param defaultValues the default values */
    public void setDefaultValues( Object[] defaultValues ) {
        this.defaultValues = defaultValues;
    }

    /** @return the descriptions of the default values */
    public String[] getPromptValueDescriptions() {
        return promptValueDescriptions;
    }

    /** @param descriptions the descriptions of the default values */
    public void setPromptValueDescriptions( String[] descriptions ) {
        this.promptValueDescriptions = descriptions;
    }

    /** @return the provider of the default values, or null */
    public DynamicValueProvider getDefaultValueProvider() {
        return defaultValueProvider;
    }

    /** @param provider the provider of the default values */
    public void setDefaultValueProvider( DynamicValueProvider provider ) {
        this.defaultValueProvider = provider;
    }

    /**
     * Copies the stored procedure parameters; the stand-in has none, so only the value is copied.
     * @param target the prompt field to copy to
     */
    public void copySPParametersTo( PromptField target ) {
        if( hasValue ) {
            target.setValue( value );
        }
    }

    /** @return whether a value was given */
    public boolean hasValue() {
        return hasValue;
    }

    /** @return the given value, or null */
    public Object getValue() {
        return value;
    }

    /** @param value the given value */
    public void setValue( Object value ) {
        this.value = value;
        this.hasValue = true;
    }
}
