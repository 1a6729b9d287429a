/*
 * Provides the ad hoc page on which the user defines report groups: available fields from the left
 * column pane become rows of the groups table on the right, and each row offers a time-period menu
 * (for date/time fields) and a sort-order menu. load() receives the available fields and the
 * ready-report flag, and select() receives the group list that getVO() later hands back. The list
 * is the same instance and is edited in place. In ready-report mode the column pane is replaced by
 * a hint pane, rows cannot be removed, and each row gets a drop-down for changing its field. The
 * field changes come back through actionPerformed.
 */
package com.inet.remote.gui.modules.adhoc.page;

import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.GroupVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializableBoolean;
import com.inet.remote.gui.echo2.PreventSelectionSplitPane;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.AdHocResources;
import com.inet.remote.gui.modules.adhoc.AdhocPanel;
import com.inet.remote.gui.modules.adhoc.components.ActionTableModel;
import com.inet.remote.gui.modules.adhoc.components.ColumnSourcePane;
import com.inet.remote.gui.modules.adhoc.components.RemovableTable;
import com.inet.remote.gui.modules.adhoc.components.RowMoveTableModel;
import com.inet.remote.gui.modules.adhoc.components.TableWrapper;
import com.inet.remote.gui.style.AdHocStyles;

import echopointng.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.ResourceImageReference;
import nextapp.echo2.app.SelectField;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.layout.GridLayoutData;
import nextapp.echo2.app.list.DefaultListModel;
import nextapp.echo2.app.table.TableCellRenderer;

public class GroupPage extends AdHocPage implements ActionListener
{
    /**
     * Icon shown on the drop target that the column pane registers for this page.
     */
    private static final ResourceImageReference visualLinkingIcon = AdHocResources.getImage( "t_visuallinking_16.gif" );

    /**
     * ComboBox model for the field of a group
     */
    private class FieldListModel extends DefaultListModel
    {

        /**
         * Whether display names use the data view form; refresh() clears it if the fields come
         * from more than one table source.
         */
        private boolean dataViewMode = true;

        /**
         * True only when customField is set and does not equal any available field; getField,
         * indexOf and size shift by one while it holds.
         */
        private boolean hasCustomEntry = false;

        private final FieldVO customField;

        /**
         * Create a field list model without additional custom entry
         */
        public FieldListModel()
        {
            this.customField = null;
        }

        /**
         * Create a custom field list model
         * 
         * @param customField field that will be added at the begin of the list. If
         *            that field is part of the available field then it will not
         *            added again. The {@link #refresh()} method must be called to
         *            update the list.
         */
        public FieldListModel( FieldVO customField )
        {
            this.customField = customField;
        }

        /**
         * Update the list to the current data. The data view display names are
         * only used if all available fields have the same table source.
         */
        public void refresh()
        {
            dataViewMode = getController().isDataViewMode();
            // The extra entry is assumed first and cancelled below if the custom field turns out
            // to be one of the available fields.
            hasCustomEntry = customField != null;
            if( sourceFields.getVOList().size() > 0 )
            {
                String lastTableName = null;
                for( FieldVO field : sourceFields.getVOList() )
                {
                    if( field.equals( customField ) )
                    {
                        hasCustomEntry = false;
                    }
                    // Any change of table source between two neighbouring fields switches data
                    // view names off. With sources A, A, B the third field differs from A, so
                    // dataViewMode becomes false and stays false.
                    if( lastTableName != null && !lastTableName.equals( field.getTableSourceName() ) )
                    {
                        dataViewMode &= false;
                    }
                    lastTableName = field.getTableSourceName();
                }
            }
        }

        @Override
        public Object get( int i )
        {
            return getField( i ).getDisplayName( dataViewMode );
        }

        /**
         * Return the field for the given position.
         * 
         * @param i the position of the field in this list.
         * @return the corresponding field
         */
        public FieldVO getField( int i )
        {
            if( hasCustomEntry )
            {
                if( i == 0 )
                {
                    return customField;
                }
                i--;
            }
            return sourceFields.getVOList().get( i );
        }

