package com.inet.adhoc.base.model.diff;

import java.util.List;

/**
 * A choice that drops what refers to elements removed on an earlier page.
 */
public interface IDiffConsumer {

    /**
     * Removes the references to the removed elements.
     * @param removed lists of removed elements
     * @return lists of the elements this choice removed in turn, or null if none
     */
    List<List<Object>> notifyRemoval( List<List<Object>> removed );
}
