/*
 * Lists the drivers reported by DriverFinder in a sortable, single-selection table with a button
 * bar below it, and turns the chosen driver into a new data source configuration. build creates
 * the table model, the table and the bar afresh, and the bar listens to the table's selection so
 * OK is enabled only while a row is selected. OK creates a DataSourceConfiguration from the fixed
 * name and the selected class name, fills in stylesheet defaults when a stylesheet matches the
 * displayed driver name, and hands the result to the owning module with the fixed scope. The
 * search button runs a class path scan in a progress dialog and calls build again when that dialog
 * closes. Cancel asks the owner to rebuild its tabs for the scope.
 */
package com.inet.remote.gui.modules.datasource;

import com.inet.lib.swing.progress.DefaultProgressTask;
import com.inet.remote.gui.echo2.ProgressDialog;
import com.inet.remote.gui.i18n.Msg;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DriverFinder;
import com.inet.report.config.datasource.widget.DriverStyleSheet;
import com.inet.report.config.datasource.widget.DriverStyleSheetFactory;
import com.inet.report.util.ClassFinder;

import echopointng.table.DefaultSortableTableModel;
import echopointng.table.DefaultTableCellRendererEx;
import echopointng.table.SortableTable;
import echopointng.table.SortableTableModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.ChangeEvent;
import nextapp.echo2.app.event.ChangeListener;
import nextapp.echo2.app.event.WindowPaneEvent;
import nextapp.echo2.app.event.WindowPaneListener;
import nextapp.echo2.app.layout.GridLayoutData;
import nextapp.echo2.app.list.ListSelectionModel;
import nextapp.echo2.app.table.DefaultTableModel;
import nextapp.echo2.app.table.TableColumnModel;

/**
 * This {@link ContentPane} contains the {@link SortableTable} containing all drivers known to the {@link DriverFinder}.
 * The {@link DriverButtonBar} contains actions to search the class path for new drivers. The selected driver will be
 * used to create a new {@link DataSourceConfiguration}.
 */
public class DriverSelectionPane extends ContentPane
{
    private SortableTable driverTable;

    /**
     * Copy of the class map that DriverFinder fills while loading drivers; it is refreshed on each
     * build.
     */
    private Map<String, String> driverNames;

    private DriverButtonBar buttonBar;

    private final Msg msg;

    /**
     * Scope passed on to the owner, both with a new configuration and on Cancel.
     */
    private int scope;

    private Grid layoutGrid;

    /**
     * Name given to every configuration created from this pane.
     */
    private final String name;

    private final DriverStyleSheetFactory styleSheetFactory;

    private final DataSourceModule owner;

    /**
     * The {@link SortableTable} and the {@link DriverButtonBar} will be wrapped in a {@link Grid}.
     *
     * @param owner
     *            the {@link DataSourceModule}, needed for the {@link DataSourceModule#showConfiguration} method
     * @param msg
     *            the {@link Msg} of the {@link DataSourceModule}
     * @param scope
     *            the scope the new {@link DataSourceConfiguration} will be saved in
     * @param name
     *            the name of the new {@link DataSourceConfiguration}
     * @param factory
     *            the {@link DriverStyleSheetFactory} used to get the stylesheet for the selected driver
     */
    public DriverSelectionPane( DataSourceModule owner,
                                Msg msg,
                                int scope,
                                String name,
                                DriverStyleSheetFactory factory )
    {
        this.driverNames = new HashMap<String, String>();
        this.owner = owner;
        this.msg = msg;
        this.scope = scope;
        this.name = name;
        this.styleSheetFactory = factory;
        build();
    }