        /**
         * @see java.util.List#indexOf(java.lang.Object)
         */
        public int indexOf( FieldVO field )
        {
            if( hasCustomEntry && field.equals( customField ) )
            {
                return 0;
            }
            for( int i = 0; i < sourceFields.getVOList().size(); i++ )
            {
                if( field.equals( sourceFields.getVOList().get( i ) ) )
                {
                    return i + ( hasCustomEntry ? 1 : 0 );
                }
            }
            return 0;
        }

        @Override
        public int size()
        {
            // Guards against a null inner list, but sourceFields itself must already be set by
            // load().
            return ( sourceFields.getVOList() != null ? sourceFields.getVOList().size() : 0 ) + ( hasCustomEntry ? 1 : 0 );
        }
    }

    private RemovableTable groupsTable;

    private ColumnSourcePane columnSelector;

    /**
     * Set from the KEY_READY_REPORT property in load(); it shifts the meaning of every table
     * column, as described at the cell renderer.
     */
    private boolean readyReportMode;

    private final Msg messages;

    private Label restrictedLabel;

    /**
     * The list that the table shows and edits directly; getVO() returns this same object.
     */
    private VOList<GroupVO> groups = new VOList<GroupVO>( new ArrayList<GroupVO>() );

    private VOList<FieldVO> sourceFields;

    /**
     * Field of each group as it was when select() ran. The drop-down model is picked from this
     * stored field, not from a field chosen later. Groups added by drag and drop have no entry
     * here and get a model without a custom entry.
     */
    private Map<GroupVO, FieldVO> fieldByGroup = new HashMap<GroupVO, FieldVO>();

    /**
     * Shared drop-down model for groups whose field is one of the available fields; load()
     * refreshes it.
     */
    private FieldListModel defaultFieldModel = new FieldListModel();

    /**
     * Drop-down of each row, keyed by row index and filled while cells render. actionPerformed
     * looks up the changed drop-down here by the row in its action command.
     */
    private Map<Integer, SelectField> fieldSelectors = new HashMap<Integer, SelectField>();

    private final AdhocPanel context;

    private PreventSelectionSplitPane splitPane;

    private Component restrictedPane;

