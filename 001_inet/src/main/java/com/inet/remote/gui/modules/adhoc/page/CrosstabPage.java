/*
 * Builds and runs the crosstab step of the ad hoc editor. A column source pane on the left feeds
 * three tables: column groups, row groups and sums. Each table's model reads and edits the
 * matching list inside the currently selected CrosstabVO held in the crosstab field. load stores
 * the available fields, select binds a crosstab and refreshes all three tables and the option
 * check boxes, and getVO returns a copy with the check-box states written in. Because every model
 * dereferences crosstab, select must run before the tables are rendered or receive values. After
 * each change, the data table background is recoloured to flag a crosstab without sums.
 */
package com.inet.remote.gui.modules.adhoc.page;

import com.inet.adhoc.base.model.CrosstabProperties;
import com.inet.adhoc.base.model.CrosstabVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.GroupVO;
import com.inet.adhoc.base.model.SumVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.PageType;
import com.inet.remote.gui.echo2.MouseOverPreviewLabel;
import com.inet.remote.gui.echo2.PreventSelectionSplitPane;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.AdhocPanel;
import com.inet.remote.gui.modules.adhoc.AdHocResources;
import com.inet.remote.gui.modules.adhoc.components.ActionTableModel;
import com.inet.remote.gui.modules.adhoc.components.ColumnSourcePane;
import com.inet.remote.gui.modules.adhoc.components.ColumnSourcePane.ColumnSourceTarget;
import com.inet.remote.gui.modules.adhoc.components.RemovableTable;
import com.inet.remote.gui.modules.adhoc.components.RowMoveTableModel;
import com.inet.remote.gui.modules.adhoc.components.SumDialog;
import com.inet.remote.gui.modules.adhoc.components.SumOperationFactory;
import com.inet.remote.gui.modules.adhoc.components.VOLabelFactory;
import com.inet.remote.gui.style.AdHocStyles;
import com.inet.remote.gui.style.DefaultStyle;
import com.inet.remote.gui.template.LayoutHelper;

import echopointng.MenuItem;

import java.util.ArrayList;
import java.util.List;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Border;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.CheckBox;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.ResourceImageReference;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.Style;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.WindowPaneEvent;
import nextapp.echo2.app.event.WindowPaneListener;
import nextapp.echo2.app.layout.GridLayoutData;
import nextapp.echo2.app.table.TableCellRenderer;
import nextapp.echo2.app.table.TableModel;

/**
 * This page deals with Crosstabs
 */
public class CrosstabPage extends AdHocPage implements ActionListener {

    /** {@link Msg} object with crosstab translations */
    private final Msg messages;

    /** {@link ColumnSourcePane} offering the columns that can be added to the crosstab */
    private ColumnSourcePane columnsPanel;

    /** A {@link CrosstabTable} containing columns for crosstab */
    private CrosstabTable columnsTable;

    /** Column group header */
    Grid columnsHeader;

    /** {@link CrosstabVO} bearing crosstab definitions */
    CrosstabVO crosstab;

    /** List of available columns */
    private List<VO> voList;

    /** A {@link CrosstabTable} containing rows for crosstab */
    private CrosstabTable rowsTable;

    /** Row group header */
    Grid rowsHeader;

    /** A {@link SumOperationFactory} to create {@link SumVO}s */
    SumOperationFactory sumBuilder;

    /** A {@link CrosstabTable} containg data for crosstab */
    CrosstabTable dataTable;

    /** A Label which shows a small screenshot of the actually possible crosstab */
    private MouseOverPreviewLabel previewLabel = new MouseOverPreviewLabel();

    /** LayoutData for {@link #previewLabel} */
    private GridLayoutData previewLayoutData;

    /** CheckBox for column property {@link CrosstabProperties#SUPPRESS_IF_EMPTY} */
    private CheckBox suppressIfEmptyColumns = new CheckBox();

    /** CheckBox for row property {@link CrosstabProperties#SUPPRESS_IF_EMPTY} */
    private CheckBox suppressIfEmptyRows = new CheckBox();

    /** CheckBox for column property {@link CrosstabProperties#SUPPRESS_TOTALS} */
    private CheckBox suppressGrandTotalColumns = new CheckBox();

    /** CheckBox for row property {@link CrosstabProperties#SUPPRESS_TOTALS} */
    private CheckBox suppressGrandTotalRows = new CheckBox();

    /** CheckBox for column property {@link CrosstabProperties#TOTALS_IN_HEADER} */
    private CheckBox totalsOnTopColumns = new CheckBox();

    /** CheckBox for row property {@link CrosstabProperties#TOTALS_IN_HEADER} */
    private CheckBox totalsOnTopRows = new CheckBox();

    /** {@link ResourceImageReference} for columns grid header icon */
    private static final ResourceImageReference columnsIcon = AdHocResources.getImage("t_cpCategory_16.png");

    /** {@link ResourceImageReference} for rows grid header icon */
    private static final ResourceImageReference rowsIcon = AdHocResources.getImage("t_cpData_16.png");

    /** {@link ResourceImageReference} for data grid header icon */
    private static final ResourceImageReference dataIcon = AdHocResources.getImage("t_cpSeries_16.png");

