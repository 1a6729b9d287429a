/*
 * Builds and drives an Echo2 page for configuring a chart: a draggable column list on the left, a
 * chart type selector with a preview image, and three tables for the chart's category, series and
 * data sums. Every table model reads from and writes to the shared `chart` field, so `select` must
 * run before any table is rendered or accepts a drop. Changes flow one way: a drop, a menu or a
 * selector event changes `chart`, then `updateDatasetState` enables or disables the category and
 * series tables, and `updatePreview` swaps the preview label. Model changes call back into
 * `onModelChanged`, which recolors the matching table to flag required slots that are still empty.
 */
package com.inet.remote.gui.modules.adhoc.page;

import com.inet.adhoc.base.model.ChartVO;
import com.inet.adhoc.base.model.ChartVO.ChartType;
import com.inet.adhoc.base.model.ChartVO.DatasetState;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.GroupVO;
import com.inet.adhoc.base.model.GroupVO.IntervalType;
import com.inet.adhoc.base.model.GroupVO.SortOrder;
import com.inet.adhoc.base.model.GroupVO.TimePeriod;
import com.inet.adhoc.base.model.SumVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.PageType;
import com.inet.remote.gui.echo2.MouseOverPreviewLabel;
import com.inet.remote.gui.echo2.PreventSelectionSplitPane;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.AdHocResources;
import com.inet.remote.gui.modules.adhoc.components.ActionTableModel;
import com.inet.remote.gui.modules.adhoc.components.ColumnSourcePane;
import com.inet.remote.gui.modules.adhoc.components.ItemSelectField;
import com.inet.remote.gui.modules.adhoc.components.RemovableTable;
import com.inet.remote.gui.modules.adhoc.components.RowMover;
import com.inet.remote.gui.modules.adhoc.components.SumDialog;
import com.inet.remote.gui.modules.adhoc.components.SumOperationFactory;
import com.inet.remote.gui.modules.adhoc.components.VOLabelFactory;
import com.inet.remote.gui.style.AdHocStyles;
import com.inet.remote.gui.style.DefaultStyle;
import com.inet.remote.gui.template.LayoutHelper;

import echopointng.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Border;
import nextapp.echo2.app.Button;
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
import nextapp.echo2.app.event.ChangeEvent;
import nextapp.echo2.app.event.ChangeListener;
import nextapp.echo2.app.event.WindowPaneEvent;
import nextapp.echo2.app.event.WindowPaneListener;
import nextapp.echo2.app.layout.GridLayoutData;
import nextapp.echo2.app.layout.SplitPaneLayoutData;
import nextapp.echo2.app.table.TableCellRenderer;
import nextapp.echo2.app.table.TableModel;

/**
 * Page for configuring chart elements.
 *
 */
public class ChartPage extends AdHocPage implements ActionListener, ChangeListener {

    /**
     * Shared with other code because it is public; the data table's sum button also uses it.
     */
    public static final ResourceImageReference sumIcon = AdHocResources.getImage("Sum.png");

    /**
     * Icons and colors below are given per drop target: data, category and series each get an icon
     * for the column source target and a color for the blank box in column 0 of their table.
     */
    private static final ResourceImageReference dataIcon = AdHocResources.getImage("t_cpData_16.png");

    private static final ResourceImageReference categoryIcon = AdHocResources.getImage("t_cpCategory_16.png");

    private static final ResourceImageReference seriesIcon = AdHocResources.getImage("t_cpSeries_16.png");

    private static final Color dataColor = new Color( 198, 200, 250 );

    private static final Color seriesColor = new Color( 231, 244, 231 );

    private static final Color categoryColor = new Color( 246, 222, 184 );

    /**
     * Pairs a DatasetState with its localized label; toString yields the label, so anything
     * showing the option through toString shows the text rather than the enum name.
     */
    static class DatasetOption {

        private final DatasetState state;

        private final String label;

        /**
         * Create new DatasetOption.
         *
         * @param state the state
         * @param label the label
         */
        public DatasetOption( DatasetState state, String label )
        {
            super();
            this.state = state;
            this.label = label;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString()
        {
            return label;
        }

        /**
         * @return state
         */
        public DatasetState getState()
        {
            return state;
        }

    }

    /**
     * Factory creating the sums for added data fields
     */
    private SumOperationFactory sumBuilder;

    /**
     * Left-hand list of columns; its drop targets are registered in buildLayout and it is
     * refreshed whenever the enabled tables change.
     */
    private ColumnSourcePane columnSource;

    ChartTable categoryTable;

    ChartTable seriesTable;

    /**
     * Holds the sums of the chart; its model is a SumTableModel, which updateDatasetState casts to
     * directly.
     */
    private ChartTable dataTable;

    private ChartTypeSelector chartTypeSelector;

    private ItemSelectField<DatasetOption> datasetSelector;

    /**
     * Keyed first by chart type, then by dataset state; one label instance is stored under many
     * keys, so identity comparison in showPreview can skip needless swaps.
     */
    private HashMap<ChartType, HashMap<DatasetState, MouseOverPreviewLabel>> previewMap =
        new HashMap<ChartType, HashMap<DatasetState, MouseOverPreviewLabel>>();

    /**
     * The label now attached to the type pane; showPreview removes this exact instance from its
     * parent, so it must always be the one on screen.
     */
    private MouseOverPreviewLabel currentPreview;

    /**
     * The model being edited; it is replaced in select and read by every table model and renderer,
     * so none of them work before select has run.
     */
    ChartVO chart;

