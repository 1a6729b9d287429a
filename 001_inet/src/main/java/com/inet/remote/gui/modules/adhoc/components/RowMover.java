package com.inet.remote.gui.modules.adhoc.components;

/**
 * An interface for moving rows inside some components 
 */
public interface RowMover 
{

    /**
     * Move the row at the given index one index "up" or "down" in the
     * component.
     * 
     * @param index the index of the row to move 
     * @param direction the "up" == true or "down" == false
     * @return the new index of the row 
     */
    int shiftIndex(int index, boolean direction);
}
