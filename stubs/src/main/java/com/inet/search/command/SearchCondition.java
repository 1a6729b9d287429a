/*
 * Stand-in for the host platform's search condition.
 * Here: only names the operators of a SearchCommand; the command itself holds its one condition.
 */
package com.inet.search.command;

public class SearchCondition {

    /**
     * How the term is compared with the field's value.
     */
    public enum SearchTermOperator {
        Equals
    }
}
