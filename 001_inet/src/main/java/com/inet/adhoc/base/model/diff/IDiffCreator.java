package com.inet.adhoc.base.model.diff;

import com.inet.adhoc.base.model.VO;

import java.util.List;

/**
 * A choice that can tell which of its elements are gone compared to an older choice.
 */
public interface IDiffCreator {

    /**
     * The elements of the older choice that this choice no longer holds.
     * @param previous the older choice
     * @return a list of removed element lists, empty if nothing was removed
     */
    List<List<Object>> getRemovedElements( VO previous );
}
