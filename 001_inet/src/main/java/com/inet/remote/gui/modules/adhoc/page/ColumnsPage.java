/*
 * Lets the user build an ad hoc report's column list and sort list by dragging fields from a
 * source pane into two tables. Both table models, the drop targets and the cell renderers read and
 * change one shared ColumnVO in place. select replaces that object and getVO hands it back. Each
 * add, remove and move in the columns list is mirrored into a RulerPanel layout editor. The page
 * listens to that editor and swaps the columns panel hint when the ruler stops or starts fitting.
 * load fills the field source and select sets the current columns, so both are expected after
 * construction.
 */
package com.inet.remote.gui.modules.adhoc.page;

import com.inet.adhoc.base.model.ColumnVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.FormattedFieldVO;
import com.inet.adhoc.base.model.GroupVO;
import com.inet.adhoc.base.model.SortVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializableBoolean;
import com.inet.remote.gui.echo2.PreventSelectionSplitPane;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.style.AdHocStyles;
import com.inet.remote.gui.modules.adhoc.AdHocResources;
import com.inet.remote.gui.modules.adhoc.AdhocPanel;
import com.inet.remote.gui.modules.adhoc.components.ActionTableModel;
import com.inet.remote.gui.modules.adhoc.components.ColumnSourcePane;
import com.inet.remote.gui.modules.adhoc.components.RemovableTable;
import com.inet.remote.gui.modules.adhoc.components.RowMoveTableModel;
import com.inet.remote.gui.modules.adhoc.components.TableWrapper;

import echopointng.MenuItem;

import java.util.ArrayList;
import java.util.List;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.SelectField;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.list.DefaultListModel;
import nextapp.echo2.app.table.TableCellRenderer;

/**
 * Controls the Order of Columns and the sorting of them.
 */
public class ColumnsPage extends AdHocPage implements RulerPanel.RulerListener
{
    /**
     * Source of draggable fields. load fills it, and addDropAction registers each table wrapper on
     * it as a drop target.
     */
    private ColumnSourcePane fieldList;

    private RemovableTable columnsTable;

    private RemovableTable sortTable;

    private Msg messages;

    /**
     * Current columns object, shared by both table models, the renderers and the drop targets. It
     * starts as a fresh object so the models can count rows before select is first called.
     */
    private ColumnVO columnVO = new ColumnVO();

    private final AdhocPanel adHocContext;

    /**
     * Ruler editor kept in step with the columns list. It is shown only while layoutContainer
     * holds it.
     */
    private RulerPanel layoutEditor;

    /**
     * Holds either the ruler editor or nothing; select adds or removes it depending on whether the
     * layout is active.
     */
    private ContentPane layoutContainer = new ContentPane();

    /**
     * Split whose separator select moves to 50 when the ruler is shown and to 0 when it is hidden.
     */
    private SplitPane mainSplit;

    /**
     * Kept as a field because select enables or disables it and onRulerChanged changes its hint.
     */
    private TableWrapper columnsPanel;

    /**
     * Whether the ruler fitted at the last onRulerChanged call. The hint is only changed on a
     * transition; starting at true means the first non-fitting call shows the error.
     */
    private boolean rulerValid = true;

    /**
     * @param resources the {@link Msg}
     * @param adHocContext the ad hoc context.
     */
    public ColumnsPage( Msg resources, AdhocPanel adHocContext )
    {
        super( PageType.Column );
        this.messages = resources;
        this.adHocContext = adHocContext;
        // The editor must exist before buildLayout, which places it, registers this page as its
        // listener and is referenced by the models and drop targets.
        layoutEditor = new RulerPanel( resources );
        buildLayout();

    }

