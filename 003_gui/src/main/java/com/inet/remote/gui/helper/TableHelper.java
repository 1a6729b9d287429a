package com.inet.remote.gui.helper;

import com.inet.annotations.InternalApi;

import echopointng.table.SortableTableModel;

import nextapp.echo2.app.Table;
import nextapp.echo2.app.list.ListSelectionModel;

/**
 * Simplify helper methods for the echo table component
 */
@InternalApi
public class TableHelper
{

    /**
     * Get selected row indices from table, converted to the unsorted model.
     * 
     * @param table the table
     * @return array of selected {@code int} row indices
     */
    public static int[] getSelectedRows( Table table )
    {
        // The result holds the model row indices from before sorting, so callers can look rows up
        // directly in the underlying data.
        ListSelectionModel selectionModel = table.getSelectionModel();
        if( selectionModel.isSelectionEmpty() )
        {
            return new int[0];
        }
        int minIndex = selectionModel.getMinSelectedIndex();
        int maxIndex = selectionModel.getMaxSelectedIndex();
        int[] selectedRows = new int[0];
        // Scans only from the lowest to the highest selected index and keeps gaps out, so the
        // output is in ascending view order. Each hit grows the array by one, which costs
        // quadratic time for large selections.
        for( int i = minIndex; i <= maxIndex; i++ )
        {
            if( selectionModel.isSelectedIndex( i ) )
            {
                int[] tmp = new int[selectedRows.length + 1];
                System.arraycopy( selectedRows, 0, tmp, 0, selectedRows.length );
                // The cast needs a table model that is a SortableTableModel; any other model
                // throws ClassCastException.
                tmp[selectedRows.length] = ((SortableTableModel)table.getModel()).toUnsortedModelRowIndex( i );

                selectedRows = tmp;
            }
        }
        return selectedRows;
    }
}
