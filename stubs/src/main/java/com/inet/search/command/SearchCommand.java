/*
 * Stand-in for the host platform's search command.
 * Here: one condition (field key equals term); a search engine evaluates it against its data.
 */
package com.inet.search.command;

import java.util.Objects;
import java.util.function.Function;

public class SearchCommand {

    private final String field;

    private final Object term;

    /**
     * Creates a command with a single condition.
     * @param field the key of the field to compare
     * @param operator the comparison; Equals is the only one
     * @param term the search term
     */
    public SearchCommand( String field, SearchCondition.SearchTermOperator operator, Object term ) {
        this.field = field;
        this.term = term;
    }

    /**
     * Whether an entry matches the condition; strings compare ignoring case.
     * @param values gives the entry's value of a field key
     * @return true if the condition matches
     */
    public boolean matches( Function<String, Object> values ) {
        Object value = values.apply( field );
        if( value instanceof String && term instanceof String ) {
            return ((String)value).equalsIgnoreCase( (String)term );
        }
        return Objects.equals( value, term );
    }
}
