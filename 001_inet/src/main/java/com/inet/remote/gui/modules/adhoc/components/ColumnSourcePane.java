package com.inet.remote.gui.modules.adhoc.components;

import com.inet.adhoc.base.model.BoundVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.GroupVO;
import com.inet.adhoc.base.model.MailingLabelVO;
import com.inet.adhoc.base.model.SumVO;
import com.inet.adhoc.base.model.VO;
import com.inet.remote.gui.echo2.DoubleClickDragSource;
import com.inet.remote.gui.echo2.DoubleClickTable;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.AdHocResources;
import com.inet.remote.gui.style.AdHocStyles;
import com.inet.report.BaseUtils;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.layout.TableLayoutData;
import nextapp.echo2.app.list.ListSelectionModel;
import nextapp.echo2.app.table.AbstractTableModel;
import nextapp.echo2.app.table.TableCellRenderer;
import nextapp.echo2.extras.app.DragSource;
import nextapp.echo2.extras.app.event.DropEvent;
import nextapp.echo2.extras.app.event.DropListener;

/**
 * A single-selection table for dragging columns onto different targets
 */
public class ColumnSourcePane extends ContentPane implements ActionListener, DropListener {

    /**
     * Bean for describing a column target.
     */
    public interface ColumnSourceTarget {

        ImageReference getTargetIcon();

        Component getTargetComponent();

        String getTargetTooltip();

        void accept(VO item);

    }

    /**
     * Base with null icon, component and tooltip, so subclasses override only what they need; a
     * null target component means the target is always enabled for clicks.
     */
    public static abstract class ColumnSourceTargetBase implements ColumnSourceTarget {

        @Override
        public Component getTargetComponent() {
            return null;
        }

        @Override
        public ImageReference getTargetIcon() {
            return null;
        }

        @Override
        public String getTargetTooltip() {
            return null;
        }
    }

    /**
     * Column 0 holds the item or group title, and each later column is one button per registered
     * target, in the order of the targets list.
     */
    private class ColumnSourceModel extends AbstractTableModel {

        /**
         * {@inheritDoc}
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return columnIndex == 0 ? VO.class : Button.class;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getColumnCount() {
            return targets.size() + 1;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getRowCount() {
            return countRows();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getValueAt(int column, int row) {
            // Every column of a row gets the same row item; the renderers decide per column what
            // to show.
            return getItemAt(row);
        }
    }

    /**
     * Equality, hash and ordering use only the group name, so two groups with the same name but
     * different items count as equal.
     */
    private static class ItemGroup extends ArrayList<VO> implements Comparable<Object> {

        private String groupName;

        public ItemGroup(String name) {
            this.groupName = name;
        }

        public String getGroupName() {
            return groupName;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            return groupName.hashCode();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ItemGroup) {
                ItemGroup other = (ItemGroup)obj;
                if (!groupName.equals(other.groupName)) {
                    return false;
                }
                return true;
            }
            return false;
        }

        /**
         * Compares by groupName only
         */
        public int compareByName(ItemGroup other) {
            // leave groups in alphabetical order
            return this.groupName.compareTo(other.groupName);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int compareTo(Object o) {
            return compareByName((ItemGroup)o);
        }

    }

    /**
     * Renderer that displays uneditable labels for the columns
     */
    private class VoCellRenderer implements TableCellRenderer {

        private VOLabelFactory formatter = new VOLabelFactory(false, messages);

