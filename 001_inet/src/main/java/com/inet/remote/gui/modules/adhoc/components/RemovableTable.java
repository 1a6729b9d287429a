/*
 * Shows an ActionTableModel as a table without a header. Cells in the remove column get trash
 * buttons, and cells in the action column get an icon button. A click parses the row index from
 * the button's action command and calls removeRow or onAction on the model. Buttons are cached per
 * row in two maps, so a row reuses the button made on its first render. When the model is also a
 * RowMover, single selection is turned on, and createSortButtons supplies up/down buttons that
 * call shiftIndex for the selected row and then reselect it.
 */
package com.inet.remote.gui.modules.adhoc.components;

import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.AdHocResources;
import com.inet.remote.gui.style.AdHocStyles;

import echopointng.TableEx;

import java.util.HashMap;
import java.util.Map;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.list.ListSelectionModel;
import nextapp.echo2.app.table.TableCellRenderer;
import nextapp.echo2.app.table.TableModel;

/**
 * A table with a delete button and other buttons attached
 */
public class RemovableTable extends TableEx {

    /**
     * Remove buttons keyed by row index. Each is created on the first render of its row and reused
     * afterwards, so its action command, tooltip and enabled state stay as they were first set.
     */
    private Map<Integer, Button> removeButtons = new HashMap<Integer, Button>();

    /**
     * Action buttons keyed by row index, filled lazily by the Button renderer in the same way as
     * removeButtons.
     */
    private Map<Integer, Button> actionButtons = new HashMap<Integer, Button>();

    private static final ImageReference trashIcon = AdHocResources.getImage("Trash.png");

    private static final ImageReference trashDisabledIcon = AdHocResources.getImage("Trash_disabled.png");

    private final Msg messages;

    public RemovableTable(ActionTableModel tm, Msg messages) {
        super(tm);
        this.messages = messages;
        // Runs after super(tm), and reads the column layout from the same model passed in.
        configure(tm);
    }

    private void configure(final ActionTableModel tModel) {
        setStyleName(AdHocStyles.tableRollover.getName());
        setHeaderVisible(false);

        // Captured once here. Later changes to the model's column indexes, icon or tooltip do not
        // reach the renderer or the widths set below.
        final int removeColumn = tModel.getRemoveColumn();
        final int actionColumn = tModel.getActionColumn();
        final String actionTooltip = tModel.getActionTooltip();
        final ImageReference actionIcon = tModel.getActionIcon();

        ActionListener actionListener;

        // the button columns get a fixed width
        if (actionColumn != -1) {
            // -1 means the model has no such column. Skipping it avoids asking the column model
            // for index -1.
            getColumnModel().getColumn(actionColumn).setWidth(new Extent(20));
        }

        if (removeColumn != -1) {
            getColumnModel().getColumn(removeColumn).setWidth(new Extent(20));
        }

        final ActionListener removeListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The action command holds the row as a decimal string set by the renderer, e.g.
                // row 3 gives "3", which calls removeRow(3).
                int row = Integer.parseInt(e.getActionCommand());
                tModel.removeRow(row);
            }
        };

        actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same row encoding as the remove listener, but forwards to the model's onAction
                // hook.
                int row = Integer.parseInt(e.getActionCommand());
                tModel.onAction(row);
            }
        };

        setDefaultRenderer(Button.class, new TableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(Table table, Object value, int col, int row) {
                // A null value in the remove column gets no button. It falls through to the empty
                // Label at the end, unless that column is also the action column.
                if (col == removeColumn && value != null) {
                    Integer key = row;
                    Button button = removeButtons.get(key);
                    if (button == null) {
                        button = new Button(trashIcon);
                        button.setStyleName(AdHocStyles.buttonInTable.getName());
                        button.setDisabledIcon(trashDisabledIcon);
                        button.setActionCommand(String.valueOf(row));
                        button.setToolTipText(messages.getMsg("Delete"));
                        button.addActionListener(removeListener);
                        button.setRenderId("remove" + col + "x" + row);
                        // Copies the table's enabled state only at creation. A cached button keeps
                        // that state on later renders.
                        button.setEnabled(table.isEnabled());
                        removeButtons.put(key, button);
                    }
                    return button;
                }
                else if (col == actionColumn) {
                    Integer key = row;
                    Button button = actionButtons.get(key);
                    if (button == null) {
                        button = new Button(actionIcon);
                        button.setStyleName(AdHocStyles.buttonInTable.getName());
                        button.setActionCommand(String.valueOf(row));
                        button.addActionListener(actionListener);
                        button.setRenderId("action" + col + "x" + row);
                        button.setToolTipText(actionTooltip);
                        actionButtons.put(key, button);
                    }
                    return button;
                }
                // Any other cell typed as Button gets an empty label, never a button.
                return new Label();
            }
        });

        setDefaultRenderer(Object.class, new TableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(Table table, Object value, int column, int row) {
                // Null values render as an empty string instead of failing in toString.
                Label label = new Label(value == null ? "" : value.toString());
                label.setStyleName("plain");
                return label;
            }
        });

        // Selection is only needed for moving rows, so plain action models keep the table
        // unselectable.
        if (tModel instanceof RowMover) {
            setSelectionEnabled(true);
            getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setModel(TableModel model) {
        // Models that are not an ActionTableModel are silently ignored. This keeps the cast in
        // getTableModel valid, and the method is final so subclasses cannot bypass the check.
        if (model instanceof ActionTableModel) {
            super.setModel(model);
        }
    }

    public ActionTableModel getTableModel() {
        return (ActionTableModel)super.getModel();
    }

    private int getSelectedRow() {
        // Returns -1 when there is no selection model. The sort listener treats that the same as
        // having no selection.
        return getSelectionModel() != null ? getSelectionModel().getMinSelectedIndex() : -1;
    }

    private class SortButtonListener implements ActionListener {

        private final boolean ascending;

        public SortButtonListener(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // move the field on the selected row [up|down]
            int selected = getSelectedRow();
            if (selected >= 0) {
                ActionTableModel mover = getTableModel();
                // The cast holds because createSortButtons only attaches this listener after
                // checking for RowMover. The returned index becomes the new selection, so the
                // selection follows the moved row.
                int newSel = ((RowMover)mover).shiftIndex(selected, ascending);

                // adapt selection if possible
                if (getSelectionModel() != null) {
                    getSelectionModel().setSelectedIndex(newSel, true);
                }
            }
        }
    }

    /**
     * @return null if the model is not an instance of {@link RowMover}
     */
    public Button[] createSortButtons() {
        // Callers must handle null and then show no sort buttons.
        if (!(getTableModel() instanceof RowMover)) {
            return null;
        }

        Button[] buttons = new Button[2];

        Button button = new Button();
        button.setStyleName(AdHocStyles.buttonSortUp.getName());
        // The up button passes true as the ascending flag, and the down button passes false.
        button.addActionListener(new SortButtonListener(true));
        Button button2 = new Button();
        button2.addActionListener(new SortButtonListener(false));
        button2.setStyleName(AdHocStyles.buttonSortDown.getName());

        buttons[0] = button;
        buttons[1] = button2;

        return buttons;
    }


    @Override
    public TableModel getModel() {
        // Routes every model access through the ActionTableModel cast.
        return getTableModel();
    }
}