    /** {@link ResourceImageReference} for the button opening the sum dialog */
    public static final ResourceImageReference sumIcon = AdHocResources.getImage("Sum.png");

    /** {@link ResourceImageReference} for the default preview image */
    private static final ResourceImageReference noneIcon = AdHocResources.getImage("crosstab_none.png");

    /** data cell background color */
    private static final Color dataColor = new Color(231, 244, 231);

    /** row cell background color */
    private static final Color rowsColor = new Color(198, 200, 250);

    /** column cell background color */
    private static final Color columnsColor = new Color(246, 222, 184);

    /** {@link AdhocPanel} as page context */
    private final AdhocPanel pageContext;

    /**
     * Creates a new CrossTab page
     * 
     * @param messages to get localized texts
     * @param pageContext context to which the page is attached
     */
    public CrosstabPage( Msg messages, AdhocPanel pageContext )
    {
        super( PageType.Crosstab );
        this.messages = messages;
        this.pageContext = pageContext;

        // The factory gets the panel's locale. Only the sums model uses it, to turn each field
        // added to the data table into a SumVO.
        sumBuilder = new SumOperationFactory( messages, pageContext.getLocale() );
        // Must run after messages and pageContext are assigned, because the layout code reads
        // header texts from messages and the renderers it installs consult pageContext.
        buildLayout();
    }

    /**
     * Creates the page layout
     */
    private void buildLayout()
    {
        // Outer split: the column source pane is added first and takes the left 250 px, and the
        // rest of the page fills the right side.
        SplitPane main = new PreventSelectionSplitPane();
        main.setOrientation( SplitPane.ORIENTATION_HORIZONTAL_LEFT_RIGHT );
        columnsPanel = new ColumnSourcePane( "Columns.data", "Columns.dragColumn", messages, false );
        main.setSeparatorPosition( new Extent( 250 ) );
        main.setResizable( true );
        main.setStyleName( AdHocStyles.splitDefault.getName() );
        main.add( columnsPanel );

        SplitPane subCenter = new PreventSelectionSplitPane();
        subCenter.setOrientation( SplitPane.ORIENTATION_HORIZONTAL_RIGHT_LEFT );
        subCenter.setSeparatorPosition( new Extent( 200 ) );
        subCenter.setResizable( true );
        subCenter.setStyleName( AdHocStyles.splitDefault.getName() );
        main.add( subCenter );

        // One-column grid stacking, in order: columns header (row 0), columns table (1), rows
        // header (2), rows table (3), data header (4), data table (5) and options (6). That is why
        // rows 0, 2 and 4, the header rows, are pinned to 20 px.
        Grid center = new Grid( 1 );
        center.setWidth( new Extent( 99, Extent.PERCENT ) );
        center.setRowHeight( 0, new Extent( 20, Extent.PX ) );
        center.setRowHeight( 2, new Extent( 20, Extent.PX ) );
        center.setRowHeight( 4, new Extent( 20, Extent.PX ) );

        // COLUMNS

        columnsTable = new CrosstabTable( createColumnsModel() );
        // The renderer draws the coloured marker in column 0, the field label in column 1 and the
        // grouping menus in columns 2 and 3 of each group row.
        columnsTable.setDefaultRenderer( Object.class, new GroupCellRenderer( columnsColor ) );
        columnsTable.setRenderId( "crosstabColumns" );
        // The header is kept in a field because updateMaxLabel later rewrites its first Label when
        // the 9-group limit is reached or left.
        columnsHeader = LayoutHelper.createHeaderRow( messages.getMsg( "Crosstab.Columns" ),
                                                      columnsTable.createSortButtons() );
        center.add( columnsHeader );

        // styleTable is applied after the model is set, because it sizes columns 0, 2 and 3 of the
        // table's column model.
        styleTable( columnsTable );

        Grid wrapC = new Grid( 1 );
        wrapC.setStyleName( AdHocStyles.gridTableWrapper.getName() );
        wrapC.setWidth( new Extent( 99, Extent.PERCENT ) );
        wrapC.setHeight( new Extent( 80, Extent.PX ) );
        wrapC.add( columnsTable );
        // The wrapper grid, not the table itself, becomes the source pane's target component.
        // Values accepted through it reach columnsTable's model addValue.
        columnsPanel.addTarget( createShortcut( wrapC, columnsIcon, "shortcut.addCrossTabColumn", columnsTable ) );
        center.add( wrapC );

        // ROWS

        rowsTable = new CrosstabTable( createRowsModel() );
        // Rows reuse the same renderer class as columns and differ only in marker colour.
        rowsTable.setDefaultRenderer( Object.class, new GroupCellRenderer( rowsColor ) );
        rowsTable.setRenderId( "crosstabRows" );
        // Kept as a field for the same max-label handling as columnsHeader.
        rowsHeader = LayoutHelper.createHeaderRow( messages.getMsg( "Crosstab.Rows" ), rowsTable.createSortButtons() );
        center.add( rowsHeader );

        styleTable( rowsTable );

        Grid wrapR = new Grid( 1 );
        wrapR.setStyleName( AdHocStyles.gridTableWrapper.getName() );
        wrapR.setWidth( new Extent( 99, Extent.PERCENT ) );
        wrapR.setHeight( new Extent( 80, Extent.PX ) );
        wrapR.add( rowsTable );
        // Registered second, after the columns target, on the same source pane.
        columnsPanel.addTarget( createShortcut( wrapR, rowsIcon, "shortcut.addCrossTabRow", rowsTable ) );
        center.add( wrapR );

        // DATA

        dataTable = new CrosstabTable( createSumsModel() );
        // The data table uses SumCellRenderer, whose column 2 opens the sum dialog instead of a
        // grouping menu.
        dataTable.setDefaultRenderer( Object.class, new SumCellRenderer( dataColor ) );
        dataTable.setRenderId( "crosstabDatafields" );
        // Selection starts disabled because the sums model always shows one placeholder row. The
        // sums model enables it once a sum is added and disables it again when the last one is
        // removed.
        dataTable.setSelectionEnabled( false );
        center.add( LayoutHelper.createHeaderRow( messages.getMsg( "Crosstab.Data" ), dataTable.createSortButtons() ) );

        styleTable( dataTable );

        Grid wrapM = new Grid( 1 );
        wrapM.setStyleName( AdHocStyles.gridTableWrapper.getName() );
        wrapM.setWidth( new Extent( 99, Extent.PERCENT ) );
        wrapM.setHeight( new Extent( 80, Extent.PX ) );
        wrapM.add( dataTable );
        // The data target is kept in a local so that it can be both added and set as the pane's
        // default target.
        ColumnSourceTarget dataTarget = createShortcut( wrapM, dataIcon, "shortcut.addCrossTabData", dataTable );
        columnsPanel.addTarget( dataTarget );
        columnsPanel.setDefaultTarget( dataTarget );

        center.add( wrapM );

        // PROPERTIES

        center.add( createOptionsGrid() );

        // PREVIEW LABEL

        previewLabel.registerImageForComponent( wrapC, AdHocResources.getImage( "crosstab_columns.png" ), Color.ORANGE );
        previewLabel.registerImageForComponent( wrapR, AdHocResources.getImage( "crosstab_rows.png" ), Color.BLUE );
        previewLabel.registerImageForComponent( wrapM, AdHocResources.getImage( "crosstab_data.png" ), Color.GREEN );

        Grid northCenter = new Grid( 1 );
        northCenter.setInsets( new Insets( 0, 20, 0, 0 ) );
        northCenter.setWidth( new Extent( 99, Extent.PERCENT ) );
        previewLayoutData = new GridLayoutData();
        // The preview is centred horizontally and pinned to the top of its cell.
        previewLayoutData.setAlignment( new Alignment( Alignment.CENTER, Alignment.TOP ) );
        previewLabel.setLayoutData( previewLayoutData );
        previewLabel.setIcon( noneIcon );
        northCenter.add( previewLabel );

        // Added before center so that, with the right-to-left split, the preview takes the fixed
        // 200 px side.
        subCenter.add( northCenter );
        subCenter.add( center );

        add( main );
    }

