/*
 * Stand-in for the report engine's field: a named value of a record with a field type and a value
 * type. The type numbers are those that the AdHoc code compares with.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of the report.
 */
public abstract class Field implements ReferencedObject {

    /** value type of a number */
    public static final int NUMBER = 6;
    /** value type of a currency */
    public static final int CURRENCY = 7;
    /** value type of a boolean */
    public static final int BOOLEAN = 8;
    /** value type of a date */
    public static final int DATE = 9;
    /** value type of a time */
    public static final int TIME = 10;
    /** value type of a string */
    public static final int STRING = 11;
    /** value type of binary data, such as a picture */
    public static final int BINARY = 14;
    /** value type of a date with time */
    public static final int DATETIME = 15;
    /** value type that is not known */
    public static final int UNKNOWN = -1;
    /** field type of a special field */
    public static final int SPECIAL_FIELD = 12;
    /** field type of a formula field */
    public static final int FORMULA_FIELD = 13;
    /** field type of a database field */
    public static final int DATABASE_FIELD = 14;
    /** field type of a summary field */
    public static final int SUMMARY_FIELD = 15;
    /** field type of a prompt field */
    public static final int PROMPT_FIELD = 16;
    /** field type of a SQL expression field */
    public static final int SQL_FIELD = 17;
    /** field type of a sort field */
    public static final int SORT_FIELD = 18;

    private final int type;

    private String name;

    private int valueType;

    private final List<ReferenceHolder> holders = new ArrayList<>();

    Field( int type, String name, int valueType ) {
        this.type = type;
        this.name = name;
        this.valueType = valueType;
    }

    /**
     * @return the name of the field
     */
    public String getName() {
        return name;
    }

    void setName( String name ) {
        this.name = name;
    }

    /**
     * @return the name as formulas refer to it, in braces with the field kind's prefix
     */
    public String getRefName() {
        return "{" + name + "}";
    }

    /**
     * @return the field type, one of the *_FIELD numbers
     */
    public int getType() {
        return type;
    }

    /**
     * @return the value type, one of NUMBER, CURRENCY, BOOLEAN, DATE, TIME, STRING, BINARY, DATETIME
     */
    public int getValueType() {
        return valueType;
    }

    /**
     * @param valueType the value type
     */
    public void setValueType( int valueType ) {
        this.valueType = valueType;
    }

    @Override
    public ReferenceHolder[] getReferenceHolders() {
        return holders.toArray( new ReferenceHolder[0] );
    }

    void addReferenceHolder( ReferenceHolder holder ) {
        holders.add( holder );
    }

    void removeReferenceHolder( ReferenceHolder holder ) {
        holders.remove( holder );
    }

    @Override
    public String toString() {
        return getRefName();
    }
}