    /*
     * Builds the layout for the page.
     */
    private void buildLayout()
    {
        // Left pane is the field source at 250; the right pane is a second split holding the
        // columns table and the sort table.
        SplitPane baseSplit = new PreventSelectionSplitPane();
        baseSplit.setOrientation( SplitPane.ORIENTATION_HORIZONTAL_LEFT_RIGHT );
        fieldList = new ColumnSourcePane( "Columns.data", "Columns.dragColumn", messages, false );
        baseSplit.setSeparatorPosition( new Extent( 250 ) );
        baseSplit.setResizable( true );
        baseSplit.setStyleName( AdHocStyles.splitDefault.getName() );
        baseSplit.add( fieldList );

        SplitPane rightSplit = new PreventSelectionSplitPane();
        rightSplit.setOrientation( SplitPane.ORIENTATION_HORIZONTAL_LEFT_RIGHT );

        rightSplit.setSeparatorPosition( new Extent( 450 ) );
        rightSplit.setResizable( true );
        rightSplit.setStyleName( AdHocStyles.splitDefault.getName() );
        baseSplit.add( rightSplit );

        // Both models read the shared columnVO through the field at call time, so replacing it in
        // select needs no new models.
        columnsTable = new RemovableTable( createColumnsModel(), messages );

        sortTable = new RemovableTable( createSortModel(), messages );

        columnsTable.setInsets( new Insets( 2, 0, 0, 0 ) );
        sortTable.setInsets( new Insets( 2, 0, 0, 0 ) );

        // Column 2 is the remove column in both models, per getRemoveColumn; column 0 keeps its
        // default width.
        columnsTable.getColumnModel().getColumn( 1 ).setWidth( new Extent( 180 ) );
        columnsTable.getColumnModel().getColumn( 2 ).setWidth( new Extent( 20 ) );
        sortTable.getColumnModel().getColumn( 1 ).setWidth( new Extent( 20 ) );
        sortTable.getColumnModel().getColumn( 2 ).setWidth( new Extent( 20 ) );


        sortTable.setRenderId( "tableSorting" );
        columnsTable.setRenderId( "tableColumns" );

        // Every cell of a row receives the same FormattedFieldVO, because getValueAt ignores the
        // column. Column 0 shows name and icon, column 1 a format chooser only when the value type
        // allows more than one format, and anything else an empty label.
        columnsTable.setDefaultRenderer( Object.class, new TableCellRenderer()
        {

            @Override
            public Component getTableCellRendererComponent( Table table, Object value, int column, int row )
            {
                // The cast relies on the columns model returning FormattedFieldVO entries.
                final FormattedFieldVO formattedField = (FormattedFieldVO)value;

                if( column == 0 )
                {
                    FieldVO f = formattedField.getField();
                    // The display name depends on the controller's data view mode.
                    Label l = new Label( f.getDisplayName( getController().isDataViewMode() ),
                                         ColumnSourcePane.iconFor( f ) );
                    l.setStyleName( "plain" ); //$NON-NLS-1$
                    return l;
                }
                else if( column == 1 )
                {
                    FieldVO field = formattedField.getField();
                    int valueType = field.getValueType();
                    if( FormattedFieldVO.allowMulitpleFormat( valueType ) )
                    {
                        int format = formattedField.getFormat();
                        int[] allowedFormats = FormattedFieldVO.getAllowedFormats( valueType );
                        // Writes the chosen format into the row's FormattedFieldVO captured by
                        // this renderer call.
                        ActionListener actionListener = new ActionListener()
                        {

                            /**
                             * {@inheritDoc}
                             */
                            @Override
                            public void actionPerformed( ActionEvent e )
                            {
                                FormatChooser list = (FormatChooser)e.getSource();
                                formattedField.setFormat( list.getSelectedFormat() );
                                // Firing a data change makes the table re-render its cells, so new
                                // choosers show the stored format.
                                columnsTable.getTableModel().fireTableDataChanged();
                            }
                        };
                        FormatChooser list = new FormatChooser( actionListener, format, valueType, allowedFormats );
                        return list;
                    }

                }
                Label label = new Label( "" ); //$NON-NLS-1$
                return label;
            }


        } );
        // Sort cells get the row's SortVO. Column 1 shows a SortMenu initialised with the current
        // sort order.
        sortTable.setDefaultRenderer( Object.class, new TableCellRenderer()
        {

            @Override
            public Component getTableCellRendererComponent( Table table, Object value, int column, int row )
            {
                final SortVO sortField = (SortVO)value;

                if( column == 0 )
                {
                    FieldVO f = sortField.getField();
                    Label l = new Label( f.getDisplayName( getController().isDataViewMode() ),
                                         ColumnSourcePane.iconFor( f ) );
                    l.setStyleName( "plain" ); //$NON-NLS-1$
                    return l;
                }
                else if( column == 1 )
                {
                    ActionListener actionListener = new ActionListener()
                    {

                        @Override
                        public void actionPerformed( ActionEvent e )
                        {
                            MenuItem source = (MenuItem)e.getSource();
                            // The menu item carries its SortOrder under "KEY_VALUE"; the casts
                            // below assume that type.
                            Object key = source.getAttribute( "KEY_VALUE" );
                            SortMenu menu = (SortMenu)source.getRootMenu();
                            // Both the model and the shown menu are updated, so no table refresh
                            // is fired here.
                            sortField.setSortOrder( (GroupVO.SortOrder)key );
                            menu.setSortOrder( (GroupVO.SortOrder)key );
                        }
                    };
                    GroupVO.SortOrder sortOrder = sortField.getSortOrder();
                    SortMenu menu = new SortMenu( actionListener, sortOrder, false, messages );
                    return menu;
                }
                Label label = new Label( "" ); //$NON-NLS-1$
                return label;
            }


        } );

        // The "Columns.dropData" hint given here is the same text onRulerChanged restores once the
        // ruler fits again.
        columnsPanel = TableWrapper.create( columnsTable, messages.getMsg( "Columns.columns" ), //$NON-NLS-1$
                                            messages.getMsg( "Columns.dropData" ), //$NON-NLS-1$
                                            columnsTable.createSortButtons() );
        TableWrapper sortPanel = TableWrapper.create( sortTable, messages.getMsg( "Columns.sorting" ), //$NON-NLS-1$
                                                      messages.getMsg( "Columns.dropData" ), //$NON-NLS-1$
                                                      sortTable.createSortButtons() );

        rightSplit.add( columnsPanel );
        rightSplit.add( sortPanel );

        // Each wrapper becomes a drop target on the field list, with its own icon and shortcut
        // tooltip key.
        addDropAction( AdHocResources.getImage( "t_visuallinking_16.gif" ), columnsPanel, "shortcut.addColumn", columnsTable );
        addDropAction( SortMenu.sortIcon, sortPanel, "shortcut.addSort", sortTable );

        // A separator position of 50 leaves room for the ruler pane; select sets it to 0 when the
        // layout is hidden.
        mainSplit = new SplitPane( SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP, new Extent( 50 ) );
        layoutContainer.add( layoutEditor );
        mainSplit.add( layoutContainer );
        mainSplit.add( baseSplit );

        // Registers this page so that ruler changes reach onRulerChanged.
        layoutEditor.addListener( this );

        add( mainSplit );
        setRenderId( "columnPage" );
    }

