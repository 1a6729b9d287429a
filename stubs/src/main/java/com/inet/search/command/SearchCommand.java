/*
 * Stand-in for the host platform's search command.
 * Here: a list of conditions that must all match; a search engine evaluates it against its data.
 */
package com.inet.search.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class SearchCommand {

    private final List<SearchCondition> conditions = new ArrayList<>();

    /**
     * Creates a command with a single condition.
     * @param field the key of the field to compare
     * @param operator the comparison
     * @param term the search term
     */
    public SearchCommand( String field, SearchCondition.SearchTermOperator operator, Object term ) {
        conditions.add( new SearchCondition( field, operator, term ) );
    }

    /**
     * @return the conditions, all of which must match
     */
    public List<SearchCondition> getSearchConditions() {
        return Collections.unmodifiableList( conditions );
    }

    /**
     * Whether an entry matches all conditions.
     * @param values gives the entry's value of a field key
     * @return true if every condition matches
     */
    public boolean matches( Function<String, Object> values ) {
        for( SearchCondition condition : conditions ) {
            if( !condition.matches( values.apply( condition.getField() ) ) ) {
                return false;
            }
        }
        return true;
    }
}