    /**
     * Columns delivered by load; the sum dialog turns this list into its field choices and casts
     * each entry to FieldVO.
     */
    private List<VO> voList;

    private final Msg messages;

    /**
     * The last state applied to the tables, used so updateDatasetState skips re-enabling tables
     * when the state did not change; it starts null, so the first call always applies.
     */
    private DatasetState currentState;

    /**
     * Each wrapper grid is the parent of its table; setTableEnabled reaches it through getParent
     * and the previews register images against it.
     */
    private Grid categoryWrapper;

    private Grid dataWrapper;

    private Grid seriesWrapper;

    /**
     * Create new instance.
     */
    public ChartPage( Msg messages )
    {
        super( PageType.Chart );
        this.messages = messages;
        buildLayout();
    }

    /**
     * Builds the component tree once: the column source on the left, and inside a second split
     * pane the chart type selector with the preview on one side and the dataset tables on the
     * other. The category and series wrappers must exist before registerPreviews, which reads
     * them.
     */
    private void buildLayout()
    {
        SplitPane vertical = new PreventSelectionSplitPane();
        vertical.setOrientation( SplitPane.ORIENTATION_HORIZONTAL_LEFT_RIGHT );

        // The default target decides where a dropped column lands when no specific table is aimed
        // at.
        columnSource = new ColumnSourcePane( "Columns.data", "Columns.dragColumn", messages, false );
        columnSource.setDefaultTarget( defaultTarget() );

        vertical.setSeparatorPosition( new Extent( 250 ) );
        vertical.setResizable( true );
        vertical.setStyleName( AdHocStyles.splitDefault.getName() );
        vertical.add( columnSource );

        SplitPane horizontal = new PreventSelectionSplitPane();
        horizontal.setOrientation( SplitPane.ORIENTATION_HORIZONTAL_RIGHT_LEFT );
        horizontal.setSeparatorPosition( new Extent( 300 ) );
        horizontal.setResizable( true );
        horizontal.setStyleName( AdHocStyles.splitDefault.getName() );
        vertical.add( horizontal );

        Grid typePane = new Grid( 1 );
        chartTypeSelector = new ChartTypeSelector();
        chartTypeSelector.addChangeListener( this );
        GridLayoutData chartData = new GridLayoutData();
        chartData.setAlignment( new Alignment( Alignment.LEFT, Alignment.TOP ) );
        chartData.setInsets( new Insets( 0, 20, 0, 20 ) );
        chartTypeSelector.setLayoutData( chartData );
        typePane.add( chartTypeSelector );
        horizontal.add( typePane );

        // A top pane of 20 px holding an empty label pushes the dataset controls down by that
        // height.
        SplitPane datasetTables = new SplitPane( SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM, new Extent( 20 ) );
        horizontal.add( datasetTables );

        datasetTables.add( new Label( "" ) );

        SplitPane dataset = new SplitPane( SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM, new Extent( 175 ) );
        datasetTables.add( dataset );

        // Six fixed-height rows for the selector, category header and table, series header and
        // table, and the data header; the data table itself sits in the lower split pane so it can
        // grow.
        Grid dsGrid = new Grid( 1 );
        dsGrid.setWidth( new Extent( 99, Extent.PERCENT ) );
        dsGrid.setRowHeight( 0, new Extent( 30, Extent.PX ) ); // dataset select
        dsGrid.setRowHeight( 1, new Extent( 30, Extent.PX ) ); // category
        dsGrid.setRowHeight( 2, new Extent( 25, Extent.PX ) ); // category table
        dsGrid.setRowHeight( 3, new Extent( 30, Extent.PX ) ); // series
        dsGrid.setRowHeight( 4, new Extent( 25, Extent.PX ) ); // series table
        dsGrid.setRowHeight( 5, new Extent( 30, Extent.PX ) ); // data table header
        dataset.add( dsGrid );

        // The selector starts with the full option list, and the fourth entry is selected until
        // select syncs it with the chart.
        DatasetOption[] items = datasetOptions( false );
        datasetSelector = new ItemSelectField<DatasetOption>( items );
        datasetSelector.setWidth( new Extent( 99, Extent.PERCENT ) );
        datasetSelector.setSelectedIndex( 3 );
        datasetSelector.addActionListener( this );
        datasetSelector.setActionListener( this, "dd" );
        datasetSelector.setStyleName( AdHocStyles.menuChartSelect.getName() );
        // The selection listener writes the chosen state into the chart; the action listeners
        // registered above then recompute tables and preview from the selector.
        datasetSelector.setSelectionListener( new ItemSelectField.SelectionListener<DatasetOption>()
        {

            @Override
            public void select( DatasetOption item )
            {
                chart.setDatasetState( item.getState() );
            }
        } );
        datasetSelector.setRenderId( "typeDropDown" );
        dsGrid.add( datasetSelector );

        GridLayoutData labelLayout = new GridLayoutData();
        labelLayout.setAlignment( new Alignment( Alignment.LEFT, Alignment.TOP ) );

        GridLayoutData headerLayout = new GridLayoutData();
        headerLayout.setAlignment( new Alignment( Alignment.LEFT, Alignment.BOTTOM ) );

        categoryTable = new ChartTable( categoryModel() );
        categoryTable.setLayoutData( labelLayout );
        categoryTable.setRenderId( "tableCategory" );
        categoryTable.setSelectionEnabled( false );
        styleTable( categoryTable );
        // The group renderer paints the blank box in this color and builds the period and sort
        // menus for the category.
        categoryTable.setDefaultRenderer( Object.class, new GroupRenderer( categoryColor ) );

        Grid catHeader = LayoutHelper.createHeaderRow( messages.getMsg( "Chart.Category" ), (Button[])null );
        catHeader.setLayoutData( headerLayout );
        dsGrid.add( catHeader );

        categoryWrapper = new Grid( 1 );
        categoryWrapper.setStyleName( AdHocStyles.gridTableWrapper.getName() );
        categoryWrapper.setWidth( new Extent( 99, Extent.PERCENT ) );
        categoryWrapper.setHeight( new Extent( 25, Extent.PX ) );
        categoryWrapper.add( categoryTable );
        // Dropping on the wrapper, not just the table, adds to this table; createTarget ignores
        // drops while the table is disabled.
        columnSource.addTarget( createTarget( categoryWrapper, categoryIcon, "shortcut.addChartCategory", categoryTable ) );
        dsGrid.add( categoryWrapper );

        seriesTable = new ChartTable( seriesModel() );
        seriesTable.setLayoutData( labelLayout );
        seriesTable.setRenderId( "tableSeries" );
        seriesTable.setSelectionEnabled( false );
        styleTable( seriesTable );
        seriesTable.setDefaultRenderer( Object.class, new GroupRenderer( seriesColor ) );

        Grid serHeader = LayoutHelper.createHeaderRow( messages.getMsg( "Chart.Series" ), (Button[])null );
        serHeader.setLayoutData( headerLayout );
        dsGrid.add( serHeader );

        seriesWrapper = new Grid( 1 );
        seriesWrapper.setStyleName( AdHocStyles.gridTableWrapper.getName() );
        seriesWrapper.setWidth( new Extent( 99, Extent.PERCENT ) );
        seriesWrapper.setHeight( new Extent( 25, Extent.PX ) );
        seriesWrapper.add( seriesTable );
        columnSource.addTarget( createTarget( seriesWrapper, seriesIcon, "shortcut.addChartSeries", seriesTable ) );
        dsGrid.add( seriesWrapper );

        Grid datHeader = LayoutHelper.createHeaderRow( messages.getMsg( "Chart.Data" ), (Button[])null );
        datHeader.setLayoutData( headerLayout );
        dsGrid.add( datHeader );

        dataTable = new ChartTable( dataModel() );
        dataTable.setLayoutData( labelLayout );
        dataTable.setRenderId( "tableChartData" );
        dataTable.setSelectionEnabled( false );
        styleTable( dataTable );
        // The sum renderer reads the table's style background in its constructor, so styleTable
        // must have run before this line.
        dataTable.setDefaultRenderer( Object.class, new SumRenderer( dataColor, dataTable ) );

        dataWrapper = new Grid( 1 );
        dataWrapper.setStyleName( AdHocStyles.gridTableWrapper.getName() );
        // The data wrapper fills the remaining height of the lower pane, with a minimum of 30 px.
        dataWrapper.setWidth( new Extent( 98, Extent.PERCENT ) );
        dataWrapper.setHeight( new Extent( 99, Extent.PERCENT ) );
        dataWrapper.add( dataTable );
        columnSource.addTarget( createTarget( dataWrapper, dataIcon, "shortcut.addChartData", dataTable ) );
        SplitPaneLayoutData dsLayout = new SplitPaneLayoutData();
        dsLayout.setMinimumSize( new Extent( 30 ) );
        dataWrapper.setLayoutData( dsLayout );
        dataset.add( dataWrapper );

        // The initial preview is the single bar image for all records; it must be registered
        // before lookup, and later swaps replace it in typePane.
        registerPreviews();
        currentPreview = previewMap.get( ChartType.Bar_2D ).get( DatasetState.State_For_All_Records );
        GridLayoutData gldPreview = new GridLayoutData();
        gldPreview.setAlignment( new Alignment( Alignment.CENTER, Alignment.TOP ) );
        currentPreview.setLayoutData( gldPreview );
        typePane.add( currentPreview );

        add( vertical );
    }

