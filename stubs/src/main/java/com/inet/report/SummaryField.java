/*
 * Stand-in for the report engine's summary field: an operation over a field for each group or for
 * the whole report. The renderer computes it.
 */
package com.inet.report;

/**
 * A summary field.
 */
public class SummaryField extends Field {

    /** sum */
    public static final int SUM = 0;
    /** average */
    public static final int AVERAGE = 1;
    /** maximum */
    public static final int MAXIMUM = 2;
    /** minimum */
    public static final int MINIMUM = 3;
    /** count */
    public static final int COUNT = 4;
    /** distinct count */
    public static final int DISTINCT_COUNT = 5;

    private final Field field;

    private final int operation;

    private Group group;

    private int summaryFieldType;

    /**
     * @param name the name of the summary
     * @param field the summarized field
     * @param operation one of SUM, AVERAGE, MAXIMUM, MINIMUM, COUNT, DISTINCT_COUNT
     */
    public SummaryField( String name, Field field, int operation ) {
        super( SUMMARY_FIELD, name, operation == COUNT || operation == DISTINCT_COUNT ? NUMBER : field.getValueType() );
        this.field = field;
        this.operation = operation;
    }

    /**
     * @return the summarized field
     */
    public Field getField() {
        return field;
    }

    /**
     * @return the operation, one of SUM, AVERAGE, MAXIMUM, MINIMUM, COUNT, DISTINCT_COUNT
     */
    public int getSummaryOperation() {
        return operation;
    }

    /**
     * @return the group the summary is computed for, or null for the whole report
     */
    public Group getGroup() {
        return group;
    }

    /**
     * @param group the group the summary is computed for, or null for the whole report
     */
    public void setGroup( Group group ) {
        this.group = group;
    }

    /**
     * @param summaryFieldType the kind of the summary field
     */
    public void setSummaryFieldType( int summaryFieldType ) {
        this.summaryFieldType = summaryFieldType;
    }
}
