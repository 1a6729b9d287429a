/*
 * Shows the available datasources in a two-column table of name and driver and reports which one
 * the user picked. load sorts the given VOList in place by case-insensitive name and refreshes the
 * table, whose model reads directly from the datasources field. A single click fires
 * PROP_USER_DATA_CHANGE with getVO, which builds a new DatasourceVO from the selected row's name
 * and driver; a double click asks the controller for ACTION_NEXT. select maps a VO to a row index
 * with indexOf on the sorted list.
 */
package com.inet.remote.gui.modules.adhoc.page;

import com.inet.adhoc.base.model.DatasourceVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.PageType;
import com.inet.remote.gui.echo2.DoubleClickTable;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.style.AdHocStyles;

import java.util.Collections;
import java.util.Comparator;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.TaskQueueHandle;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.table.AbstractTableModel;
import nextapp.echo2.app.table.TableCellRenderer;

/**
 * This {@link AdHocPage} lists the {@link DatasourceVO datasources}. It displays a table with their names and driver.
 */
public class DatasourcePage extends AdHocPage
{

    private Table datasourceTable;

    /**
     * Read by DatasourceTableModel for every cell and the row count; null until load runs.
     */
    private VOList<DatasourceVO> datasources;

    private final Msg messages;

    /**
     * @param msg a {@link Msg} for i18n
     */
    @SuppressWarnings("serial")
    public DatasourcePage( Msg msg )
    {
        super( PageType.Datasource );
        messages = msg;
        datasourceTable = new DoubleClickTable( new DatasourceTableModel() );
        add( datasourceTable );

        datasourceTable.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                if( "dblActionCommand".equals( e.getActionCommand() ) )
                {
                    // The page is disabled while the controller handles ACTION_NEXT and re-enabled
                    // when that call returns; load also re-enables it.
                    setEnabled( false );
                    getController().actionPerformed( new ActionEvent( e.getSource(), "ACTION_NEXT" ) );
                    setEnabled( true );
                }
                else
                {
                    firePropertyChange( "PROP_USER_DATA_CHANGE", getPageType(), getVO() );
                }
            }
        } );

        datasourceTable.setDefaultHeaderRenderer( new TableCellRenderer()
        {
            public Component getTableCellRendererComponent( Table table, Object value, int column, int row )
            {
                // Header cells render as disabled, styled buttons showing the localized column
                // name.
                Button button = new Button( value.toString() );
                button.setStyleName( AdHocStyles.buttonInTableHeader.getName() );
                button.setEnabled( false );
                return button;
            }
        } );
        datasourceTable.setDefaultRenderer( Object.class, new TableCellRenderer()
        {
            public Component getTableCellRendererComponent( Table table, Object value, int column, int row )
            {
                Label label = new Label( value == null ? "" : value.toString() );
                label.setLineWrap( false );
                label.setStyleName( "plain" );
                return label;
            }
        } );
        datasourceTable.setSelectionEnabled( true );
        datasourceTable.setEnabled( true );
        datasourceTable.setStyleName( AdHocStyles.tableList.getName() );
    }

    @Override
    public VO getVO()
    {
        // The highest selected row index is used; -1 means no selection, giving null.
        int selected = datasourceTable.getSelectionModel().getMaxSelectedIndex();
        if( selected == -1 )
        {
            return null;
        }

        // The model takes the column first, then the row: column 0 is the name, column 1 the
        // driver. The result is a new DatasourceVO, not the instance held in the list.
        String name = (String)datasourceTable.getModel().getValueAt( 0, selected );
        String driver = (String)datasourceTable.getModel().getValueAt( 1, selected );
        DatasourceVO datasourceVo = new DatasourceVO( name, driver );

        return datasourceVo;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void load( VO data )
    {
        setEnabled( true );
        datasources = (VOList<DatasourceVO>)data;
        if( datasources != null && datasources.getVOList() != null )
        {
            // Sorting changes the list held by the VOList, so table rows and the indexOf in select
            // both follow sorted order; for example "beta", "Alpha" becomes "Alpha", "beta". A
            // null name would throw NullPointerException.
            Collections.sort( datasources.getVOList(), new Comparator<DatasourceVO>()
            {
                private int compareByName( DatasourceVO o1, DatasourceVO o2 )
                {
                    String name1 = o1.getName();
                    String name2 = o2.getName();
                    return name1.toLowerCase().compareTo( name2.toLowerCase() );
                }

                @Override
                public int compare( DatasourceVO o1, DatasourceVO o2 )
                {
                    return compareByName( o1, o2 );
                }
            } );
        }
        ((DatasourceTableModel)datasourceTable.getModel()).fireTableDataChanged();
    }

    @Override
    public void select( VO selection )
    {
        // A null selection clears the table selection without notifying listeners; a non-null
        // selection before load or with no datasources does nothing.
        if( selection == null )
        {
            datasourceTable.getSelectionModel().clearSelection();
        }
        else if( datasources != null && datasources.getSize() > 0 )
        {
            // indexOf relies on DatasourceVO equals; -1 or an index past the last row clears the
            // selection.
            int selectionTestIndex = datasources.getVOList().indexOf( selection );
            if( selectionTestIndex < 0 || selectionTestIndex > datasourceTable.getModel().getRowCount() - 1 )
            {
                datasourceTable.getSelectionModel().clearSelection();
                final ApplicationInstance app = ApplicationInstance.getActive();
                if( app != null )
                {
                    // notify the listeners of the cleared selection in a separate task
                    final TaskQueueHandle taskQueue = app.createTaskQueue();
                    // The task removes its own queue after running once, and fires null as the new
                    // data so listeners see nothing selected.
                    app.enqueueTask( taskQueue, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            firePropertyChange( "PROP_USER_DATA_CHANGE", getPageType(), null );
                            app.removeTaskQueue( taskQueue );
                        }
                    } );
                }
            }
            else
            {
                datasourceTable.getSelectionModel().setSelectedIndex( selectionTestIndex, true );
            }
        }
    }

    /**
     * The {@link TableModel} for the {@link DatasourcePage}. It has two columns: name and driver.
     */
    @SuppressWarnings("serial")
    private class DatasourceTableModel extends AbstractTableModel
    {

        /**
         * Any column other than 0 returns the driver; with no loaded list every cell is null.
         */
        @Override
        public Object getValueAt( int columnIndex, int rowIndex )
        {
            if( datasources == null || datasources.getVOList() == null )
            {
                return null;
            }

            DatasourceVO vo = datasources.getVOList().get( rowIndex );
            return columnIndex == 0 ? vo.getName() : vo.getDriver();
        }

        @Override
        public int getRowCount()
        {
            return datasources == null ? 0 : datasources.getSize();
        }

        @Override
        public int getColumnCount()
        {
            return 2;
        }

        @Override
        public String getColumnName( int column )
        {
            // Column headers are looked up through the Msg given to the page.
            return messages.getMsg( column == 0 ? "Name" : "Driver" );
        }
    }

}