        /**
         * {@inheritDoc}
         */
        @Override
        public Component getTableCellRendererComponent(Table table, Object value, int column, int row) {
            if (value instanceof VO) {
                // VOs are formatted and can be dragged
                Label label = formatter.createLabel((VO)value);
                label.setStyleName("plain");
                label.setLineWrap(false);
                // The row/column key is stored on the label too, because drop handling reads it
                // from the drag source's first child.
                label.setProperty("RowColID", cellKey(column, row));

                // Draggable wrapping only happens once at least one target exists; without targets
                // the bare label is returned.
                if (targets.size() > 0) {
                    // wrap VO's label with a dragsource for making it draggable
                    DoubleClickDragSource dragSource = new DoubleClickDragSource(label);
                    dragSource.addDropTargetListener(ColumnSourcePane.this);
                    dragSource.addActionListener(ColumnSourcePane.this);
                    dragSource.setProperty("RowColID", cellKey(column, row));

                    // register each ColumnSourceTarget as drop-target
                    for (ColumnSourceTarget target : targets) {
                        dragSource.addDropTarget(target.getTargetComponent());
                    }

                    return dragSource;
                }

                // without associated targets no drag'n'drop behavior is necessary
                return label;
            }
            else {
                // strings are only used as bold group titles
                Label label = new Label(value.toString());
                TableLayoutData layoutData = new TableLayoutData();
                layoutData.setAlignment(new Alignment(Alignment.CENTER, Alignment.TOP));
                label.setLayoutData(layoutData);
                label.setStyleName("bold");
                label.setLineWrap(false);
                return label;
            }
        }
    }

    /**
     * Custom renderer for column add-buttons
     */
    private class ButtonCellRenderer implements TableCellRenderer {

        private VOLabelFactory formatter = new VOLabelFactory(false, messages);

        /**
         * {@inheritDoc}
         */
        @Override
        public Component getTableCellRendererComponent(Table table, Object value, int column, int row) {
            if (value instanceof VO) {
                // Button columns start at 1, so column c maps to targets.get(c - 1).
                ColumnSourceTarget target = targets.get(column - 1);
                if (target.getTargetComponent() != null && target.getTargetComponent().isEnabled()) {
                    Button result = new Button(target.getTargetIcon());
                    result.setStyleName(AdHocStyles.buttonAddColumn.getName());
                    // encode row/col together in rendering id to identify the button that was clicked
                    result.setProperty("RowColID", cellKey(column, row));
                    result.setToolTipText(messages.getMsg(target.getTargetTooltip(), formatter.getDisplayName((VO)value)));
                    result.addActionListener(ColumnSourcePane.this);
                    result.setRenderId("btn" + column + "x" + row);
                    return result;
                }

                // A disabled or component-less target still gets an empty icon so the column keeps
                // its width.
                return new Label(emptyIcon);
            }

            // group titles get no button
            return null;
        }
    }

    public static final ImageReference numberIcon = AdHocResources.getImage("f_n_16.png");

    public static final ImageReference stringIcon = AdHocResources.getImage("f_s_16.png");

    public static final ImageReference dateIcon = AdHocResources.getImage("f_d_16.png");

    public static final ImageReference timeIcon = AdHocResources.getImage("f_t_16.png");

    public static final ImageReference dateTimeIcon = AdHocResources.getImage("f_dt_16.png");

    public static final ImageReference currencyIcon = AdHocResources.getImage("f_cur_16.png");

    public static final ImageReference booleanIcon = AdHocResources.getImage("f_b_16.png");

    public static final ImageReference binaryIcon = AdHocResources.getImage("f_bin_16.png");

    public static final ImageReference unknownTypeIcon = AdHocResources.getImage("f_unknown_16.png");

    public static final ImageReference trashIcon = AdHocResources.getImage("Trash.png");

    public static final ImageReference sortIcon = AdHocResources.getImage("Sort.png");

    public static final ImageReference emptyIcon = AdHocResources.getImage("empty.png");

    public static ImageReference iconFor(FieldVO vo) {

        return iconForType(vo.getValueType());

    }

    public static ImageReference iconForType(int valueType) {

        // Maps the field value-type codes to icons; any code not listed falls back to the
        // unknown-type icon.
        switch (valueType) {
            case 6:
                return numberIcon;
            case 7:
                return currencyIcon;
            case 8:
                return booleanIcon;
            case 9:
                return dateIcon;
            case 10:
                return timeIcon;
            case 11:
                return stringIcon;
            case 14:
                return binaryIcon;
            case 15:
                return dateTimeIcon;
            default:
                return unknownTypeIcon;
        }
    }