    /**
     * Builds a split pane with the column pane on the left and the wrapped groups table on the
     * right. It also creates the hint pane that load() swaps in for ready-report mode and
     * registers the table as a drop target of the column pane.
     */
    public GroupPage( Msg messages, AdhocPanel context )
    {
        super( PageType.Groups );
        this.messages = messages;
        this.context = context;
        splitPane = new PreventSelectionSplitPane();
        splitPane.setStyleName( AdHocStyles.splitDefault.getName() );
        splitPane.setResizable( true );
        splitPane.setSeparatorPosition( new Extent( 200 ) );

        columnSelector = new ColumnSourcePane( "Columns.data", "Columns.dragColumn", messages, false );
        splitPane.add( columnSelector );

        // show same style as the column selection if in ready report mode
        restrictedPane = createRestrictedPane();

        // groups table
        groupsTable = new RemovableTable( createGroupTableModel(), messages );
        groupsTable.setDefaultRenderer( Object.class, new TableCellRenderer()
        {

            /**
             * @see nextapp.echo2.app.table.TableCellRenderer#getTableCellRendererComponent(nextapp.echo2.app.Table,
             *      java.lang.Object, int, int)
             */
            @Override
            public Component getTableCellRendererComponent( Table table, Object value, int column, int row )
            {
                // In normal mode the columns are field, time period menu, sort menu and remove
                // (3). In ready-report mode they are icon, field drop-down, time period menu and
                // sort menu, so both menus move one column to the right.
                boolean isGroupColumn = column == ( readyReportMode ? 2 : 1 );
                boolean isSortColumn = column == 1 + ( readyReportMode ? 2 : 1 );
                if( column == 0 )
                {
                    FieldVO field = (FieldVO)value;
                    Label fieldLabel;
                    if( readyReportMode )
                    {
                        // Ready-report mode shows only the field icon here, because column 1 holds
                        // the field drop-down with the name.
                        fieldLabel = new Label( ColumnSourcePane.iconFor( field ) );
                    }
                    else
                    {
                        fieldLabel = new Label( field.getDisplayName( getController().isDataViewMode() ), ColumnSourcePane.iconFor( field ) );
                    }
                    fieldLabel.setStyleName( "plain" );
                    return fieldLabel;
                }

                else if( readyReportMode && column == 1 )
                {
                    GroupVO group = getGroup( row );
                    FieldListModel fieldModel = getFieldModel( fieldByGroup.get( group ) );
                    SelectField fieldEditor = new SelectField( fieldModel );
                    // The row number travels as the action command so actionPerformed can find the
                    // group and this drop-down again.
                    fieldEditor.setActionCommand( Integer.toString( row ) );
                    fieldEditor.addActionListener( GroupPage.this );
                    fieldEditor.setSelectedIndex( fieldModel.indexOf( group.getField() ) );

                    fieldSelectors.put( row, fieldEditor );
                    return fieldEditor;
                }
                else if( isGroupColumn || isSortColumn )
                {
                    final GroupVO group = getGroup( row );
                    // The time period menu only applies to date/time fields; other fields get an
                    // empty placeholder icon in that column.
                    if( isGroupColumn && !group.containsDateTimeField() )
                    {
                        return new Label( SortMenu.emptyIcon );
                    }
                    else if( group != null )
                    {
                        // Writes the picked menu value into the group and mirrors it in the menu's
                        // label. The value's type tells which setting it is: sort order, time
                        // period or interval type.
                        ActionListener l = new ActionListener()
                        {
                            @Override
                            public void actionPerformed( ActionEvent e )
                            {
                                MenuItem item = (MenuItem)e.getSource();
                                Object v = item.getAttribute( "KEY_VALUE" );

                                SortMenu menu = (SortMenu)item.getRootMenu();

                                if( v instanceof GroupVO.SortOrder )
                                {
                                    group.setSortOrder( (GroupVO.SortOrder)v );
                                    menu.setSortOrder( (GroupVO.SortOrder)v );
                                }
                                else if( v instanceof GroupVO.TimePeriod )
                                {
                                    group.setGroupingByTimePeriod( (GroupVO.TimePeriod)v );
                                    menu.setTimePeriod( (GroupVO.TimePeriod)v );
                                }
                                else if( v instanceof GroupVO.IntervalType )
                                {
                                    group.setIntervalType( (GroupVO.IntervalType)v );
                                    menu.setIntervalType( (GroupVO.IntervalType)v );
                                }
                            }
                        };

                        int type = group.getField().getValueType();
                        // The group column builds a menu from the group's time period and interval
                        // type, with the field's value type. The sort column builds a menu from
                        // the sort order alone.
                        SortMenu menu =
                                        isGroupColumn ? new SortMenu( l, group.getGroupingByTimePeriod(), group.getIntervalType(),
                                                                      messages, type, "Row" + row ) : new SortMenu( l, group.getSortOrder(),
                                                                                                                    true, messages );
                        menu.setClickToOpen( true );
                        menu.setKeepAlive( false );
                        // Menus follow the table's enabled state so a disabled page cannot change
                        // groups.
                        menu.setEnabled( groupsTable.isEnabled() );
                        return menu;
                    }
                }
                return new Label( "" );
            }
        } );

        // Initial widths match normal mode; load() sets them again for whichever mode applies.
        groupsTable.getColumnModel().getColumn( 0 ).setWidth( new Extent( 300 ) );
        groupsTable.getColumnModel().getColumn( 1 ).setWidth( new Extent( 20 ) );
        groupsTable.getColumnModel().getColumn( 2 ).setWidth( new Extent( 20 ) );
        GridLayoutData layoutData = new GridLayoutData();
        layoutData.setAlignment( new Alignment( Alignment.LEFT, Alignment.TOP ) );
        groupsTable.setLayoutData( layoutData );
        groupsTable.setRenderId( "GroupsTable" );
        TableWrapper tableWrapper =
                        TableWrapper.create( groupsTable, messages.getMsg( "Groups.groups" ), null, groupsTable.createSortButtons() );
        splitPane.add( tableWrapper );

        add( splitPane );

        ColumnSourcePane.ColumnSourceTarget target = new ColumnSourcePane.ColumnSourceTarget()
        {

            @Override
            public void accept( VO src )
            {
                if( src instanceof FieldVO )
                {
                    groups.getVOList().add( new GroupVO( (FieldVO)src ) );
                    groupsTable.getTableModel().fireTableDataChanged();
                }
            }

            @Override
            public String getTargetTooltip()
            {
                return "shortcut.addGroup";
            }

            @Override
            public Component getTargetComponent()
            {
                // The target component is the wrapper, cast to ContentPane, so drops onto the
                // whole table area count.
                return (ContentPane)tableWrapper;
            }

            @Override
            public ImageReference getTargetIcon()
            {
                return visualLinkingIcon;
            }
        };
        columnSelector.addTarget( target );
    }