    /*
     * Adds a drop action for the specified table.
     */
    private void addDropAction( final ImageReference icon, final Component component, final String tooltip,
                                final RemovableTable table )
    {
        // One target per table; accept tells the tables apart by identity against the page's
        // fields.
        ColumnSourcePane.ColumnSourceTarget fst = new ColumnSourcePane.ColumnSourceTarget()
        {

            @Override
            public ImageReference getTargetIcon()
            {
                return icon;
            }

            @Override
            public Component getTargetComponent()
            {
                return component;
            }

            @Override
            public String getTargetTooltip()
            {
                return tooltip;
            }

            @Override
            public void accept( VO vo )
            {
                // Anything dropped that is not a FieldVO is ignored.
                if( vo instanceof FieldVO )
                {
                    FieldVO fvo = (FieldVO)vo;
                    if( table == columnsTable )
                    {
                        // A new column starts with format -1. The same field can be added several
                        // times here, unlike the sort list.
                        columnVO.getColumns().add( new FormattedFieldVO( fvo, -1 ) );
                        table.getTableModel().fireTableDataChanged();
                        // The ruler gets a new entry labelled with the display name for data view
                        // mode true, keeping it in step with the appended column.
                        layoutEditor.addColumn( fvo.getDisplayName( true ) );
                    }
                    else if( table == sortTable )
                    {
                        // Fields are compared with equals, so dropping a field that is already
                        // sorted returns without any change or refresh.
                        List<SortVO> sortFields = columnVO.getSortFields();
                        for( SortVO select : sortFields )
                        {
                            if( select.getField().equals( fvo ) )
                            {
                                return;
                            }
                        }
                        sortFields.add( new SortVO( fvo ) );
                        table.getTableModel().fireTableDataChanged();
                    }

                }
            }
        };
        fieldList.addTarget( fst );
    }