    /**
     * Builds one preview label from a file name prefix: the base icon is chart_<prefix>_none.png,
     * and each non-null wrapper gets its own image and color. For example prefix "pie" with only
     * dataWrapper registers chart_pie_data.png in blue against the data wrapper.
     */
    private MouseOverPreviewLabel createPreview( String prefix, Component dataColumn, Component catColumn,
                                                 Component serColumn )
    {
        MouseOverPreviewLabel mouseOverPreviewLabel = new MouseOverPreviewLabel();
        mouseOverPreviewLabel.setIcon( AdHocResources.getImage( "chart_" + prefix + "_none.png" ) );
        if( dataColumn != null )
        {
            mouseOverPreviewLabel.registerImageForComponent( dataColumn,
                                                             AdHocResources.getImage( "chart_" + prefix + "_data.png" ),
                                                             Color.BLUE );
        }
        if( catColumn != null )
        {
            mouseOverPreviewLabel.registerImageForComponent( catColumn,
                                                             AdHocResources.getImage( "chart_" + prefix + "_category.png" ),
                                                             Color.ORANGE );
        }
        if( serColumn != null )
        {
            mouseOverPreviewLabel.registerImageForComponent( serColumn,
                                                             AdHocResources.getImage( "chart_" + prefix + "_group.png" ),
                                                             Color.GREEN );
        }
        return mouseOverPreviewLabel;
    }