    /**
     * Creates the table model. It reads rows straight from groups, so any change to that list
     * shows after a table change event.
     */
    private ActionTableModel createGroupTableModel()
    {
        return new RowMoveTableModel()
        {

            @Override
            public int getColumnCount()
            {
                // Column count stays five in both modes; the renderer decides what each column
                // shows.
                return 5;
            }

            @Override
            public int getRemoveColumn()
            {
                // -1 turns off the remove column in ready-report mode.
                return readyReportMode ? -1 : 3;
            }

            @Override
            public int getRowCount()
            {
                return groups.getSize();
            }

            @Override
            public Object getValueAt( int column, int row )
            {
                // Only column 0 carries a value (the group's field); the other columns are drawn
                // by the renderer from the row's group.
                if( column == 0 )
                {
                    GroupVO groupVO = getGroup( row );
                    return groupVO == null ? null : groupVO.getField();
                }
                return super.getValueAt( column, row );
            }

            /**
             * @see com.inet.remote.gui.modules.adhoc.components.ActionTableModel#removeRow(int)
             */
            @Override
            public void removeRow( int row )
            {
                // Out-of-range rows are ignored instead of throwing.
                if( row >= 0 && row < getRowCount() )
                {
                    groups.getVOList().remove( row );
                    fireTableDataChanged();
                }
            }

            /**
             * @see com.inet.remote.gui.modules.adhoc.components.ActionTableModel#shiftIndex(int, boolean)
             */
            @Override
            public int shiftIndex( int row, boolean isUp )
            {
                // Moves the group inside the live list, so the new order is what getVO() returns.
                return moveRow( row, isUp, groups.getVOList() );
            }

        };
    }

    /**
     * Returns null for any row outside the list, so callers handle stale row indexes without an
     * exception.
     */
    private GroupVO getGroup( int row )
    {
        if( row < 0 || row >= groups.getSize() )
        {
            return null;
        }
        return groups.getVOList().get( row );
    }

