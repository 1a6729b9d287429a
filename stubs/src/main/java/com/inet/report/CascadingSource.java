/*
 * Stand-in for the report engine's source of a cascading prompt: the provider a child prompt hangs
 * on.
 */
package com.inet.report;

/**
 * The source of cascading prompt values.
 */
public interface CascadingSource extends DynamicValueProvider {

    /**
     * @return the reference name of the field the values come from
     */
    String getFieldRefName();
}