    /**
     * create the option grid all checkboxes
     * 
     * @return the options {@link Grid}
     */
    private Grid createOptionsGrid()
    {
        // Three columns: row caption, columns check box and rows check box. The first row is an
        // empty cell followed by the two column headers.
        Grid grid = new Grid( 3 );
        grid.setInsets( new Insets( 5, 2 ) );

        grid.add( new Label() );
        Label columnsOptionsHeader = new Label( messages.getMsg( "Crosstab.Columns" ) );
        columnsOptionsHeader.setStyleName( AdHocStyles.labelOnPageBGBold.getName() );
        grid.add( columnsOptionsHeader );

        Label rowsOptionsHeader = new Label( messages.getMsg( "Crosstab.Rows" ) );
        rowsOptionsHeader.setStyleName( AdHocStyles.labelOnPageBGBold.getName() );
        grid.add( rowsOptionsHeader );

        // One GridLayoutData instance is shared by all six check boxes so that each is centred
        // under its header.
        GridLayoutData ld = new GridLayoutData();
        ld.setAlignment( Alignment.ALIGN_CENTER );

        suppressIfEmptyColumns.setLayoutData( ld );
        suppressIfEmptyRows.setLayoutData( ld );
        suppressGrandTotalColumns.setLayoutData( ld );
        suppressGrandTotalRows.setLayoutData( ld );
        totalsOnTopColumns.setLayoutData( ld );
        totalsOnTopRows.setLayoutData( ld );

        // Each caption row is followed by its columns box and then its rows box. This matches the
        // (columns, rows) argument order used in getVO and selectProperty.
        Label sup = new Label( messages.getMsg( "Crosstab.suppressIfEmpty" ) );
        sup.setStyleName( AdHocStyles.labelOnPageBG.getName() );
        grid.add( sup );
        grid.add( suppressIfEmptyColumns );
        grid.add( suppressIfEmptyRows );

        Label tot = new Label( messages.getMsg( "Crosstab.suppressGrandTotal" ) );
        tot.setStyleName( AdHocStyles.labelOnPageBG.getName() );
        grid.add( tot );
        grid.add( suppressGrandTotalColumns );
        grid.add( suppressGrandTotalRows );

        Label top = new Label( messages.getMsg( "Crosstab.totalsOnTop" ) );
        top.setStyleName( AdHocStyles.labelOnPageBG.getName() );
        grid.add( top );
        grid.add( totalsOnTopColumns );
        grid.add( totalsOnTopRows );
        return grid;
    }

