/*
 * Stand-in for the host platform's search tree over text keys.
 * Nothing searches it here, so nothing of it is kept.
 */
package com.inet.lib.util;

import java.util.Collection;
import java.util.function.Function;

public class ReaderSearchTree<T> {

    /**
     * @param zones the entries to search
     * @param keyFunction gives the text key of an entry
     */
    public ReaderSearchTree( Collection<T> zones, Function<T, String> keyFunction ) {
    }
}