    /**
     * Stores the same preview under the given state for every listed chart type, creating the
     * inner map on the first entry for a type.
     */
    private void registerPreview( DatasetState state, MouseOverPreviewLabel preview, ChartType... types )
    {
        for( ChartType type : types )
        {
            HashMap<DatasetState, MouseOverPreviewLabel> map = previewMap.get( type );
            if( map == null )
            {
                map = new HashMap<DatasetState, MouseOverPreviewLabel>();
                previewMap.put( type, map );
            }
            map.put( state, preview );
        }
    }

    /**
     * Registers one preview per chart family and state. All-records and each-record share a label,
     * one-group adds the category wrapper, and two-groups adds category and series; the bar family
     * switches to the multi_bar images for two groups. Pie types get no two-group entry, which is
     * why updateDatasetState moves pie charts off that state before updatePreview looks it up.
     */
    private void registerPreviews()
    {
        MouseOverPreviewLabel barAll = createPreview( "single_bar", dataWrapper, null, null );
        registerPreview( DatasetState.State_For_All_Records, barAll, ChartType.getBarTypes() );
        registerPreview( DatasetState.State_For_Each_Record, barAll, ChartType.getBarTypes() );

        MouseOverPreviewLabel barOneGroup = createPreview( "single_bar", dataWrapper, categoryWrapper, null );
        registerPreview( DatasetState.State_For_One_Group, barOneGroup, ChartType.getBarTypes() );

        MouseOverPreviewLabel barTwoGroup = createPreview( "multi_bar", dataWrapper, categoryWrapper, seriesWrapper );
        registerPreview( DatasetState.State_For_Two_Groups, barTwoGroup, ChartType.getBarTypes() );

        MouseOverPreviewLabel lineAll = createPreview( "line", dataWrapper, null, null );
        registerPreview( DatasetState.State_For_All_Records, lineAll, ChartType.getLineTypes() );
        registerPreview( DatasetState.State_For_Each_Record, lineAll, ChartType.getLineTypes() );

        MouseOverPreviewLabel lineOneGroup = createPreview( "line", dataWrapper, categoryWrapper, null );
        registerPreview( DatasetState.State_For_One_Group, lineOneGroup, ChartType.getLineTypes() );

        MouseOverPreviewLabel lineTwoGroup = createPreview( "line", dataWrapper, categoryWrapper, seriesWrapper );
        registerPreview( DatasetState.State_For_Two_Groups, lineTwoGroup, ChartType.getLineTypes() );

        MouseOverPreviewLabel areaAll = createPreview( "block", dataWrapper, null, null );
        registerPreview( DatasetState.State_For_All_Records, areaAll, ChartType.getAreaTypes() );
        registerPreview( DatasetState.State_For_Each_Record, areaAll, ChartType.getAreaTypes() );

        MouseOverPreviewLabel areaOneGroup = createPreview( "block", dataWrapper, categoryWrapper, null );
        registerPreview( DatasetState.State_For_One_Group, areaOneGroup, ChartType.getAreaTypes() );

        MouseOverPreviewLabel areaTwoGroup = createPreview( "block", dataWrapper, categoryWrapper, seriesWrapper );
        registerPreview( DatasetState.State_For_Two_Groups, areaTwoGroup, ChartType.getAreaTypes() );

        MouseOverPreviewLabel pieAll = createPreview( "pie", dataWrapper, null, null );
        registerPreview( DatasetState.State_For_All_Records, pieAll, ChartType.getPieTypes() );
        registerPreview( DatasetState.State_For_Each_Record, pieAll, ChartType.getPieTypes() );

        MouseOverPreviewLabel pieOneGroup = createPreview( "pie", dataWrapper, categoryWrapper, null );
        registerPreview( DatasetState.State_For_One_Group, pieOneGroup, ChartType.getPieTypes() );
    }