    /**
     * Styles a {@link RemovableTable} by setting width, cell widths and alignments
     * 
     * @param table that shall be styled
     */
    private void styleTable( RemovableTable table )
    {
        // Columns 0, 2 and 3 are fixed at 20 px, so column 1, the label, takes the remaining
        // width. In the group tables column 4 is the remove column; in the data table column 3 is.
        table.setWidth( new Extent( 99, Extent.PERCENT ) );
        table.getColumnModel().getColumn( 0 ).setWidth( new Extent( 20, Extent.PX ) );
        table.getColumnModel().getColumn( 2 ).setWidth( new Extent( 20, Extent.PX ) );
        table.getColumnModel().getColumn( 3 ).setWidth( new Extent( 20, Extent.PX ) );
        table.setStyleName( AdHocStyles.tableChartCrossTab.getName() );
        GridLayoutData align = new GridLayoutData();
        // Left/top alignment keeps a short table at the top of its fixed-height wrapper grid.
        align.setAlignment( new Alignment( Alignment.LEFT, Alignment.TOP ) );
        table.setLayoutData( align );
    }

    /** {@inheritDoc} */
    @Override
    public void select( VO vo )
    {
        // A null or any other VO type binds a fresh empty CrosstabVO, so the models always have a
        // crosstab to read after select.
        if( vo instanceof CrosstabVO )
        {
            crosstab = (CrosstabVO)vo;
        }
        else
        {
            crosstab = new CrosstabVO();
        }
        // The check boxes show the properties of this crosstab, since getVO writes them back.
        selectProperty( CrosstabProperties.SUPPRESS_IF_EMPTY, suppressIfEmptyColumns, suppressIfEmptyRows );
        selectProperty( CrosstabProperties.SUPPRESS_TOTALS, suppressGrandTotalColumns, suppressGrandTotalRows );
        selectProperty( CrosstabProperties.TOTALS_IN_HEADER, totalsOnTopColumns, totalsOnTopRows );
        // Each call makes a table re-read its list from the newly bound crosstab. The
        // CrosstabModel override also forwards to onModelChanged, which only acts for the data
        // model.
        columnsTable.getCrosstabModel().fireTableDataChanged();
        rowsTable.getCrosstabModel().fireTableDataChanged();
        dataTable.getCrosstabModel().fireTableDataChanged();
        updateBackground( dataTable );
        // The base class receives the original argument, not the possibly freshly created
        // crosstab.
        super.select( vo );
    }

    /**
     * Sets the check boxes of a property from the crosstab; a property that is not set clears them.
     * 
     * @param property one of the constants of {@link CrosstabProperties}
     * @param columns the check box for the columns
     * @param rows the check box for the rows
     */
    private void selectProperty( CrosstabProperties property, CheckBox columns, CheckBox rows )
    {
        // A property missing from the crosstab comes back null and clears both boxes. For example,
        // a value with isColumns true and isRows false checks only the columns box.
        CrosstabProperties value = crosstab.getCrosstabProperties( property );
        columns.setSelected( value != null && value.isColumns() );
        rows.setSelected( value != null && value.isRows() );
    }

    /** {@inheritDoc} */
    @Override
    public void firePropertyChange( String propertyName, Object oldValue, Object newValue )
    {
        // Only delegates to AdHocPage with the same arguments.
        super.firePropertyChange( propertyName, oldValue, newValue );
    }

    /** {@inheritDoc} */
    @Override
    public void load( VO vo )
    {
        // Anything other than a VOList is ignored and leaves voList unchanged.
        if( vo instanceof VOList )
        {
            List<VO> list = ( (VOList)vo ).getVOList();
            final List<VO> list2 = list;
            // voList is kept because the sum dialog later offers these same entries as selectable
            // fields.
            voList = list2;
            // The grouping flag is true outside data view mode.
            columnsPanel.setItemsGrouped( voList, !pageContext.isDataViewMode() );
        }
    }

