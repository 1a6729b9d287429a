/*
 * Stand-in for the host platform's search data type.
 * Here: the kind of value a search suggestion stands for.
 */
package com.inet.search;

public enum SearchDataType {
    String, Number, Date, Boolean
}
