/*
 * Stand-in for the host platform's search condition.
 * Here: one condition of a search command: a field key, an operator and a search term.
 */
package com.inet.search.command;

import java.util.Objects;

public class SearchCondition {

    /**
     * How the term is compared with the field's value.
     */
    public enum SearchTermOperator {
        Equals
    }

    private final String field;

    private final SearchTermOperator operator;

    private final Object term;

    /**
     * @param field the key of the field to compare
     * @param operator the comparison
     * @param term the search term
     */
    public SearchCondition( String field, SearchTermOperator operator, Object term ) {
        this.field = field;
        this.operator = operator;
        this.term = term;
    }

    public String getField() {
        return field;
    }

    /**
     * Whether a field value fulfills this condition; strings compare ignoring case.
     * @param value the field's value
     * @return true if it matches
     */
    public boolean matches( Object value ) {
        if( value instanceof String && term instanceof String ) {
            return ((String)value).equalsIgnoreCase( (String)term );
        }
        return Objects.equals( value, term );
    }
}
