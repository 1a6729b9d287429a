package com.inet.remote.gui.modules.datasource;

import com.inet.remote.gui.i18n.Msg;
import com.inet.report.config.datasource.widget.DriverStyleSheetFactory;

import echopointng.table.DefaultSortableTableModel;
import echopointng.table.SortableTable;
import echopointng.table.SortableTableModel;

import java.util.Comparator;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.layout.GridLayoutData;
import nextapp.echo2.app.list.ListSelectionModel;
import nextapp.echo2.app.table.TableColumnModel;

/**
 * This is a ContentPane containing a datasource table for a certain scope.
 */
public class DataSourceScopePane extends ContentPane implements ActionListener
{

    private Msg messages;
    private SortableTable scopeTable;

    private final int scope;
    private DatasourceButtonPanel selectionHandler;

    private final DataSourceModule controller;

    private final DriverStyleSheetFactory styleSheetFactory;

    /**
     * Create new ScopePane.
     * 
     * @param controller
     *            the controller
     * @param scope
     *            the scope of this node.
     * @param messages
     *            the message provider.
     * @param styleSheetFactory
     *            the factory to get style sheets of all available drivers.
     */
    public DataSourceScopePane( DataSourceModule controller, int scope, Msg messages, DriverStyleSheetFactory styleSheetFactory )
    {
        this.styleSheetFactory = styleSheetFactory;
        setStyleName( "tabpane" );
        this.controller = controller;
        this.scope = scope;
        this.messages = messages;
        //create the table model
        DefaultSortableTableModel model = createTableModel();

        // The table wraps the data model in a sortable view, so view row indices differ from model
        // row indices; selectByName converts between them.
        scopeTable = new SortableTable( model );
        scopeTable.setStyleName( "configmanager.scopetable" );
        ListSelectionModel selectionModel = scopeTable.getSelectionModel();
        // Multiple rows may be selected, but getSelectedName only reports the lowest selected
        // index.
        selectionModel.setSelectionMode( ListSelectionModel.MULTIPLE_SELECTION );
        selectionHandler = new DatasourceButtonPanel( this, scopeTable, scope, messages );
        selectionModel.addChangeListener( selectionHandler );
        TableColumnModel columnModel = scopeTable.getColumnModel();
        // Column 0 holds the name and takes 30 percent; the remaining 70 percent goes to column 1.
        columnModel.getColumn( 0 ).setWidth( new Extent( 30, Extent.PERCENT ) );
        columnModel.getColumn( 1 ).setWidth( new Extent( 70, Extent.PERCENT ) );

        //create the layout for the whole scope node (table + buttons)
        Grid grid = new Grid( 2 );
        grid.setWidth( new Extent( 100, Extent.PERCENT ) );
        // The second grid column holds the button panel at a fixed width, and the table takes the
        // rest of the 100 percent width.
        grid.setColumnWidth( 1, new Extent( 100 ) );
        grid.setInsets( new Insets( 5 ) );
        //all parts aligned at top
        GridLayoutData data = new GridLayoutData();
        data.setAlignment( Alignment.ALIGN_TOP );
        scopeTable.setLayoutData( data );
        // The same layout data instance is shared by the table and the button panel, so both stay
        // top aligned.
        selectionHandler.setLayoutData( data );

        //register an action listener that does nothing
        scopeTable.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                //intentionally empty
            }
        } );
        // render id depends on the scope
        scopeTable.setRenderId( "scopePane" + scope );

        //add parts to the new line
        grid.add( scopeTable );
        grid.add( selectionHandler );
        //add the grid for the scope node to the content pane
        add( grid );
    }

	private DefaultSortableTableModel createTableModel()
	{
		DataSourceTableModel tableModel = new DataSourceTableModel(scope, messages, styleSheetFactory);
        DefaultSortableTableModel model= new DefaultSortableTableModel( tableModel );
		// sort the whole table after the name
		model.sortByColumn( 0, SortableTableModel.ASCENDING );
		// use a special Comparator for string to ignore capitalization
        model.setColumnComparator( String.class, new Comparator<String>()
        {

            @Override
            public int compare( String o1, String o2 )
            {
                // Nulls sort before every non-null string, and two nulls are equal, so rows
                // without a value never raise an exception while sorting.
                if( o1 == null && o2 == null )
                {
                    return 0;
                }
                if( o1 == null )
                {
                    return -1;
                }
                if( o2 == null )
                {
                    return 1;
                }
                // Comparison is case-insensitive, so "abc" and "ABC" compare as equal and keep no
                // fixed relative order.
                return o1.toLowerCase().compareTo( o2.toLowerCase() );
            }
        } );
		return model;
	}

	/**
	 * Refreshes the table data and clears the selection.
	 */
    public void actionPerformed( ActionEvent e )
    {
        DefaultSortableTableModel model = (DefaultSortableTableModel)scopeTable.getModel();
        //update the current table model
        ( (DataSourceTableModel)model.getUnderlyingTableModel() ).refresh();
        //next line is needed to update table changes
        model.fireTableDataChanged();
        // Setting the current directive again re-sorts the view after the data change, so
        // refreshed rows appear in the same sort order.
        model.setSortDirective( model.getCurrentSortColumn(), model.getSortDirective( model.getCurrentSortColumn() ) );
        // Selection indices may point at different rows after the refresh, so the selection is
        // dropped.
        scopeTable.getSelectionModel().clearSelection();
    }

    /**
     * Create new datasource in this scope. This method will be called by the buttons in the listener.
     */
    void editScope()
    {
        controller.showNewNameDialog( scope );
    }

    void addScope( String dataSource, int sourceScope )
    {
        controller.openConfiguration( dataSource, sourceScope );
    }

    void renameScope( int sourceScope, String newScopeName )
    {
        controller.buildTabs( sourceScope, newScopeName );
    }

    /**
     * Select the object with the specified name. If object name is null the selection will be cleared.
     * 
     * @param name
     *            the name of the object
     */
    void selectByName( String name )
    {
        if( name == null )
        {
            scopeTable.getSelectionModel().clearSelection();
            return;
        }
        int rowIndex = -1;
        DefaultSortableTableModel model = (DefaultSortableTableModel)scopeTable.getModel();

        // The search runs over the unsorted underlying model, and the first exact, case-sensitive
        // match wins.
        for( int row = 0; row < ( (DataSourceTableModel)model.getUnderlyingTableModel() ).getRowCount(); row++ )
        {
            if( name.equals( (String)( (DataSourceTableModel)model.getUnderlyingTableModel() ).getCellValue( 0, row ) ) )
            {
                rowIndex = row;
                break;
            }
        }
        // An unknown name leaves the current selection unchanged.
        if( rowIndex == -1 )
        {
            return;
        }
        // The found model row is converted to its position in the sorted view before selecting it,
        // because the selection model works on view indices.
        rowIndex = model.toSortedViewRowIndex( rowIndex );
        scopeTable.getSelectionModel().setSelectedIndex( rowIndex, true );
    }

    /**
     * @return the scope of this tabpane
     */
    public int getScope()
    {
        return scope;
    }

    /**
     * @return the selected name
     */
    public String getSelectedName()
    {
        //name is in first column
        int selectedIndex = scopeTable.getSelectionModel().getMinSelectedIndex();
        if( selectedIndex > -1 )
        {
            // The value is read through the sorted model, so selectedIndex is used as a view row.
            Object selectedObject = ( (DefaultSortableTableModel)scopeTable.getModel() ).getValueAt( 0, selectedIndex );
            if( selectedObject != null )
            {
                return selectedObject.toString();
            }
        }
        return null;
    }

}