    /** {@inheritDoc} */
    @Override
    public VO getVO()
    {
        // Builds the result on crosstab.copy() rather than the bound object. All three properties
        // are always written from the check boxes, so an unticked pair yields
        // CrosstabProperties(false, false), not a missing entry. Requires select to have run,
        // since crosstab is dereferenced.
        CrosstabVO result = crosstab.copy();
        result.setCrosstabProperties( CrosstabProperties.SUPPRESS_IF_EMPTY,
                                      new CrosstabProperties( suppressIfEmptyColumns.isSelected(),
                                                              suppressIfEmptyRows.isSelected() ) );
        result.setCrosstabProperties( CrosstabProperties.SUPPRESS_TOTALS,
                                      new CrosstabProperties( suppressGrandTotalColumns.isSelected(),
                                                              suppressGrandTotalRows.isSelected() ) );
        result.setCrosstabProperties( CrosstabProperties.TOTALS_IN_HEADER,
                                      new CrosstabProperties( totalsOnTopColumns.isSelected(), totalsOnTopRows.isSelected() ) );
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public void actionPerformed( ActionEvent evt )
    {
        // Whatever the source, the event is forwarded to the controller as ACTION_NEXT with the
        // original source kept.
        ActionEvent next = new ActionEvent( evt.getSource(), "ACTION_NEXT" );
        getController().actionPerformed( next );
    }

    /**
     * Updates the data table background, depending on the validity of the {@link CrosstabModel}
     * 
     * @param table that shall be styled
     */
    private void updateBackground( CrosstabTable table )
    {
        // White is the fallback if the active application has no matching Grid style or that style
        // has no Color background.
        Color color = Color.WHITE;
        // take the table wrapper background color as valid sample color
        Style style = ApplicationInstance.getActive().getStyle( Grid.class,
                                                               table.isEnabled() ? AdHocStyles.gridTableWrapper.getName()
                                                                                 : AdHocStyles.gridTableWrapperDisabled.getName() );
        if( style != null )
        {
            Object backGround = style.getProperty( Component.PROPERTY_BACKGROUND );
            if( backGround instanceof Color )
            {
                color = (Color)backGround;
            }
        }
        // Only enabled tables are checked for validity; a disabled one keeps the sampled colour.
        if( table.isEnabled() )
        {
            CrosstabModel model = table.getCrosstabModel();
            // Arguments are (column, row), so this reads the first sum. The sums model reports at
            // least one row, so an empty sums list shows up here as a null value: 0 sums gives 1
            // row, getValueAt(1, 0) returns null, and the table turns INVALID_COLOR.
            if( model.getRowCount() <= 0 || model.getValueAt( 1, 0 ) == null )
            {
                color = DefaultStyle.INVALID_COLOR;
            }
        }
        table.setBackground( color );
    }

    /**
     * Method is called, if {@link CrosstabModel} changed
     * 
     * @param model that changed
     */
    private void onModelChanged( CrosstabModel model )
    {
        // Compared by reference. Changes to the columns and rows models do not affect the
        // background.
        if( dataTable.getCrosstabModel() == model )
        { // only data model is important
            updateBackground( dataTable );
            return;
        }
    }

    /**
     * Creates a {@link CrosstabModel} for columns
     * 
     * @return {@link CrosstabModel} for columns
     */
    private CrosstabModel createColumnsModel()
    {
        // Five columns: 0 marker, 1 field label, 2 date/time grouping menu, 3 sort menu and 4
        // remove. getValueAt returns the whole GroupVO for every column, and the renderer picks
        // what to show by column index.
        return new CrosstabModel()
        {

            @Override
            public int getColumnCount()
            {
                return 5;
            }

            @Override
            public int getRemoveColumn()
            {
                return 4;
            }

            @Override
            public int getRowCount()
            {
                return crosstab.getColumns().size();
            }

            @Override
            public Object getValueAt( int column, int row )
            {
                List<GroupVO> columns = crosstab.getColumns();
                // Out-of-range rows give null, which GroupCellRenderer renders as an empty label.
                if( columns != null && row >= 0 && row < columns.size() )
                {
                    return columns.get( row );
                }
                return null;
            }

            @Override
            public void removeRow( int row )
            {
                List<GroupVO> columns = crosstab.getColumns();
                // The VO list is changed before super.removeRow, so the removal events and
                // onModelChanged already see the shortened list.
                columns.remove( row );
                // Dropping from 9 to 8 groups restores the plain header text; see updateMaxLabel.
                updateMaxLabel( columnsHeader, "Crosstab.Columns", columns.size(), 9 );
                super.removeRow( row );
            }

            @Override
            public void addValue( VO vo )
            {
                if( vo instanceof FieldVO )
                {
                    List<GroupVO> columns = crosstab.getColumns();
                    // at most 9 column groups
                    if( columns.size() >= 9 )
                    {
                        return;
                    }
                    // Only FieldVO values are accepted. Each becomes a new GroupVO appended at the
                    // end, which is the row super.addValue then reports as inserted.
                    columns.add( new GroupVO( (FieldVO)vo ) );
                    // The 9th group appends the max-reached hint to the header.
                    updateMaxLabel( columnsHeader, "Crosstab.Columns", columns.size(), 9 );
                    super.addValue( vo );
                }
            }

            @Override
            public int shiftIndex( int index, boolean up )
            {
                // The reorder is applied to the crosstab's own list, so the order stored in the VO
                // is the order the table shows.
                return moveRow( index, up, crosstab.getColumns() );
            }

        };
    }

    /**
     * Creates a {@link CrosstabModel} for Rows
     * 
     * @return {@link CrosstabModel} for Rows
     */
    private CrosstabModel createRowsModel()
    {
        // Mirrors the columns model, working on crosstab.getRows() and updating rowsHeader with
        // the same limit of 9.
        return new CrosstabModel()
        {
            @Override
            public int getColumnCount()
            {
                return 5;
            }

            @Override
            public int getRemoveColumn()
            {
                return 4;
            }

            @Override
            public int getRowCount()
            {
                return crosstab.getRows().size();
            }

            @Override
            public Object getValueAt( int column, int row )
            {
                List<GroupVO> rows = crosstab.getRows();
                if( rows != null && row >= 0 && row < rows.size() )
                {
                    return rows.get( row );
                }
                return null;
            }

            @Override
            public void removeRow( int index )
            {
                List<GroupVO> rows = crosstab.getRows();
                rows.remove( index );
                // Going from 9 rows to 8 resets the header text without the hint.
                updateMaxLabel( rowsHeader, "Crosstab.Rows", rows.size(), 9 );
                super.removeRow( index );
            }

            @Override
            public void addValue( VO value )
            {
                if( value instanceof FieldVO )
                {
                    List<GroupVO> rows = crosstab.getRows();
                    // at most 9 row groups
                    if( rows.size() >= 9 )
                    {
                        return;
                    }
                    rows.add( new GroupVO( (FieldVO)value ) );
                    updateMaxLabel( rowsHeader, "Crosstab.Rows", rows.size(), 9 );
                    super.addValue( value );
                }
            }

            @Override
            public int shiftIndex( int index, boolean up )
            {
                // Reorders the crosstab's row list in place.
                return moveRow( index, up, crosstab.getRows() );
            }
        };
    }

    /**
     * Creates a {@link TableModel} for Sums
     * 
     * @return {@link TableModel} for Sums
     */
    private CrosstabModel createSumsModel()
    {
        // Four columns: 0 marker, 1 sum label, 2 sum dialog button and 3 remove. Unlike the group
        // models there is no limit on the number of entries.
        return new CrosstabModel()
        {
            @Override
            public int getColumnCount()
            {
                return 4;
            }

            @Override
            public int getRemoveColumn()
            {
                return 3;
            }

            @Override
            public int getRowCount()
            {
                // Never below 1, so an empty or null sums list still renders one placeholder row
                // whose value is null. For example, 0 sums gives 1 row and 3 sums give 3 rows.
                return Math.max( 1, crosstab.getSums() != null ? crosstab.getSums().size() : 0 );
            }

            @Override
            public Object getValueAt( int column, int row )
            {
                List<SumVO> sums = crosstab.getSums();
                if( sums != null && row >= 0 && row < sums.size() )
                {
                    return sums.get( row );
                }
                return null;
            }

            @Override
            public void removeRow( int index )
            {
                // The entry is removed before the emptiness check, so removing the last sum hits
                // the branch below.
                crosstab.getSums().remove( index );
                if( crosstab.getSums() == null || crosstab.getSums().size() == 0 )
                {
                    // With no sums left, only the placeholder row remains. Its selection is
                    // cleared and selection is turned off, matching the initial state set in
                    // buildLayout.
                    dataTable.getSelectionModel().setSelectedIndex( 0, false );
                    dataTable.setSelectionEnabled( false );
                }
                super.removeRow( index );
            }

            @Override
            public void addValue( VO value )
            {
                if( value instanceof FieldVO )
                {
                    List<SumVO> sums = crosstab.getSums();
                    // The factory receives the existing sums list and the controller's data view
                    // mode along with the field. The result is appended at the end.
                    sums.add( sumBuilder.createSum( (FieldVO)value, sums, getController().isDataViewMode() ) );
                    // A real sum row now exists, so rows may be selected again.
                    dataTable.setSelectionEnabled( true );
                    super.addValue( value );
                }
            }

            @Override
            public int shiftIndex( int index, boolean up )
            {
                // Reorders the crosstab's sums list in place.
                return moveRow( index, up, crosstab.getSums() );
            }
        };
    }

    /**
     * Creates a disabled, borderless button that shows only the given background color
     * 
     * @param color background color
     * @return the button
     */
    private Button createBlankButton( Color color )
    {
        // Serves as the coloured marker in column 0. Because it is disabled, only the disabled
        // background and border are visible, and both use the given colour.
        Button button = new Button();
        button.setWidth( new Extent( 20 ) );
        button.setHeight( new Extent( 18 ) );
        button.setDisabledBackground( color );
        button.setEnabled( false );
        button.setDisabledBorder( new Border( 0, color, 0 ) );
        button.setStyleName( "gibtsnicht" );
        return button;
    }

    /**
     * Updates the header label text, adding a hint once the maximum count is reached
     * 
     * @param component the header containing the label
     * @param key message key of the header text
     * @param count current count of entries
     * @param max maximum count of entries
     */
    private void updateMaxLabel( Component component, String key, int count, int max )
    {
        // If no Label is found in the component, nothing changes.
        Label label = findLabel( component );
        if( label != null )
        {
            // Only the counts max - 1 and max touch the text. With max 9, adding the 9th group
            // appends the hint and removing one (count 8) restores the plain title. Lower counts
            // leave the text as it is.
            if( count == max - 1 )
            {
                label.setText( messages.getMsg( key ) );
            }
            if( count == max )
            {
                label.setText( messages.getMsg( key ) + " (" + messages.getMsg( "Crosstab.maxReached" ) + ")" );
            }
        }
    }

    /**
     * Searches recursively for the first {@link Label} in the given component
     * 
     * @param component the component to search
     * @return the first label found or null
     */
    private Label findLabel( Component component )
    {
        // Depth-first search in child order; a direct child Label wins before any of that child's
        // descendants are searched. The header's title must therefore be the first Label reached
        // this way for updateMaxLabel to edit the right text.
        for( int i = 0; i < component.getComponentCount(); i++ )
        {
            Component child = component.getComponent( i );
            if( child instanceof Label )
            {
                return (Label)child;
            }
            Label label = findLabel( child );
            if( label != null )
            {
                return label;
            }
        }
        return null;
    }

    /**
     * Creates a target for the column source, adding values to the given table
     * 
     * @param component the component representing the target
     * @param icon the icon of the target
     * @param shortcutKey message key of the shortcut
     * @param table the table that receives added values
     * @return the target
     */
    private ColumnSourceTarget createShortcut( Component component, ImageReference icon, String shortcutKey,
                                               CrosstabTable table )
    {
        // The captured icon, component, key and table are fixed per target. buildLayout creates
        // one target for each of the three tables.
        return new ColumnSourceTarget()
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
                // Returns the message key as given, not a translated text.
                return shortcutKey;
            }

            @Override
            public void accept( VO vo )
            {
                // A disabled table ignores values handed to the target.
                if( table.isEnabled() )
                {
                    table.getCrosstabModel().addValue( vo );
                }
            }
        };
    }

    /**
     * Base class for crosstab table models
     */
    abstract class CrosstabModel extends RowMoveTableModel {

        /**
         * Notifies the table about an inserted row. Additionally a notification to
         * {@link CrosstabPage#onModelChanged(CrosstabModel)} is issued after add
         * 
         * @param vo the added value
         */
        public void addValue( VO vo )
        {
            // Called by subclasses after they append to their list, so the last row is the new
            // one. For example, 3 rows gives index 2. The max with 0 keeps the index valid if no
            // rows are reported.
            int index = Math.max( getRowCount() - 1, 0 );
            fireTableRowsInserted( index, index );
            // Notifies the page after the insert event, so updateBackground sees the new row.
            onModelChanged( this );
        }

        /**
         * {@inheritDoc}<br>
         * <br>
         * Additionally a notification to {@link CrosstabPage#onModelChanged(CrosstabModel)} is
         * issued after remove
         */
        @Override
        public void removeRow( int row )
        {
            // Row removal is reported first, then the page is notified, so the background check
            // sees the updated list.
            super.removeRow( row );
            onModelChanged( this );
        }

        /**
         * {@inheritDoc}<br>
         * <br>
         * Additionally a notification to {@link CrosstabPage#onModelChanged(CrosstabModel)} is
         * issued after the change
         */
        @Override
        public void fireTableDataChanged()
        {
            // Also reached from select, which calls this on all three models after binding a new
            // crosstab.
            super.fireTableDataChanged();
            onModelChanged( this );
        }

    }

    /**
     * Crosstab Table
     */
    class CrosstabTable extends RemovableTable {

        /**
         * Creates a new CrosstabTable
         * 
         * @param model that shall be used
         */
        public CrosstabTable( CrosstabModel model )
        {
            // The page's messages object is passed to RemovableTable together with the model.
            super( model, messages );
        }

        /**
         * @return {@link CrosstabModel} set in table
         */
        public CrosstabModel getCrosstabModel()
        {
            // Calls the superclass getter on purpose: this class overrides getTableModel to call
            // this method, so calling the override here would recurse endlessly.
            return (CrosstabModel)super.getTableModel();
        }

        /**
         * {@inheritDoc}<br>
         * <br>
         * Returns the {@link CrosstabModel}
         */
        @Override
        public ActionTableModel getTableModel()
        {
            // Returns the same model object as getCrosstabModel and getModel.
            return getCrosstabModel();
        }

        /** {@inheritDoc} */
        @Override
        public TableModel getModel()
        {
            return getCrosstabModel();
        }

    }

    /**
     * A {@link TableCellRenderer} for crosstab data cells
     */
    private class SumCellRenderer implements TableCellRenderer {

        private final Color color;

        /** creates a labelFactory for sums */
        private VOLabelFactory sumLabelFormatter = new VOLabelFactory( false );

        /**
         * Creates a new renderer
         * 
         * @param color background color
         */
        public SumCellRenderer( Color color )
        {
            this.color = color;
        }

        @Override
        public Component getTableCellRendererComponent( Table table, Object value, int column, int row )
        {
            // Column 0 is the colour marker even on the placeholder row, whose value is null.
            if( column == 0 )
            {
                return createBlankButton( color );
            }
            // The placeholder row of an empty sums list gets empty labels in columns 1 and 2.
            if( !( value instanceof SumVO ) )
            {
                return new Label();
            }
            final SumVO sum = (SumVO)value;
            if( column == 1 )
            {
                // Column 1 shows the sum as one line without wrapping.
                Label label = sumLabelFormatter.createLabel( (VO)value );
                label.setLineWrap( false );
                label.setStyleName( "plain" );
                return label;
            }
            if( column == 2 )
            {
                // The sum button is bound to the SumVO of this row at render time.
                Button button = new Button( sumIcon );
                button.setToolTipText( messages.getMsg( "SumDialog.title" ) );
                button.setStyleName( AdHocStyles.buttonInTable.getName() );
                button.addActionListener( new ActionListener()
                {
                    @Override
                    public void actionPerformed( ActionEvent evt )
                    {
                        // The selectable fields come from the list last passed to load and are
                        // cast to FieldVO one by one. The list is empty if load never received a
                        // VOList.
                        List<FieldVO> available = new ArrayList<>( voList != null ? voList.size() : 0 );
                        if( voList != null )
                        {
                            for( VO vo : voList )
                            {
                                available.add( (FieldVO)vo );
                            }
                        }
                        final SumDialog sumDialog = new SumDialog( sum, messages, getController().getLocale(),
                                                                   available, crosstab.getSums(),
                                                                   getController().isDataViewMode(), false );
                        // The dialog is shown by adding it to the active application's default
                        // window content.
                        ApplicationInstance.getActive().getDefaultWindow().getContent().add( sumDialog );
                        sumDialog.addWindowPaneListener( new WindowPaneListener()
                        {

                            @Override
                            public void windowPaneClosing( WindowPaneEvent evt )
                            {
                                // Runs when the dialog closes and only replaces the entry if the
                                // result differs by equals. The replacement goes at the original
                                // sum's current index in the list, followed by a row update event
                                // for that index.
                                SumVO sumVO = sumDialog.getResult();
                                if( !sumVO.equals( sum ) )
                                {
                                    int index = crosstab.getSums().indexOf( sum );
                                    crosstab.getSums().set( index, sumVO );
                                    dataTable.getCrosstabModel().fireTableRowsUpdated( index, index );
                                }
                            }
                        } );
                    }

                } );
                return button;
            }
            return null;
        }

    }

    /**
     * A {@link TableCellRenderer} for crosstab category cells
     */
    private class GroupCellRenderer implements TableCellRenderer {

        /** creates a labelFactory for groups */
        private VOLabelFactory groupLabelFormatter = new VOLabelFactory( false );

        /** Background color */
        private final Color color;

        /**
         * Creates a new Renderer
         * 
         * @param color background color
         */
        public GroupCellRenderer( Color color )
        {
            this.color = color;
        }

        @Override
        public Component getTableCellRendererComponent( Table table, Object value, int column, int row )
        {
            if( column == 0 )
            {
                // The marker is coloured only if both the table and its parent are enabled;
                // otherwise it uses the default background colour.
                boolean members = table.isEnabled() && table.getParent().isEnabled();
                return createBlankButton( members ? color : DefaultStyle.BACKGROUND_COLOR );
            }
            if( !( value instanceof GroupVO ) )
            {
                return new Label();
            }
            final GroupVO group = (GroupVO)value;
            if( column == 1 )
            {
                // Set on every render, so a change of data view mode shows in the next rendering:
                // raw names outside data view mode.
                groupLabelFormatter.setRawNames( !pageContext.isDataViewMode() );
                Label label = groupLabelFormatter.createLabel( group.getField() );
                label.setLineWrap( false );
                label.setStyleName( "plain" );
                return label;
            }
            if( column == 2 || column == 3 )
            {
                // The date/time grouping menu exists only for groups with a date/time field. Other
                // groups get an empty-icon label in column 2.
                if( column == 2 && !group.containsDateTimeField() )
                {
                    return new Label( SortMenu.emptyIcon );
                }
                // The clicked menu item's KEY_VALUE attribute decides what changes. A sort order,
                // time period or interval type is written to the group and also set on the root
                // SortMenu. Any other value changes nothing.
                ActionListener listener = new ActionListener()
                {
                    @Override
                    public void actionPerformed( ActionEvent evt )
                    {
                        MenuItem menuItem = (MenuItem)evt.getSource();
                        Object value = menuItem.getAttribute( "KEY_VALUE" );
                        SortMenu rootMenu = (SortMenu)menuItem.getRootMenu();
                        if( value instanceof GroupVO.SortOrder )
                        {
                            group.setSortOrder( (GroupVO.SortOrder)value );
                            rootMenu.setSortOrder( (GroupVO.SortOrder)value );
                        }
                        else if( value instanceof GroupVO.TimePeriod )
                        {
                            group.setGroupingByTimePeriod( (GroupVO.TimePeriod)value );
                            rootMenu.setTimePeriod( (GroupVO.TimePeriod)value );
                        }
                        else if( value instanceof GroupVO.IntervalType )
                        {
                            group.setIntervalType( (GroupVO.IntervalType)value );
                            rootMenu.setIntervalType( (GroupVO.IntervalType)value );
                        }
                    }
                };

                // The field's value type is passed only to the column 2 menu.
                int valueType = group.getField().getValueType();

                final SortMenu menu;
                if( column == 2 )
                {
                    // Column 2 gets the grouping menu with the group's current time period and
                    // interval type, plus an id built from the row index, for example "Row3" for
                    // row 3.
                    menu = new SortMenu( listener, group.getGroupingByTimePeriod(), group.getIntervalType(), messages,
                                         valueType, "Row" + row );
                }
                else
                {
                    // Column 3 gets the sort menu with the group's current sort order.
                    menu = new SortMenu( listener, group.getSortOrder(), true, messages );
                }
                menu.setClickToOpen( true );
                menu.setKeepAlive( false );
                // The menu is disabled along with the table, so groups in a disabled table cannot
                // be changed through it.
                menu.setEnabled( table.isEnabled() );
                return menu;
            }
            // Other columns, such as the remove column 4, get null from this renderer.
            return null;
        }

    }

}
