package com.inet.adhoc.base.model;

import com.inet.adhoc.base.i18n.Msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A summary: an operation over a field, shown at the end of a group or of the report.
 */
public class SumVO extends VO {

    /**
     * The operations of a summary.
     */
    public enum Operation {
        /** the sum */
        Sum,
        /** the mean */
        Average,
        /** the largest value */
        Maximum,
        /** the smallest value */
        Minimum,
        /** the count of values */
        Count,
        /** the count of distinct values */
        DistinctCount,
        /** the median */
        Median,
        /** the most frequent value */
        Mode,
        /** the sample standard deviation */
        StdDev,
        /** the population standard deviation */
        PopStdDev,
        /** the sample variance */
        Variance,
        /** the population variance */
        PopVariance,
        /** the n-th largest value */
        NthLargest,
        /** the n-th smallest value */
        NthSmallest,
        /** the n-th most frequent value */
        NthMostFrequent,
        /** the n-th percentile */
        Percentile,
        /** the correlation with a second field */
        Correlation,
        /** the covariance with a second field */
        Covariance,
        /** the average weighted by a second field */
        WeightedAverage;

        /**
         * @return true if the operation needs the number n
         */
        public boolean isNthRequired() {
            // Percentile takes n as well, so it is listed with the three n-th operations.
            return this == NthLargest || this == NthSmallest || this == NthMostFrequent || this == Percentile;
        }

        /**
         * @return true if the operation needs a second field
         */
        public boolean isSecondFieldRequired() {
            return this == Correlation || this == Covariance || this == WeightedAverage;
        }

        /**
         * @return true if the result has the type of the field rather than a number
         */
        boolean keepsValueType() {
            // Must hold the same operations as TEXT_OPERATIONS, which offers these for fields that
            // are not numbers.
            return this == Maximum || this == Minimum || this == Mode || this == NthLargest || this == NthSmallest || this == NthMostFrequent;
        }
    }

    /**
     * The operations offered for fields that are not numbers when text operations are allowed;
     * same members as keepsValueType.
     */
    private static final List<Operation> TEXT_OPERATIONS = Arrays.asList( Operation.Maximum, Operation.Minimum, Operation.Mode, Operation.NthLargest,
                                                                          Operation.NthSmallest, Operation.NthMostFrequent );

    private String name;

    private Operation operation;

    private FieldVO firstField;

    private FieldVO secondField;

    /**
     * Starts at 1, so an n-th operation gives the largest, smallest or most frequent value until
     * setNth changes it.
     */
    private int nth = 1;

    private GroupVO group;

    /**
     * Creates an empty summary.
     */
    public SumVO() {
    }

    /**
     * Creates a summary over a field: the sum for number and currency fields, else the count. Its
     * name is the localized name of the operation and the field.
     * @param field the field
     * @param locale the locale of the name
     * @param detailedName true to name the field with its table source
     */
    public SumVO( FieldVO field, Locale locale, boolean detailedName ) {
        firstField = field;
        // Set before the name, which is built from the operation. A null field is not numeric and
        // gets Count.
        operation = isNumeric( field ) ? Operation.Sum : Operation.Count;
        // No names in use, so the name never gets a " #n" suffix here.
        name = generateLocalizedName( this, new String[0], detailedName, locale );
    }

    /**
     * The operations that a field allows.
     * @param field the field
     * @param allowTextOperations true to offer the operations whose result is a value of the field (maximum, mode,
     *            ...) for fields other than numbers
     * @return the operations, the first one is the default
     */
    public static List<Operation> getOperations( FieldVO field, boolean allowTextOperations ) {
        if( isNumeric( field ) ) {
            // A new list on each call, so callers may change it. Sum comes first in the enum and
            // is thus the default.
            return new ArrayList<>( Arrays.asList( Operation.values() ) );
        }
        // Count first, which matches the default the constructor picks for such fields.
        List<Operation> operations = new ArrayList<>( Arrays.asList( Operation.Count, Operation.DistinctCount ) );
        if( allowTextOperations ) {
            operations.addAll( TEXT_OPERATIONS );
        }
        return operations;
    }

    /**
     * Generates the name of a summary, for example "Sum of Amount". If the name is in use, " #2",
     * " #3" and so on is added.
     * @param sum the summary
     * @param usedNames the names in use
     * @param detailedName true to name the field with its table source
     * @param locale the locale
     * @return the name
     */
    public static String generateLocalizedName( SumVO sum, String[] usedNames, boolean detailedName, Locale locale ) {
        // A null field gives an empty field name rather than an exception.
        String fieldName = sum.firstField != null ? sum.firstField.getDisplayName( !detailedName ) : "";
        // The key is "SumName." plus the enum name, for example "SumName.Sum"; a null operation
        // gives "SumName.null".
        String base = Msg.getMsg( locale, "SumName." + sum.operation, fieldName );
        // Null is treated as no names in use.
        List<String> used = Arrays.asList( usedNames != null ? usedNames : new String[0] );
        String name = base;
        // Numbering starts at 2: with "Sum of Amount" and "Sum of Amount #2" in use, the result is
        // "Sum of Amount #3".
        for( int i = 2; used.contains( name ); i++ ) {
            name = base + " #" + i;
        }
        return name;
    }

    private static boolean isNumeric( FieldVO field ) {
        // Only value types 6 and 7 count; a null field is never numeric.
        return field != null && ( field.getValueType() == 6 || field.getValueType() == 7 );
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name
     */
    public void setName( String name ) {
        this.name = name;
    }

    /**
     * @return the operation
     */
    public Operation getOperation() {
        return operation;
    }

    /**
     * @param operation the operation
     */
    public void setOperation( Operation operation ) {
        this.operation = operation;
    }

    /**
     * @return the field that is summarized
     */
    public FieldVO getFirstField() {
        return firstField;
    }

    /**
     * @param field the field that is summarized
     */
    public void setFirstField( FieldVO field ) {
        firstField = field;
    }

    /**
     * @return the second field of correlation, covariance and weighted average
     */
    public FieldVO getSecondField() {
        return secondField;
    }

    /**
     * @param secondField the second field
     */
    public void setSecondField( FieldVO secondField ) {
        this.secondField = secondField;
    }

    /**
     * @return n of the n-th operations and the percentile
     */
    public int getNth() {
        return nth;
    }

    /**
     * @param nth n of the n-th operations and the percentile
     */
    public void setNth( int nth ) {
        this.nth = nth;
    }

    /**
     * @return the group at whose end the summary shows, null for the end of the report
     */
    public GroupVO getGroup() {
        return group;
    }

    /**
     * @param group the group at whose end the summary shows, null for the end of the report
     */
    public void setGroup( GroupVO group ) {
        this.group = group;
    }

    /**
     * @return the value type of the result: the type of the field for maximum, minimum, mode and the n-th values,
     *         else number
     */
    public int getValueType() {
        // A null operation or a null field falls through to 6.
        if( operation != null && operation.keepsValueType() && firstField != null ) {
            return firstField.getValueType();
        }
        // A sum also keeps the type of the field, though keepsValueType leaves Sum out.
        if( operation == Operation.Sum && firstField != null ) {
            return firstField.getValueType();
        }
        // The same type 6 that isNumeric accepts, used for every other operation.
        return 6;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SumVO copy() {
        return (SumVO)super.copy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // May be null for a summary made with the empty constructor.
        return name;
    }
}
