/*
 * Base model for action tables. By default it reports an empty table and -1 for both the remove
 * and action columns, meaning neither column exists. It types whichever columns those getters name
 * as Button, so a table's Button renderer draws them.
 */
package com.inet.remote.gui.modules.adhoc.components;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.table.AbstractTableModel;

/**
 * Model that exposes some actions to an action table view
 */
public class ActionTableModel extends AbstractTableModel {

    /**
     * {@inheritDoc}
     */
    @Override
    public int getColumnCount() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRowCount() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValueAt(int column, int row) {
        return "";
    }

    public int getRemoveColumn() {
        return -1;
    }

    public void removeRow(int row) {
        // Only fires the deletion event for that single row. This default keeps no row data
        // itself.
        fireTableRowsDeleted(row, row);
    }

    public int getActionColumn() {
        return -1;
    }

    public void onAction(int row) {}

    public ImageReference getActionIcon() {
        return null;
    }

    public String getActionTooltip() {
        return null;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // With both getters at -1, no real column index can match, so every column is reported as
        // Object.class.
        if (column == getRemoveColumn() || column == getActionColumn()) {
            return Button.class;
        }
        return Object.class;
    }

}
