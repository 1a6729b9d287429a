package com.inet.remote.gui.modules.adhoc.components;

import java.util.List;

/**
 * A model for tables that allow moving rows around 
 * 
 * The current implementation assumes that the affected rows are
 * simply shifted up or down one row position in the table. 
 */
public abstract class RowMoveTableModel extends ActionTableModel implements RowMover
{

    /**
     * Move the row at the given index one index "up" or "down" in the given list.
     * 
     * @param idx the row index to move 
     * @param direction the direction to move the row in. Should be true for up and 
     * false for down.
     * @param data the list holding the rows 
     * @return the new row index of the row 
     */
    public int moveRow(int idx, boolean direction, List data) 
    {    
        // Up (true) moves toward index 0, down (false) away from it. Example: idx 2 up gives
        // target 1.
        int step = direction?-1:1; 
        int targetIndex = idx + step; 
        
        // A null list, or a move past either end, returns idx unchanged without changing the list
        // or firing an event.
        if(data == null || targetIndex < 0 || targetIndex >= data.size()) {
            return idx; // nothing to do
        }
        
        if(idx < 0 || idx >= data.size()) {
            return idx; // nothing to do
        }
        
        // swap the row at idx with the row at the adjacent index 
        Object tmp = data.get(idx); 
        data.set(idx, data.get(targetIndex));
        data.set(targetIndex, tmp); 
    
        // Only the two swapped rows are reported as updated; the row count never changes.
        fireTableRowsUpdated(Math.min(targetIndex, idx), Math.max(targetIndex, idx));
        return targetIndex; 
    }    
}