    /**
     * Builds a drop target that reports the given icon, component and tooltip key, and forwards a
     * dropped column to the table's model only while the table is enabled.
     */
    private ColumnSourcePane.ColumnSourceTarget createTarget( final Component component, final ImageReference icon,
                                                              final String tooltip, final ChartTable table )
    {
        return new ColumnSourcePane.ColumnSourceTarget()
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
                if( table.isEnabled() )
                {
                    table.getChartModel().add( vo );
                }
            }
        };
    }

    /**
     * Fills slots in order: an enabled, empty category first, then an enabled, empty series, else
     * the data sums. For example in the one-group state with a category set, the series table is
     * disabled, so the drop becomes a new sum.
     */
    private ColumnSourcePane.ColumnSourceTarget defaultTarget()
    {
        return new ColumnSourcePane.ColumnSourceTargetBase()
        {

            @Override
            public void accept( VO vo )
            {
                if( categoryTable.isEnabled() && chart.getCategory() == null )
                {
                    categoryTable.getChartModel().add( vo );
                }
                else if( seriesTable.isEnabled() && chart.getSeries() == null )
                {
                    seriesTable.getChartModel().add( vo );
                }
                else
                {
                    dataTable.getChartModel().add( vo );
                }
            }
        };
    }

    /**
     * The reduced list drops the last constant of DatasetState.values(); indices of the remaining
     * options match their enum ordinals, which select and updateDatasetState rely on.
     */
    private DatasetOption[] datasetOptions( boolean reduced )
    {
        DatasetState[] states = DatasetState.values();
        DatasetOption[] result = new DatasetOption[states.length - (reduced ? 1 : 0)];
        for( int i = 0; i < result.length; i++ )
        {
            result[i] = new DatasetOption( states[i], messages.getMsg( "ChartDataset." + states[i].name() ) );
        }
        return result;
    }

    /**
     * Columns 0, 2 and 3 are fixed at 20 px so the label in column 1 takes the remaining width.
     */
    private void styleTable( RemovableTable table )
    {
        table.setWidth( new Extent( 99, Extent.PERCENT ) );
        table.getColumnModel().getColumn( 0 ).setWidth( new Extent( 20 ) );
        table.getColumnModel().getColumn( 2 ).setWidth( new Extent( 20 ) );
        table.getColumnModel().getColumn( 3 ).setWidth( new Extent( 20 ) );
        table.setStyleName( AdHocStyles.tableChartCrossTab.getName() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void select( VO newSelection )
    {
        // Any other value starts a new, empty ChartVO, so the page never works on a null chart
        // after this.
        if( newSelection instanceof ChartVO )
        {
            chart = (ChartVO)newSelection;
        }
        else
        {
            chart = new ChartVO();
        }

        // Refire all three models so renderers rebuild from the new chart before the state logic
        // below runs.
        categoryTable.getChartModel().fireTableDataChanged();
        seriesTable.getChartModel().fireTableDataChanged();
        dataTable.getChartModel().fireTableDataChanged();

        chartTypeSelector.selectChart( chart.getChartType(), chart.isHorizontal() );

        // Finds the chart's state by ordinal; if the selector still holds the reduced pie list and
        // the ordinal is past its end, the full list is restored first so the index is valid.
        DatasetState[] allStates = DatasetState.values();
        for( int i = 0; i < allStates.length; i++ )
        {
            if( chart.getDatasetState() == allStates[i] )
            {
                if( i >= datasetSelector.getItems().length )
                {
                    datasetSelector.setItems( datasetOptions( false ) );
                }
                datasetSelector.setSelectedIndex( i );
                break;
            }
        }

        // updateDatasetState may shrink the list again for pie charts and enable or disable the
        // group tables; the data table is recolored separately because setTableEnabled touches
        // only category and series.
        updateDatasetState();
        updatePreview();

        updateBackground( dataTable );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void load( VO vo )
    {
        // Ignores anything that is not a VOList; raw column names are shown unless the controller
        // is in data view mode.
        if( vo instanceof VOList )
        {
            voList = ((VOList)vo).getVOList();
            columnSource.setItemsGrouped( voList, !getController().isDataViewMode() );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public VO getVO()
    {
        return chart;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stateChanged( ChangeEvent ce )
    {
        // Fired by the chart type selector: copies type and orientation into the chart, then
        // rebuilds the dataset options and the preview for the new type.
        ChartTypeSelector.ChartEntry selected = chartTypeSelector.getSelectedEntry();
        chart.setChartType( selected.getChartType() );
        chart.setHorizontal( selected.isHorizontal() );

        updateDatasetState();
        updatePreview();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed( ActionEvent ae )
    {
        // Fired by the dataset selector; the chart's state was already set by the selection
        // listener, so only the derived UI is refreshed.
        updateDatasetState();
        updatePreview();
    }

    /**
     * Pie and ring types are the types that allow no second grouping.
     */
    private boolean isPieType()
    {
        switch( chart.getChartType() )
        {
            case Pie_2D:
            case Pie_3D:
            case Ring_2D:
            case Ring_3D:
                return true;
        }
        return false;
    }

    /**
     * Keeps the selector, the chart state and the enabled tables in step. First the option list is
     * shrunk for pie types or expanded for others; then, only if the resulting state differs from
     * currentState, the category and series tables are enabled for the states that use them and
     * the column source is refreshed.
     */
    private void updateDatasetState()
    {
        DatasetState state = datasetSelector.getSelectedItem().getState();
        // Shrinking removes the last option; a chart that was in the two-group state drops to one
        // group, both in the chart and in the selector at index 2.
        if( isPieType() && datasetSelector.getItems().length > 3 ) // shrink
        {
            DatasetOption[] items = datasetOptions( true );
            datasetSelector.setItems( items );
            if( state == DatasetState.State_For_Two_Groups )
            {
                state = DatasetState.State_For_One_Group;
                chart.setDatasetState( state );
                datasetSelector.setSelectedIndex( 2 );
            }
        }
        // Expanding appends the last option back; the earlier options keep their indices, so the
        // old selection index stays valid.
        if( !isPieType() && datasetSelector.getItems().length == 3 ) // expand
        {
            int sel = datasetSelector.getSelectedIndex();
            DatasetOption[] items = datasetOptions( false );
            datasetSelector.setItems( items );
            datasetSelector.setSelectedIndex( sel );
        }
        if( state == currentState )
        {
            return;
        }
        currentState = state;

        boolean withCategory = true;
        boolean withSeries = true;

        switch( state )
        {
            case State_For_All_Records:
            case State_For_Each_Record:
                withCategory = false;
                withSeries = false;
                break;
            case State_For_One_Group:
                withCategory = true;
                withSeries = false;
                break;
            // Two groups allow only one sum: rows after the first are removed by repeatedly
            // removing row 1. For example with three sums the loop runs twice and leaves only the
            // first sum.
            case State_For_Two_Groups:
                withCategory = true;
                withSeries = true;
                SumTableModel model = (SumTableModel)dataTable.getChartModel();
                int rowCount = chart.getSums() != null ? chart.getSums().size() : 0;
                for( int i = 1; i < rowCount; i++ )
                {
                    model.removeRow( 1 );
                }
                break;
        }

        setTableEnabled( categoryTable, withCategory );
        setTableEnabled( seriesTable, withSeries );

        // The column source is refreshed because the set of enabled drop targets just changed.
        columnSource.refresh();
    }

    /**
     * Enables or disables the table together with its wrapper grid, swaps the wrapper style, then
     * refires the data so the blank box and menus are redrawn in the new enabled state.
     */
    private void setTableEnabled( ChartTable table, boolean state )
    {
        Component wrapper = table.getParent();
        table.setEnabled( state );
        wrapper.setEnabled( state );
        wrapper.setStyleName(
                               state ? AdHocStyles.gridTableWrapper.getName()
                                             : AdHocStyles.gridTableWrapperDisabled.getName() );
        table.getChartModel().fireTableDataChanged();
        updateBackground( table );
    }

    /**
     * Picks the wrapper's style background as base, or white without an active application or
     * color. An enabled table whose first row has no value in column 1 gets the invalid color
     * instead; for example an enabled category table with no category returns null there and is
     * marked. A disabled table always keeps the base color.
     */
    private void updateBackground( ChartTable table )
    {
        Color baseColor = Color.WHITE;

        ApplicationInstance app = ApplicationInstance.getActive();
        if( app != null )
        {
            Style style =
                app.getStyle( Grid.class,
                              table.isEnabled() ? AdHocStyles.gridTableWrapper.getName()
                                                      : AdHocStyles.gridTableWrapperDisabled.getName() );
            if( style != null )
            {
                Object bgc = style.getProperty( "background" );
                if( bgc instanceof Color )
                {
                    baseColor = (Color)bgc;
                }
            }
        }

        Color bgc2 = baseColor;
        if( table.isEnabled() )
        {
            ChartTableModel model = table.getChartModel();
            if( model.getRowCount() < 1 || model.getValueAt( 1, 0 ) == null ) // are there actual values?
            {
                bgc2 = DefaultStyle.INVALID_COLOR;
            }
        }
        table.setBackground( bgc2 );
    }

    /**
     * Maps a changed model back to its table by identity and recolors just that one.
     */
    private void onModelChanged( ChartTableModel model )
    {
        if( categoryTable.getChartModel() == model )
        {
            updateBackground( categoryTable );
            return;
        }

        if( seriesTable.getChartModel() == model )
        {
            updateBackground( seriesTable );
            return;
        }

        if( dataTable.getChartModel() == model )
        {
            updateBackground( dataTable );
            return;
        }
    }

    /**
     * Relies on previewMap holding an entry for the chart's type and state; updateDatasetState
     * runs first so pie charts are never left in the two-group state, which has no pie entry.
     */
    private void updatePreview()
    {
        HashMap<DatasetState, MouseOverPreviewLabel> map = previewMap.get( chart.getChartType() );
        MouseOverPreviewLabel preview = map.get( chart.getDatasetState() );
        showPreview( preview );
    }

    /**
     * Does nothing when the same label instance is already shown, which happens when only the
     * state changes between two states sharing a preview.
     */
    private void showPreview( MouseOverPreviewLabel newPreview )
    {
        if( newPreview == currentPreview )
        {
            return;
        }
        Component parent = currentPreview.getParent();
        parent.remove( currentPreview );
        parent.add( newPreview );
        currentPreview = newPreview;
    }

    /**
     * Builds a 20 by 18 px colored box; it is disabled so its disabled background and a zero-width
     * border of the same color are what get drawn.
     */
    private Button createBlankButton( Color color )
    {
        Button blank = new Button();
        blank.setWidth( new Extent( 20 ) );
        blank.setHeight( new Extent( 18 ) );
        blank.setDisabledBackground( color );
        blank.setEnabled( false ); // highlights the "disabled"-styles
        blank.setDisabledBorder( new Border( 0, color, 0 ) );
        blank.setStyleName( "gibtsnicht" );
        return blank;
    }

    /**
     * Base model for the chart tables; add does not store the column itself, subclasses store it
     * in the chart first and then call this to fire the insert and recolor.
     */
    class ChartTableModel extends ActionTableModel
    {

        public void add( VO vo )
        {
            // The insert event is fired for the last row; with an empty model the index is clamped
            // to 0.
            int index = Math.max( getRowCount() - 1, 0 ); // add as last
            fireTableRowsInserted( index, index );
            onModelChanged( this );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void removeRow( int index )
        {
            super.removeRow( index );
            onModelChanged( this );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void fireTableDataChanged()
        {
            super.fireTableDataChanged();
            onModelChanged( this );
        }
    }

    /**
     * Returns its model as a ChartTableModel from every model getter, so callers and the remove
     * column logic see the same object.
     */
    class ChartTable extends RemovableTable
    {

        /**
         * Create new instance.
         *
         * @param model table model
         */
        public ChartTable( ChartTableModel model )
        {
            super( model, messages );
        }

        /**
         * @return the model of this table
         */
        public ChartTableModel getChartModel()
        {
            return (ChartTableModel)super.getTableModel();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ActionTableModel getTableModel()
        {
            return getChartModel();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public TableModel getModel()
        {
            return getChartModel();
        }
    }

    /**
     * Category table: five columns, which are the blank box, the label, the time period menu, the
     * sort menu and the remove button in column 4. It always shows one row whose value in every
     * column is the chart's category, which may be null.
     */
    private ChartTableModel categoryModel()
    {
        return new ChartTableModel()
        {

            public int getColumnCount()
            {
                return 5;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int getRemoveColumn()
            {
                return 4;
            }

            public int getRowCount()
            {
                return 1;
            }

            public Object getValueAt( int column, int row )
            {
                return chart.getCategory();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void removeRow( int row )
            {
                // Clears the category before the base class fires its events, so recoloring sees
                // the slot as empty.
                chart.setCategory( null );
                categoryTable.getSelectionModel().setSelectedIndex( 0, false );
                super.removeRow( row );
            }

            // Only a FieldVO is accepted; it is wrapped in a new GroupVO that replaces any earlier
            // category.
            public void add( VO columnVO )
            {
                if( columnVO instanceof FieldVO )
                {
                    GroupVO group = new GroupVO( (FieldVO)columnVO );
                    chart.setCategory( group );
                    super.add( columnVO );
                }
            }
        };
    }

    /**
     * Series table: same layout and rules as the category table, but it reads and writes the
     * chart's series.
     */
    private ChartTableModel seriesModel()
    {
        return new ChartTableModel()
        {

            public int getColumnCount()
            {
                return 5;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int getRemoveColumn()
            {
                return 4;
            }

            public int getRowCount()
            {
                return 1;
            }

            public Object getValueAt( int column, int row )
            {
                return chart.getSeries();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void removeRow( int row )
            {
                chart.setSeries( null );
                seriesTable.getSelectionModel().setSelectedIndex( 0, false );
                super.removeRow( row );
            }

            public void add( VO columnVO )
            {
                if( columnVO instanceof FieldVO )
                {
                    GroupVO group = new GroupVO( (FieldVO)columnVO );
                    chart.setSeries( group );
                    super.add( columnVO );
                }
            }
        };
    }

    /**
     * Four columns: blank box, label, sum action button, remove button
     */
    private ChartTableModel dataModel()
    {
        return new SumTableModel();
    }

    /**
     * Data table model over the chart's sum list; it also implements RowMover so sums can be
     * reordered.
     */
    private class SumTableModel extends ChartTableModel implements RowMover
    {

        private SumTableModel()
        {
            super();
        }

        public int getColumnCount()
        {
            return 4;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getRemoveColumn()
        {
            return 3;
        }

        /**
         * At least one row is always reported, so an empty chart shows one blank row; getValueAt
         * returns null for it, which updateBackground treats as missing data.
         */
        public int getRowCount()
        {
            int size = chart.getSums() != null ? chart.getSums().size() : 0;
            return Math.max( 1, size );
        }

        public Object getValueAt( int column, int row )
        {
            List<SumVO> sums = chart.getSums();
            if( sums != null && row >= 0 && row < sums.size() )
            {
                return sums.get( row );
            }
            return null;
        }

        /**
         * Swaps the sum at index with its neighbour and returns the new index; if either index is
         * outside the list the order is left as it was. For example index 2 moved up swaps rows 1
         * and 2, fires updates for rows 1 to 2 and returns 1, while index 0 moved up returns 0
         * unchanged.
         */
        @Override
        public int shiftIndex( int index, boolean up )
        {
            List<SumVO> sums = chart.getSums();
            int sni = index + (up ? -1 : 1);
            if( sums != null && sni >= 0 && sni < sums.size() && index >= 0 && index < sums.size() )
            {
                SumVO tempVO = sums.get( index );
                sums.set( index, sums.get( sni ) );
                sums.set( sni, tempVO );
                fireTableRowsUpdated( Math.min( sni, index ), Math.max( sni, index ) );
                return sni;
            }
            return index;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void removeRow( int row )
        {
            // Once the last sum is gone, row 0 is deselected and selection is disabled, matching
            // the state set up in buildLayout.
            chart.getSums().remove( row );

            if( chart.getSums() == null || chart.getSums().size() == 0 )
            {
                dataTable.getSelectionModel().setSelectedIndex( 0, false );
                dataTable.setSelectionEnabled( false );
            }

            super.removeRow( row );
        }

        /**
         * Turns a dropped field into a new sum built by the factory from the field and the
         * existing sums. In the two-group state every existing sum is removed first, so only the
         * new sum remains; non-field values are ignored.
         */
        public void add( VO columnVO )
        {
            if( columnVO instanceof FieldVO )
            {
                dataTable.setSelectionEnabled( true );
                if( currentState == DatasetState.State_For_Two_Groups )
                {
                    int rowCount = chart.getSums() != null ? chart.getSums().size() : 0;
                    for( int i = 0; i < rowCount; i++ )
                    {
                        removeRow( 0 );
                    }
                }
                List<SumVO> sums = chart.getSums();
                if( sumBuilder == null )
                {
                    sumBuilder = new SumOperationFactory( messages, getController().getLocale() );
                }
                sums.add( sumBuilder.createSum( (FieldVO)columnVO, sums, getController().isDataViewMode() ) );
                super.add( columnVO );
            }
        }
    }

    /**
     * Renders group rows: a colored box in column 0 while the table and its wrapper are enabled,
     * the field label in column 1, a time period menu in column 2 and a sort menu in column 3.
     */
    private class GroupRenderer implements TableCellRenderer
    {

        private final Color color;

        private VOLabelFactory labelFactory = new VOLabelFactory( false );

        /**
         * Create new instance.
         *
         * @param color
         */
        public GroupRenderer( Color color )
        {
            super();
            this.color = color;
        }

        public Component getTableCellRendererComponent( final Table table, final Object value, final int column,
                                                        final int row )
        {
            if( column == 0 ) // blank box
            {
                boolean active = table.isEnabled() && table.getParent().isEnabled();
                return active ? createBlankButton( color ) : new Label();
            }

            // The category or series row is shown even when empty; every cell after the box is
            // then an empty label.
            if( !(value instanceof GroupVO) )
            {
                return new Label();
            }

            final GroupVO group = (GroupVO)value;

            if( column == 1 )
            {
                labelFactory.setRawNames( !getController().isDataViewMode() );
                Label label = labelFactory.createLabel( group.getField() );
                label.setLineWrap( false );
                label.setStyleName( "plain" );
                return label;
            }

            if( column == 2 || column == 3 )
            {

                // Only date or time fields get a period menu; for others the cell stays empty.
                if( column == 2 && !group.containsDateTimeField() )
                {
                    return null; // does not contain any date or time field, will remain blank
                }
                // Menu items carry their choice in the KEY_VALUE attribute; its type decides
                // whether the sort order, the time period or the interval type is written to the
                // group, and the root menu is updated to show the same choice.
                ActionListener listener = new ActionListener()
                {

                    @Override
                    public void actionPerformed( ActionEvent ae )
                    {
                        MenuItem menu = (MenuItem)ae.getSource();
                        Object mod = menu.getAttribute( "KEY_VALUE" );
                        SortMenu parentMenu = (SortMenu)menu.getRootMenu();
                        if( mod instanceof SortOrder )
                        {
                            group.setSortOrder( (SortOrder)mod );
                            parentMenu.setSortOrder( (SortOrder)mod );
                        }
                        else if( mod instanceof TimePeriod )
                        {
                            group.setGroupingByTimePeriod( (TimePeriod)mod );
                            parentMenu.setTimePeriod( (TimePeriod)mod );
                        }
                        else if( mod instanceof IntervalType )
                        {
                            group.setIntervalType( (IntervalType)mod );
                            parentMenu.setIntervalType( (IntervalType)mod );
                        }
                    }
                };
                // The value type of the field is passed to the period menu together with an id
                // built from the row.
                int dataType = group.getField().getValueType();

                SortMenu smenu;
                if( column == 2 )
                {
                    smenu = new SortMenu( listener, group.getGroupingByTimePeriod(), group.getIntervalType(), messages,
                                          dataType, "Row" + row );
                }
                else
                {
                    smenu = new SortMenu( listener, group.getSortOrder(), true, messages );
                }
                smenu.setClickToOpen( true );
                smenu.setKeepAlive( false );
                smenu.setEnabled( table.isEnabled() );
                return smenu;
            }
            return null;
        }
    }

    /**
     * Renders sum rows: the colored box, the sum label, and a button opening the sum dialog; other
     * columns yield no component.
     */
    private class SumRenderer implements TableCellRenderer
    {

        private final Color color;

        private VOLabelFactory labelFactory = new VOLabelFactory( false );

        /**
         * Background of the table's own style, read once in the constructor; white if none is
         * found. It colors the box of an inactive table.
         */
        private Color defaultColor = Color.WHITE;

        /**
         * Create new instance.
         *
         * @param color
         * @param table
         */
        public SumRenderer( Color color, Table table )
        {
            super();
            this.color = color;

            ApplicationInstance app = ApplicationInstance.getActive();
            if( app != null )
            {
                Style style = app.getStyle( table.getClass(), table.getStyleName() );
                if( style != null )
                {
                    Object bgc = style.getProperty( "background" );
                    if( bgc instanceof Color )
                    {
                        defaultColor = (Color)bgc;
                    }
                }
            }
        }

        public Component getTableCellRendererComponent( final Table table, final Object value, final int column,
                                                        final int row )
        {
            // Unlike the group renderer, the box is always drawn; only its color shows whether the
            // table is active.
            if( column == 0 ) // blank box
            {
                boolean active = table.isEnabled() && table.getParent().isEnabled();
                return createBlankButton( active ? color : defaultColor );
            }

            if( !(value instanceof SumVO) )
            {
                return new Label();
            }

            final SumVO sum = (SumVO)value;

            if( column == 1 )
            {
                labelFactory.setRawNames( !getController().isDataViewMode() );
                Label label = labelFactory.createLabel( (VO)value );
                label.setLineWrap( false );
                label.setStyleName( "plain" );
                return label;
            }

            if( column == 2 )
            {
                Button button = new Button( sumIcon );
                button.setToolTipText( messages.getMsg( "SumDialog.title" ) );
                button.setStyleName( AdHocStyles.buttonInTable.getName() );
                button.addActionListener( new ActionListener()
                {

                    @Override
                    public void actionPerformed( ActionEvent event )
                    {
                        // Every loaded column is offered to the dialog as a field; the list is
                        // empty before load has run.
                        List<FieldVO> fields =
                            new ArrayList<FieldVO>( voList != null ? voList.size() : 0 );
                        if( voList != null )
                        {
                            for( VO vo : voList )
                            {
                                fields.add( (FieldVO)vo );
                            }
                        }
                        final SumDialog dialog =
                            new SumDialog( sum, messages, getController().getLocale(), fields, chart.getSums(),
                                           getController().isDataViewMode(), true );
                        // The dialog is added to the content of the active default window rather
                        // than to this page.
                        ApplicationInstance.getActive().getDefaultWindow().getContent().add( dialog );
                        dialog.addWindowPaneListener( new WindowPaneListener()
                        {

                            public void windowPaneClosing( WindowPaneEvent paneEvent )
                            {
                                // When the dialog closes with a changed result, the original sum
                                // is looked up in the list by indexOf and replaced, and only that
                                // row is refired.
                                SumVO result = dialog.getResult();
                                if( !result.equals( sum ) )
                                {
                                    int index = chart.getSums().indexOf( sum );
                                    chart.getSums().set( index, result );
                                    dataTable.getChartModel().fireTableRowsUpdated( index, index );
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
}