    /*
     * Creates the columns model.
     */
    private ActionTableModel createColumnsModel()
    {
        // Columns model: three columns, with column 2 as remove column, over columnVO's column
        // list. Every cell of a row returns that row's FormattedFieldVO.
        ActionTableModel actionTableModel = new RowMoveTableModel()
        {

            @Override
            public int getColumnCount()
            {
                return 3;
            }

            @Override
            public int getRemoveColumn()
            {
                return 2;
            }

            @Override
            public int getRowCount()
            {
                return columnVO.getColumns().size();
            }

            @Override
            public Object getValueAt( int column, int row )
            {
                return columnVO.getColumns().get( row );
            }

            @Override
            public void removeRow( int row )
            {
                // The bounds check guards the list; a valid removal fires a refresh.
                if( row >= 0 && row < getRowCount() )
                {
                    columnVO.getColumns().remove( row );
                    fireTableDataChanged();
                }
                // Keeps the ruler's column entries in step with the list.
                layoutEditor.removeColumn( row );
            }

            @Override
            public int shiftIndex( int index, boolean moveUp )
            {
                // moveRow returns the row's new index. When it differs, the ruler swaps the same
                // two positions; for index 3 with moveUp true, entries 3 and 2 are swapped.
                int moveRow = moveRow( index, moveUp, columnVO.getColumns() );
                if( moveRow != index )
                {
                    layoutEditor.swapColumns( index, index + ( moveUp ? -1 : 1 ) );
                }
                return moveRow;
            }
        };
        return actionTableModel;
    }


    /*
     * Creates the sort model.
     */
    private ActionTableModel createSortModel()
    {
        // Sort model: the same shape as the columns model but over the sort fields, with no ruler
        // updates.
        ActionTableModel actionTableModel = new RowMoveTableModel()
        {

            @Override
            public int getColumnCount()
            {
                return 3;
            }

            @Override
            public int getRemoveColumn()
            {
                return 2;
            }

            @Override
            public int getRowCount()
            {
                return columnVO.getSortFields().size();
            }

            @Override
            public Object getValueAt( int column, int row )
            {
                return columnVO.getSortFields().get( row );
            }

            @Override
            public void removeRow( int row )
            {
                if( row >= 0 && row < getRowCount() )
                {
                    columnVO.getSortFields().remove( row );
                    fireTableDataChanged();
                }
            }

            @Override
            public int shiftIndex( int index, boolean moveUp )
            {
                return moveRow( index, moveUp, columnVO.getSortFields() );
            }
        };
        return actionTableModel;
    }

    /*
     * Loads the available fields.
     */
    @Override
    public void load( VO vo )
    {
        // A null VOList or a null inner list leaves the field source empty.
        VOList vol = (VOList)vo;
        ArrayList<FieldVO> fieldVOs = new ArrayList<FieldVO>();
        if( vol != null && vol.getVOList() != null )
        {
            fieldVOs.addAll( vol.getVOList() );
        }
        // Fields are grouped only outside data view mode.
        fieldList.setItemsGrouped( fieldVOs, !adHocContext.isDataViewMode() );

        // Only an XMLSerializableBoolean holding true counts as ready; a missing or other value
        // means not ready. A ready report disables the columns table.
        Object object = getProperty( "KEY_READY_REPORT" );
        boolean ready = object instanceof XMLSerializableBoolean ? ( (XMLSerializableBoolean)object ).getValue()
                : false;
        columnsTable.setEnabled( !ready );
    }

