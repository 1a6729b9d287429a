/*
 * Stand-in for the report engine's prompt values that depend on the value of a parent prompt.
 */
package com.inet.report;

/**
 * Default values that depend on a parent prompt.
 */
public class CascadingValueProvider extends FieldValueProvider {

    private final PromptField parent;

    private final CascadingSource parentSource;

    /**
     * @param parent the parent prompt
     * @param parentSource the values of the parent prompt
     * @param values the field of the values
     * @param descriptions the field of the descriptions, or null
     * @param sortType how the values are sorted
     */
    public CascadingValueProvider( PromptField parent, CascadingSource parentSource, DatabaseField values, DatabaseField descriptions, int sortType ) {
        super( values, descriptions, sortType );
        this.parent = parent;
        this.parentSource = parentSource;
    }

    /** @return the parent prompt */
    public PromptField getParent() {
        return parent;
    }

    /** @return the values of the parent prompt */
    public CascadingSource getParentSource() {
        return parentSource;
    }
}