    /**
     * (Re)builds the driver table and the button bar.
     */
    protected void build()
    {
        // Clears the earlier grid, so a rebuild after a class path search replaces the table
        // instead of adding a second one.
        removeAll();
        DefaultSortableTableModel defaultSortableTableModel = createDriverModel();

        // A new table is created on each build, so the selection starts empty again and OK starts
        // disabled.
        driverTable = new SortableTable( defaultSortableTableModel );
        driverTable.setStyleName( "configmanager.scopetable" );
        driverTable.setDefaultRenderer( new DefaultTableCellRendererEx() );

        ListSelectionModel selectionModel = driverTable.getSelectionModel();
        selectionModel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

        buttonBar = new DriverButtonBar( owner, driverTable, msg );

        // The bar enables OK from this selection model's changes, so it must be attached to the
        // model of the same table it reads from.
        selectionModel.addChangeListener( buttonBar );

        TableColumnModel columnModel = driverTable.getColumnModel();
        // The four columns, in model order driver name, class name, company and version, split the
        // width 30/30/30/10 percent.
        columnModel.getColumn( 0 ).setWidth( new Extent( 30, Extent.PERCENT ) );
        columnModel.getColumn( 1 ).setWidth( new Extent( 30, Extent.PERCENT ) );
        columnModel.getColumn( 2 ).setWidth( new Extent( 30, Extent.PERCENT ) );
        columnModel.getColumn( 3 ).setWidth( new Extent( 10, Extent.PERCENT ) );

        layoutGrid = new Grid( 1 );
        layoutGrid.setWidth( new Extent( 100, Extent.PERCENT ) );
        // Only the first row, which holds the table, is given a height of 80 pixels; the button
        // row sizes itself.
        layoutGrid.setRowHeight( 0, new Extent( 80 ) );
        layoutGrid.setInsets( new Insets( 5 ) );

        GridLayoutData layoutData = new GridLayoutData();
        layoutData.setAlignment( Alignment.ALIGN_TOP );
        driverTable.setLayoutData( layoutData );

        layoutData = new GridLayoutData();
        layoutData.setAlignment( Alignment.ALIGN_RIGHT );
        buttonBar.setLayoutData( layoutData );

        driverTable.addActionListener( new ActionListener()
        {

            @Override
            public void actionPerformed( ActionEvent event )
            {
            }
        } );

        layoutGrid.add( driverTable );
        layoutGrid.add( buttonBar );

        add( layoutGrid );
    }

    private DefaultSortableTableModel createDriverModel()
    {
        // Four columns and no rows; the overridden addRow keeps the rows ordered by driver name as
        // they are added.
        DefaultTableModel model = new DefaultTableModel( 4, 0 )
        {
            @Override
            public void addRow( Object[] rowData )
            {
                String driver = rowData[0].toString();
                String className = rowData[1].toString();

                // An entry whose display name equals its class name is only added once
                boolean driverEntry = !driver.equals( className );

                int rowCount = getRowCount();

                if( !driverEntry )
                {
                    // If className already exists, don't add it
                    for( int i = 0; i < rowCount; i++ )
                    {
                        if( className.equals( getValueAt( 1, i ).toString() ) )
                            return;
                    }

                    // Shortens a class name to its simple name, e.g. "a.b.MyDriver" becomes
                    // "MyDriver"; the caller's row array is changed in place.
                    if( driver.indexOf( '.' ) != -1 )
                        driver = driver.substring( driver.lastIndexOf( '.' ) + 1, driver.length() );

                    rowData[0] = driver;
                }

                // Inserts before the first row whose name is equal or greater ignoring case,
                // otherwise appends. Example: with rows "Alpha" and "Gamma", "beta" is inserted at
                // index 1, between them; a name equal to an existing one goes before that row.
                for( int i = 0; i < rowCount; i++ )
                {
                    if( getValueAt( 0, i ).toString().compareToIgnoreCase( driver ) >= 0 )
                    {
                        super.insertRow( i, rowData );
                        return;
                    }
                }

                super.addRow( rowData );
            }
        };

        List<Object[]> driverList = new ArrayList<Object[]>();
        Map<String, String> knownDriverClasses = new HashMap<String, String>();
        // The finder for the active session's locale fills both collections. Each row array needs
        // at least two non-null values, since addRow calls toString on the first two.
        DriverFinder.getInstance( ApplicationInstance.getActive().getLocale() ).loadAllDrivers( driverList, knownDriverClasses );

        for( Object[] driverInfo : driverList )
            model.addRow( driverInfo );

        model.setColumnName( 0, msg.getMsg( "driver" ) );
        model.setColumnName( 1, msg.getMsg( "dl.className" ) );
        model.setColumnName( 2, msg.getMsg( "dl.driverCompany" ) );
        model.setColumnName( 3, msg.getMsg( "dl.driverVersion" ) );

        driverNames.putAll( knownDriverClasses );

        DefaultSortableTableModel sortableModel = new DefaultSortableTableModel( model );
        // The model starts out sorted by driver name, ascending.
        sortableModel.sortByColumn( 0, SortableTableModel.ASCENDING );
        // Applies to String columns: strings are compared case-insensitively and null orders
        // before any text, so "beta" sorts after "Alpha" and null sorts first.
        sortableModel.setColumnComparator( String.class, new Comparator<String>()
        {
            @Override
            public int compare( String string1, String string2 )
            {
                if( string1 == null && string2 == null )
                    return 0;
                if( string1 == null )
                    return -1;
                if( string2 == null )
                    return 1;

                return string1.toLowerCase().compareTo( string2.toLowerCase() );
            }
        } );

        return sortableModel;
    }

    /**
     * Contains the buttons.
     */
    private class DriverButtonBar extends Row implements ChangeListener
    {