    /*
     * Selects the specified vo. 
     */
    @Override
    public void select( VO vo )
    {
        // On null the current object is cleared in place, so the models keep reading the same
        // instance.
        ColumnVO columnVO = (ColumnVO)vo;
        if( columnVO == null )
        {
            this.columnVO.clear();
        }
        else
        {
            // Identity is checked before the assignment, so tables refresh whenever a different
            // object arrives, since rendered cells hold entries of the current one.
            boolean doRefresh = columnVO != this.columnVO;
            this.columnVO = columnVO;
            this.columnVO.setColumnListEnabled( columnVO.isColumnListEnabled() );
            // The ruler is rebuilt from the layout and the current columns only when the object
            // carries a layout.
            if( this.columnVO.getLayoutVO() != null )
            {
                layoutEditor.applyLayout( this.columnVO.getLayoutVO(), this.columnVO.getColumns() );
            }

            if( doRefresh )
            {
                columnsTable.getTableModel().fireTableDataChanged();
                sortTable.getTableModel().fireTableDataChanged();
            }
        }

        // The component count check keeps repeated selects from adding the editor twice or
        // resetting the separator.
        if( this.columnVO.getLayoutVO() != null && this.columnVO.getLayoutVO().isActive() )
        {
            if( layoutContainer.getComponentCount() == 0 )
            {
                layoutContainer.add( layoutEditor );
                mainSplit.setSeparatorPosition( new Extent( 50 ) );
            }
        }
        else
        {

            if( layoutContainer.getComponentCount() > 0 )
            {
                layoutContainer.removeAll();
                mainSplit.setSeparatorPosition( new Extent( 0 ) );
            }
        }

        // Same ready rule as in load, but here the columns panel is toggled as well as the table,
        // and both are re-enabled when not ready.
        Object object = getProperty( "KEY_READY_REPORT" );
        boolean ready = object instanceof XMLSerializableBoolean ? ( (XMLSerializableBoolean)object ).getValue()
                : false;
        if( ready )
        {
            columnsPanel.setEnabled( false );
            columnsTable.setEnabled( false );
        }
        else
        {
            columnsPanel.setEnabled( true );
            columnsTable.setEnabled( true );
        }
    }

    /*
     * Gets the list of selected columns.
     */
    @Override
    public VO getVO()
    {
        // Only a layout that already exists is replaced by the editor's current state; without one
        // the object is returned without a layout.
        if( columnVO.getLayoutVO() != null )
        {
            columnVO.setLayoutVO( layoutEditor.getLayoutVO() );
        }
        return columnVO;
    }

    /**
     * Select box for the format of a column.
     */
    private class FormatChooser extends SelectField
    {

        /**
         * Format key to preselect; compared against allowedFormats in buildItems.
         */
        private int selectedFormat;

        private int valueType;

        private final int[] allowedFormats;

        /**
         * Format keys in list order, one per list model entry. They are needed because skipped
         * formats shift indexes relative to allowedFormats.
         */
        private final List<Integer> shownFormats = new ArrayList<Integer>();

        public FormatChooser( ActionListener actionListener, int selectedFormat, int valueType, int[] allowedFormats )
        {
            super();
            this.valueType = valueType;
            this.selectedFormat = selectedFormat;
            this.allowedFormats = allowedFormats;
            setStyleName( AdHocStyles.defaultSelect.getName() );
            addActionListener( actionListener );
            buildItems();
        }

        /**
         * @return the selected format.
         */
        public int getSelectedFormat()
        {
            // The index is mapped into the formats actually shown by buildItems.
            return shownFormats.get( getSelectedIndex() ).intValue();
        }

        /**
         * Builds the select box.
         */
        private void buildItems()
        {
            setInsets( new Insets( 0 ) );
            // Stays 0, the first shown entry, when the selected format is not among the shown
            // ones.
            int selection = 0;

            for( int i = 0; i < allowedFormats.length; i++ )
            {
                final int key;
                key = allowedFormats[i];

                // skip formats that do not apply to this value type
                if( valueType == 9
                        && ( key == 10 || key == 11 || key == 12 ) )
                {
                    continue;
                }
                if( valueType == 10
                        && ( key == 13 || key == 14 || key == 15 ) )
                {
                    continue;
                }
                ( (DefaultListModel)getModel() ).add( messages.getMsg( FormattedFieldVO.getI18nKey( key, valueType ) ) );
                shownFormats.add( Integer.valueOf( key ) );

                if( key == selectedFormat )
                {
                    // This is the index in the list model, which skips the formats above.
                    selection = shownFormats.size() - 1;
                }
            }

            setSelectedIndex( selection );
        }

    }



    /**
     * {@inheritDoc}
     */
    @Override
    public void onRulerChanged()
    {
        // The hint changes only on a transition. fitting true after a failure restores the drop
        // hint; fitting false after success shows the ruler error with the flag true. Repeated
        // calls in the same state leave it unchanged.
        boolean fitting = layoutEditor.isFitting();
        
        if(fitting && !rulerValid)
        {
            columnsPanel.setHint( messages.getMsg( "Columns.dropData" ), false );
        }
        if(!fitting && rulerValid)
        {
            columnsPanel.setHint( messages.getMsg( "Columns.rulerError" ), true );
        }
        rulerValid = fitting;
    }
}