    private Table table;

    private List<ItemGroup> groups = new ArrayList<ItemGroup>();

    private List<ColumnSourceTarget> targets = new ArrayList<ColumnSourceTarget>();

    private ColumnSourceTarget defaultTarget = null;

    private final Msg messages;

    /**
     * @param title message key of the headline, may be null
     * @param hint message key of the hint, may be null
     * @param messages the translations
     * @param supportDoubleClick whether the table reacts to double clicks
     */
    public ColumnSourcePane(String title, String hint, Msg messages, boolean supportDoubleClick) {
        this.messages = messages;
        if (supportDoubleClick) {
            table = new DoubleClickTable(new ColumnSourceModel());
        }
        else {
            table = new Table(new ColumnSourceModel());
        }
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selection stays disabled until a selection listener is added, so getSelectedVO returns
        // null by default.
        table.setSelectionEnabled(false);
        table.setEnabled(true);
        table.setStyleName(AdHocStyles.tableRollover.getName());
        table.setDefaultRenderer(VO.class, new VoCellRenderer());
        table.setDefaultRenderer(Button.class, new ButtonCellRenderer());
        table.setHeaderVisible(false);
        table.addActionListener(this);
        table.setRenderId("columnSourceTable");

        // The title is passed through the translations only when non-null, and the hint likewise;
        // a null hint means the wrapper builds no hint label.
        add(TableWrapper.create(table, title == null ? null : messages.getMsg(title), hint == null ? hint : messages.getMsg(hint)));

        setRenderId("columnSource");
    }

    /**
     * Only use this method when something should react to selections.
     * 
     * @param l the listener
     */
    public void addSelectionListener(ActionListener l) {
        // Adding a listener turns selection on for good; passing null leaves selection as it was.
        if (l != null) {
            // assumption: listener should be active
            table.setSelectionEnabled(true);
        }
        table.addActionListener(l);
    }

    /**
     * Clears the table selection
     */
    public void clearSelection2() {
        table.getSelectionModel().clearSelection();
    }

    /**
     * Get the selected item if any
     * 
     * @return null if selection is disabled or no item is selected
     */
    public VO getSelectedVO() {

        if (!table.isSelectionEnabled()) {
            return null;
        }

        int selected = table.getSelectionModel().getMinSelectedIndex();
        if (selected >= 0) {
            Object item = getItemAt(selected);
            if (item instanceof VO) {
                return (VO)item;
            }
        }

        // nothing selected
        return null;
    }

    public void setSelectedIndex(int itemIdx) {
        table.getSelectionModel().setSelectedIndex(itemIdx, true);
    }

    /**
     * Encodes a cell as "column:row", e.g. column 2 in row 5 gives "2:5"; decodeCellKey reverses
     * it.
     */
    private String cellKey(int colIdx, int rowIdx) {
        return colIdx + ":" + rowIdx;
    }