        /**
         * Stays disabled until the selection model reports a selected row, through stateChanged.
         */
        private Button okButton;

        private Button searchButton;

        /**
         * Creates a new {@link DriverButtonBar}. The buttons are wrapped in a row.
         *
         * @param owner
         *            the {@link DataSourceModule}, needed for the {@link DataSourceModule#showConfiguration}
         *            method
         * @param summaryTable
         *            the {@link SortableTable} whose selected driver is used
         * @param msg
         *            the {@link Msg} of the {@link DataSourceModule}
         */
        public DriverButtonBar( final DataSourceModule owner, final SortableTable summaryTable, Msg msg )
        {
            this.setCellSpacing( new Extent( 2 ) );

            searchButton = new Button( msg.getMsg( "dl.searchInClasspath" ) );
            searchButton.addActionListener( new ActionListener()
            {
                @Override
                public void actionPerformed( ActionEvent event )
                {
                    // Starts the class finder, then polls it every 500 milliseconds under the
                    // task's own lock. Each poll passes the finder's message and progress value to
                    // the dialog, until the value reaches the maximum or cancel is called.
                    DefaultProgressTask progressTask = new DefaultProgressTask<Void>()
                    {
                        private final ClassFinder classFinder = ClassFinder.getClassFinderForDriverAndDatabaseClasses();

                        private boolean canceled;

                        @Override
                        public Void call() throws Exception
                        {
                            classFinder.start();
                            synchronized( this )
                            {
                                while( !( classFinder.getValue() >= classFinder.getMaximum() ) && !canceled )
                                {
                                    wait( 500 );
                                    int value = classFinder.getValue();
                                    setCurrentMessage( classFinder.getMessage() );
                                    setCurrentValue( value );
                                }
                            }
                            return null;
                        }

                        @Override
                        public void cancel()
                        {
                            // Only ends the polling loop at its next wake-up; the class finder
                            // itself is not stopped here.
                            canceled = true;
                        }
                    };
                    // When the progress dialog closes, build queries DriverFinder again, so
                    // drivers found by the scan can appear in the new table.
                    new ProgressDialog( msg.getMsg( "dl.searchInClasspath" ), progressTask, 500, new WindowPaneListener()
                    {
                        @Override
                        public void windowPaneClosing( WindowPaneEvent e )
                        {
                            build();
                        }
                    } );
                }
            } );

            okButton = new Button( msg.getMsg( "ok" ) );
            okButton.addActionListener( new ActionListener()
            {

                @Override
                public void actionPerformed( ActionEvent event )
                {
                    // Returns -1 when nothing is selected, in which case OK does nothing.
                    int selectedIndex = summaryTable.getSelectionModel().getMinSelectedIndex();
                    if( selectedIndex >= 0 )
                    {
                        // Both cells are read from the table's model and cast, so they must hold
                        // Strings; column 0 holds the displayed, possibly shortened, name.
                        String displayedName = (String)summaryTable.getModel().getValueAt( 0, selectedIndex );
                        String className = (String)summaryTable.getModel().getValueAt( 1, selectedIndex );
                        // The stylesheet is looked up by displayed name. Without a match the
                        // configuration gets no defaults, and the owner receives null as the
                        // stylesheet.
                        DriverStyleSheet stylesheet = styleSheetFactory.getDriverStylesheet( displayedName );
                        DataSourceConfiguration newConfiguration = new DataSourceConfiguration( name, className );
                        if( stylesheet != null )
                            newConfiguration.putStylesheetDefaultValues( stylesheet );
                        owner.showConfiguration( newConfiguration, scope, stylesheet );
                    }
                }
            } );
            okButton.setEnabled( false );

            Button cancelButton = new Button( msg.getMsg( "cancel" ) );
            cancelButton.addActionListener( new ActionListener()
            {
                @Override
                public void actionPerformed( ActionEvent event )
                {
                    // Leaves driver selection without creating anything; the null second argument
                    // is passed on as given.
                    owner.buildTabs( scope, null );
                }
            } );

            setCellSpacing( new Extent( 5 ) );

            GridLayoutData layoutData = new GridLayoutData();
            layoutData.setInsets( new Insets( 5 ) );
            layoutData.setAlignment( Alignment.ALIGN_RIGHT );
            setLayoutData( layoutData );

            add( searchButton );
            add( okButton );
            add( cancelButton );
        }

        @Override
        public void stateChanged( ChangeEvent event )
        {
            // driverTable is the table this bar was built with, since build assigns both together
            // and a rebuild replaces both.
            okButton.setEnabled( !driverTable.getSelectionModel().isSelectionEmpty() );
        }

    }

}
