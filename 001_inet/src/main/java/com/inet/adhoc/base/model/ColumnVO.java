package com.inet.adhoc.base.model;

import com.inet.adhoc.base.model.diff.IDiffConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The choices of the column page: the columns, the sort fields and the column layout.
 */
public class ColumnVO extends VO implements IDiffConsumer {

    private List<FormattedFieldVO> columns = new ArrayList<>();

    private List<SortVO> sortFields = new ArrayList<>();

    private LayoutVO layoutVO;

    /**
     * True by default, so a new page shows its columns.
     */
    private boolean columnListEnabled = true;

    /**
     * @return the columns, the live list
     */
    public List<FormattedFieldVO> getColumns() {
        return columns;
    }

    /**
     * @return the columns in the report; without an active list of columns there are none
     */
    public List<FormattedFieldVO> getVisibleColumns() {
        // When the list is disabled, this returns a new empty list. The columns are kept, and
        // changes to the returned list do not reach this object.
        return columnListEnabled ? columns : new ArrayList<FormattedFieldVO>();
    }

    /**
     * @return the sort fields, the live list
     */
    public List<SortVO> getSortFields() {
        return sortFields;
    }

    /**
     * @param sortFields the sort fields
     */
    public void setSortFields( List<SortVO> sortFields ) {
        // Never null, because null becomes an empty list.
        this.sortFields = sortFields != null ? sortFields : new ArrayList<SortVO>();
    }

    /**
     * @return the layout of the columns, may be null
     */
    public LayoutVO getLayoutVO() {
        return layoutVO;
    }

    /**
     * @param layoutVO the layout of the columns
     */
    public void setLayoutVO( LayoutVO layoutVO ) {
        this.layoutVO = layoutVO;
    }

    /**
     * @return true if the report shows the list of columns
     */
    public boolean isColumnListEnabled() {
        return columnListEnabled;
    }

    /**
     * @param columnListEnabled true if the report shows the list of columns
     */
    public void setColumnListEnabled( boolean columnListEnabled ) {
        this.columnListEnabled = columnListEnabled;
    }

    /**
     * Removes all columns and sort fields.
     */
    public void clear() {
        // Keeps the layout and the column-list flag.
        columns.clear();
        sortFields.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        // Ignores the layout and the flag.
        return columns.isEmpty() && sortFields.isEmpty();
    }

    /**
     * Removes the columns and sort fields of removed fields.
     * {@inheritDoc}
     */
    @Override
    public List<List<Object>> notifyRemoval( List<List<Object>> removed ) {
        List<Object> dropped = new ArrayList<>();
        for( List<?> list : Arrays.<List<?>>asList( columns, sortFields ) ) {
            // Iterates over a copy because removing from the list being iterated would throw a
            // ConcurrentModificationException.
            for( Object item : new ArrayList<Object>( list ) ) {
                if( VOList.refersTo( item, removed ) ) {
                    list.remove( item );
                    dropped.add( item );
                }
            }
        }
        // Returns null when nothing was removed. Otherwise it returns one list holding the dropped
        // columns first and then the dropped sort fields.
        return dropped.isEmpty() ? null : Collections.singletonList( dropped );
    }
}
