package com.inet.adhoc.base.model;

import com.inet.adhoc.base.model.GroupVO.SortOrder;

/**
 * A sort field of the detail rows.
 */
public class SortVO extends VO {

    private FieldVO field;

    /**
     * Ascending by default, so both constructors give an ascending sort until setSortOrder changes
     * it.
     */
    private SortOrder sortOrder = SortOrder.Ascending;

    /**
     * Creates an empty sort field.
     */
    public SortVO() {
    }

    /**
     * @param field the field to sort by, ascending
     */
    public SortVO( FieldVO field ) {
        this.field = field;
    }

    /**
     * @return the field
     */
    public FieldVO getField() {
        return field;
    }

    /**
     * @return the order
     */
    public SortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * @param sortOrder the order
     */
    public void setSortOrder( SortOrder sortOrder ) {
        this.sortOrder = sortOrder;
    }
}