    @Override
    public void load( VO vo )
    {
        // The VO passed to load is the list of fields that can be grouped; it becomes the source
        // for the column pane and for every drop-down model.
        sourceFields = (VOList<FieldVO>)vo;
        columnSelector.setItemsGrouped( sourceFields.getVOList(), !context.isDataViewMode() );
        Object readyReport = getProperty( "KEY_READY_REPORT" );
        // Only an XMLSerializableBoolean holding true turns on ready-report mode; a missing
        // property or any other type means normal mode.
        readyReportMode = readyReport instanceof XMLSerializableBoolean && ( (XMLSerializableBoolean)readyReport ).getValue();
        // Old drop-downs belong to the previous layout; the renderer adds new ones as rows draw
        // again.
        fieldSelectors.clear();

        if( readyReportMode )
        {
            groupsTable.getColumnModel().getColumn( 0 ).setWidth( new Extent( 20 ) );
            groupsTable.getColumnModel().getColumn( 1 ).setWidth( new Extent( 300 ) );
            groupsTable.getColumnModel().getColumn( 2 ).setWidth( new Extent( 20 ) );
            // The left pane is swapped only when the wrong one is showing, so calling load twice
            // in the same mode does not remove and re-add it.
            if( splitPane.getComponent( 0 ) != restrictedPane )
            {
                splitPane.remove( 0 );
                splitPane.add( restrictedPane, 0 );
            }
        }
        else
        {
            groupsTable.getColumnModel().getColumn( 0 ).setWidth( new Extent( 300 ) );
            groupsTable.getColumnModel().getColumn( 1 ).setWidth( new Extent( 20 ) );
            groupsTable.getColumnModel().getColumn( 2 ).setWidth( new Extent( 20 ) );
            if( splitPane.getComponent( 0 ) != columnSelector )
            {
                splitPane.remove( 0 );
                splitPane.add( columnSelector, 0 );
            }
        }
        // Runs last because it reads the sourceFields and data view mode set above.
        defaultFieldModel.refresh();
    }

    @Override
    public VO getVO()
    {
        return groups;
    }

    @Override
    public void select( VO vo )
    {
        // A null VO or null inner list is replaced by an empty list, so the table model can always
        // read groups.getVOList().
        groups = (VOList<GroupVO>)vo;
        fieldByGroup.clear();
        if( groups == null )
        {
            groups = new VOList<GroupVO>();
        }
        if( groups.getVOList() == null )
        {
            groups.setVOList( new ArrayList<GroupVO>() );
        }
        for( GroupVO g : groups.getVOList() )
        {
            // Stores each group's field at selection time; see fieldByGroup.
            fieldByGroup.put( g, g.getField() );
        }
        groupsTable.getTableModel().fireTableDataChanged();
    }

    /**
     * Create a grid with a message that this components is a replacement for a
     * normal table.
     * 
     * @return the grid with the message.
     */
    private Component createRestrictedPane()
    {
        Grid grid = new Grid( 1 );
        grid.setHeight( new Extent( 99, Extent.PERCENT ) );
        restrictedLabel = new Label( messages.getMsg( "Groups.Columns.Restricted" ) );
        restrictedLabel.setStyleName( AdHocStyles.labelHint.getName() );
        GridLayoutData labelData = new GridLayoutData();
        labelData.setAlignment( new Alignment( Alignment.CENTER, Alignment.CENTER ) );
        restrictedLabel.setLayoutData( labelData );
        grid.add( restrictedLabel );
        return TableWrapper.create( grid, messages.getMsg( "Columns.data" ), null );
    }

    /**
     * Return the data model for the field combo box of a group. If the given
     * field is one of the available fields the shared default model is
     * returned, otherwise a new model is created that includes the given field.
     * 
     * @param currentField the field of the current group.
     * @return the data model for the combo box.
     */
    private FieldListModel getFieldModel( FieldVO currentField )
    {
        // Returns the shared model when the field is one of the available fields, otherwise a
        // fresh model that puts the field in front. A null field, or no available fields, also
        // gives a fresh model; that model has no custom entry.
        if( currentField != null && sourceFields != null && sourceFields.getVOList().size() > 0 )
        {
            for( FieldVO field : sourceFields.getVOList() )
            {
                if( field.equals( currentField ) )
                {
                    return defaultFieldModel;
                }
            }
        }
        FieldListModel listModel = new FieldListModel( currentField );
        listModel.refresh();
        return listModel;
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        int row;
        try
        {
            // Only the row numbers set by the renderer are expected; a non-numeric command is
            // ignored.
            row = Integer.parseInt( e.getActionCommand() );
        }
        catch( NumberFormatException nfe )
        {
            return;
        }
        SelectField fieldSelector = fieldSelectors.get( row );
        groups.getVOList().get( row ).setField( ( (FieldListModel)fieldSelector.getModel() ).getField( fieldSelector.getSelectedIndex() ) );
        groupsTable.getTableModel().fireTableRowsUpdated( row, row );
    }

}
