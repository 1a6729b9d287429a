package com.inet.remote.gui.modules.datasource;

import com.inet.remote.gui.i18n.Msg;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.config.datasource.widget.DriverStyleSheet;
import com.inet.report.config.datasource.widget.DriverStyleSheetFactory;

import java.util.Arrays;
import java.util.List;

import nextapp.echo2.app.event.TableModelListener;
import nextapp.echo2.app.table.TableModel;

/**
 * Table model for the data source table
 */
public class DataSourceTableModel implements TableModel
{

    private List<DataSourceConfiguration> configurations;

    private final Msg msg;

    private final int scope;

    private final DriverStyleSheetFactory stylesheetFactory;

    /**
     * Create a table model for the data sources
     * 
     * @param scope
     *            the scope to show
     * @param msg
     *            the locale resources
     * @param stylesheetFactory
     *            the stylesheet factory used to find the driver display names
     */
    DataSourceTableModel( int scope, Msg msg, DriverStyleSheetFactory stylesheetFactory )
    {
        this.scope = scope;
        this.msg = msg;
        this.stylesheetFactory = stylesheetFactory;
        refresh();
    }

    /**
     * Listeners are dropped, so the table is never told about changes made by refresh.
     */
    @Override
    public void addTableModelListener( TableModelListener listener )
    {
        // not implemented, cannot change
    }

    @Override
    public Class<?> getColumnClass( int columnIndex )
    {
        return String.class;
    }

    @Override
    public int getColumnCount()
    {
        return 2;
    }

    @Override
    public String getColumnName( int columnIndex )
    {
        switch( columnIndex )
        {
            case 0:
                return msg.getMsg( "property_name" );
            default:
                return msg.getMsg( "driver" );
        }
    }

    @Override
    public int getRowCount()
    {
        return configurations.size();
    }

    /**
     * Returns the cell value; for the name column the unmodified configuration name.
     *
     * @param column
     *            the column index
     * @param row
     *            the row index
     * @return the cell value
     */
    public Object getCellValue( int column, int row )
    {
        // Only the name column differs from getValueAt: it returns the name with no bracket
        // replacement.
        if( column == 0 )
        {
            return configurations.get( row ).getConfigurationName();
        }
        return getValueAt( column, row );
    }

    @Override
    public Object getValueAt( int column, int row )
    {
        DataSourceConfiguration configuration = configurations.get( row );
        if( column == 0 )
        {
            // Angle brackets are shown as square brackets, e.g. "a<b>" is shown as "a[b]"; the
            // configuration name is not changed.
            return configuration.getConfigurationName().replaceAll( "<", "[" ).replaceAll( ">", "]" );
        }

        // Without a driver stylesheet, the cell shows the driver class name, then the database
        // class name, then an empty string.
        DriverStyleSheet stylesheet = stylesheetFactory.getDriverStylesheetByDataSourceConfiguration( configuration );

        if( stylesheet == null )
        {
            // no name in the stylesheet, so we take the driver class name
            String driverClassname = configuration.getDriverClassname();
            if( driverClassname != null && driverClassname.length() > 0 )
            {
                return driverClassname;
            }
            // if there is no driver class name configured, try the database class name.
            String databaseClassname = configuration.getDatabaseClassname();
            if( databaseClassname != null && databaseClassname.length() > 0 )
            {
                return databaseClassname;
            }
            // no values, return an empty string.
            return "";
        }

        return stylesheet.getDisplayName();
    }

    @Override
    public void removeTableModelListener( TableModelListener listener )
    {
        // nothing changes so nothing to remove.
    }

    /**
     * "Refresh" the table model. The data is read from {@link DataSourceConfigurationManager}.
     */
    public void refresh()
    {
        // The list is a snapshot taken on refresh. No listeners are told about it, so a table must
        // be refreshed before it shows changes.
        this.configurations = Arrays.asList( DataSourceConfigurationManager.getDataSourceConfigurations( scope ) );
    }

}
