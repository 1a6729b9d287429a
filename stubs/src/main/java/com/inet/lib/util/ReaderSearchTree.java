/*
 * Stand-in for the host platform's search tree over text keys.
 * It keeps the given entries by the key that the key function computes.
 */
package com.inet.lib.util;

import java.util.Collection;
import java.util.TreeMap;
import java.util.function.Function;

public class ReaderSearchTree<T> {

    private final TreeMap<String, T> entries = new TreeMap<>();

    /**
     * @param zones the entries to search
     * @param keyFunction gives the text key of an entry
     */
    public ReaderSearchTree( Collection<T> zones, Function<T, String> keyFunction ) {
        for( T zone : zones ) {
            entries.put( keyFunction.apply( zone ), zone );
        }
    }
}