    /**
     * On a malformed key the parts that fail stay 0, so the result can point at column 0, row 0
     * rather than failing.
     */
    private Point decodeCellKey(String id) {
        Point buttonPos = new Point();

        String[] parts = id.split(":");
        try {
            buttonPos.x = Integer.parseInt(parts[0]);
            buttonPos.y = Integer.parseInt(parts[1]);
        }
        catch (Exception ex) {
            if (BaseUtils.isDebug()) {
                BaseUtils.debug(ex.getClass().getSimpleName() + ": " + ex.getMessage() + ", while decoding ColumnSource ButtonID");
            }
        }

        return buttonPos;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dropPerformed(DropEvent drop) {
        if (drop.getSource() instanceof DragSource && drop.getTarget() instanceof Component) {

            DragSource source = (DragSource)drop.getSource();

            // The key is read from the wrapped label, child 0 of the drag source, which
            // VoCellRenderer gives the same key.
            String rowColID = (String)source.getComponent(0).getProperty("RowColID");
            Point buttonPos = decodeCellKey(rowColID);

            Object item = getItemAt(buttonPos.y);
            if (!(item instanceof VO)) {
                // ignore drops of any group titles
                return;
            }
            VO vo = (VO)item;

            // Every enabled target whose component is the drop target receives the item, so two
            // targets sharing a component both accept it.
            for (ColumnSourceTarget t : targets) {
                if (t.getTargetComponent() == drop.getTarget() && t.getTargetComponent().isEnabled()) {
                    // call target for launching off the process
                    t.accept(vo);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (!(e.getSource() instanceof Component)) {
            // any other type of event source is ignored
            return;
        }

        VO vo = null;
        Point buttonPos = null;

        // On a double-click table, only the double-click command is handled; single clicks are
        // dropped here.
        if (e.getSource() instanceof DoubleClickTable && !"dblActionCommand".equals(e.getActionCommand())) {
            return; // only double clicks of the table are handled
        }

        String rowColID = (String)((Component)e.getSource()).getProperty("RowColID");
        // Buttons and drag sources carry a RowColID; the table itself does not, so its current
        // selection is used instead.
        if (rowColID == null) {
            // the event comes from the table itself, use its selection
            vo = getSelectedVO();
            if (table.getSelectionModel() == null) {
                return;
            }
            // the target button is in column 0
            buttonPos = new Point(0, table.getSelectionModel().getMinSelectedIndex());
        }
        else {
            buttonPos = decodeCellKey(rowColID);

            Object item = getItemAt(buttonPos.y);
            if (!(item instanceof VO)) {
                // ignore clicks on any group titles
                return;
            }
            vo = (VO)item;

        }

        if (vo == null) {
            return;
        }

        ColumnSourceTarget target = null;

        if (buttonPos.x == 0) {
            if (defaultTarget != null) {
                target = defaultTarget;
            }
            else {
                // default actions always use the first target
                target = targets.size() > 0 ? targets.get(0) : null;
            }
        }
        else {
            // x=0 is the icon column
            target = targets.size() > 0 ? targets.get(buttonPos.x - 1) : null;
        }

        if (target != null) {
            // if component is null, the source is always valid
            if (target.getTargetComponent() == null || target.getTargetComponent().isEnabled()) {
                target.accept(vo);
            }
        }
    }

    public void setDefaultTarget(ColumnSourceTarget target) {
        this.defaultTarget = target;
    }

    /**
     * With one group no title row is shown; with several, each group adds one title row. For
     * example, groups of 3 and 2 items give 3 + 1 + 2 + 1 = 7 rows.
     */
    public int countRows() {
        if (groups.size() == 0) { // no groups means no content -> empty table
            return 0;
        }
        if (groups.size() == 1) { // exactly one group means nearly flat table
            return groups.get(0).size();
        }
        int result = 0;
        for (ItemGroup g : groups) {
            // add group name
            result += g.size() + 1;
        }
        return result;
    }

    /**
     * @param idx the row index
     * @return An instance of a ColumnSource item or a group title (a string).
     */
    public Object getItemAt(int idx) {
        if (groups.size() == 0) { // no groups means no content -> empty table
            return null;
        }
        if (groups.size() == 1) { // exactly one group means flat table
            ItemGroup firstGroup = groups.get(0);
            if (idx < 0 || idx >= firstGroup.size()) {
                return null;
            }
            return firstGroup.get(idx);
        }
        // flat index over the grouped data
        int total = 0;
        for (ItemGroup g : groups) {
            if (idx == total) {
                return g.getGroupName();
            }
            total++;
            // A negative idx never matches a title here and makes idx - total negative, so the
            // list lookup throws.
            if (idx - total < g.size()) {
                return g.get(idx - total);
            }
            total += g.size();
        }
        return null;
    }

    /**
     * Sets the items, grouped by their kind, and repaints the table
     * 
     * @param newItems the items to show
     */
    public void setItems(List<? extends VO> newItems) {
        groupItems(newItems);
        // tell the table to repaint itself
        ((ColumnSourceModel)table.getModel()).fireTableDataChanged();
    }

    /**
     * Sets the items and repaints the table
     * 
     * @param newItems the items to show
     * @param groupItems determines, whether the provided items should be grouped or are already grouped
     */
    public void setItemsGrouped(List<? extends VO> newItems, boolean groupItems) {
        if (groupItems) {
            groupItems(newItems);
        }
        else {
            groups.clear();
            // no data, no groups
            if (newItems != null && newItems.size() != 0) {
                // Ungrouped items go into one group with an empty name; with a single group the
                // name is never shown.
                ItemGroup singleGroup = new ItemGroup("");
                singleGroup.addAll(newItems);
                groups.add(singleGroup);
            }
        }
        // tell the table to repaint itself
        ((ColumnSourceModel)table.getModel()).fireTableDataChanged();
    }

    private void groupItems(List<? extends VO> newItems) {
        groups.clear();

        if (newItems == null || newItems.size() == 0) {
            return;
        }

        // This local named groups shadows the field, so the field is always reached through
        // this.groups below.
        ItemGroup groups = new ItemGroup(messages.getMsg("Groups.groups"));
        ItemGroup sums = new ItemGroup(messages.getMsg("Sums.Sums"));
        ItemGroup builtIns = new ItemGroup(messages.getMsg("Column.predefined"));

        // A TreeMap keeps the table-name groups in sorted name order.
        SortedMap<String, ItemGroup> fieldGroups = new TreeMap<String, ItemGroup>();

        for (VO item : newItems) {
            if (item instanceof FieldVO) {
                FieldVO t = (FieldVO)item;
                String tabName = t.getTableSourceName();
                if (tabName == null) {
                    // group new built-in fields differently than original database tables
                    builtIns.add(item);
                }
                else {
                    ItemGroup tabGroup = fieldGroups.get(tabName);
                    if (tabGroup == null) {
                        tabGroup = new ItemGroup(tabName);
                        fieldGroups.put(tabName, tabGroup);
                    }
                    tabGroup.add(t);
                }
            }
            else if ((Object)item instanceof SumVO) {
                sums.add(item);
            }
            else if ((Object)item instanceof GroupVO) {
                groups.add(item);
            }
            else if (item instanceof MailingLabelVO) {
                builtIns.add(item);
            }
            else if (item instanceof BoundVO) {
                builtIns.add(item);
            }
        }

        // The order of the final groups is built-ins, then table groups by name, then group items,
        // then sums; empty groups are left out.
        if (builtIns.size() > 0) {
            this.groups.add(builtIns);
        }

        // groups sorted alphabetically by table name
        if (fieldGroups.size() > 0) {
            this.groups.addAll(fieldGroups.values());
        }

        if (groups.size() > 0) {
            this.groups.add(groups);
        }

        if (sums.size() > 0) {
            this.groups.add(sums);
        }
    }

    public void addTarget(ColumnSourceTarget target) {
        targets.add(target);
        // make sensible default sizes
        ColumnSourceModel tModel = (ColumnSourceModel)table.getModel();
        // The structure change is fired before setting widths so the new button column exists in
        // the column model.
        tModel.fireTableStructureChanged();
        // button columns get a fixed width, the first column is sized automatically
        for (int idx = 1; idx < tModel.getColumnCount(); ++idx) {
            table.getColumnModel().getColumn(idx).setWidth(new Extent(20));
        }
    }

    /**
     * Repaints the table
     */
    public void refresh() {
        ((ColumnSourceModel)table.getModel()).fireTableDataChanged();
    }

}
