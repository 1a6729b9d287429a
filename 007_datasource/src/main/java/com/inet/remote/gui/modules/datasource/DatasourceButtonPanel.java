/*
 * Builds a column of six action buttons for the datasource table of one scope and keeps their
 * enabled state in step with the table selection through stateChanged. Each button sends its
 * action command to one shared inner listener. That listener reads the selected rows and takes
 * each datasource name from column 0 of the underlying table model. It then removes, duplicates,
 * exports or imports configurations, or hands the name to the DataSourceScopePane. After
 * configurations change, the original event is passed to listener.actionPerformed; duplicates also
 * select the copy or switch to its scope.
 */
package com.inet.remote.gui.modules.datasource;

import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.echo2.ConfirmationDialog;
import com.inet.remote.gui.helper.TableHelper;
import com.inet.remote.gui.i18n.Msg;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

import echopointng.table.DefaultSortableTableModel;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.ChangeEvent;
import nextapp.echo2.app.event.ChangeListener;
import nextapp.echo2.app.event.WindowPaneEvent;
import nextapp.echo2.app.event.WindowPaneListener;
import nextapp.echo2.app.filetransfer.Download;
import nextapp.echo2.app.list.ListSelectionModel;

/**
 * Panel with all buttons for the data sources grid.
 */
public class DatasourceButtonPanel extends Column implements ChangeListener {

    /**
     * Scope whose configurations this panel reads and writes; it is appended to every render id
     * and compared with the target scope of a copy.
     */
    private final int scope;

    private Button addButton, editButton, removeButton, duplicateButton, importButton, exportButton;

    private ButtonActionListener buttonListener = new ButtonActionListener();

    private final Msg msg;

    /**
     * Computed once in the constructor; if the scope is not writeable, add, edit, remove,
     * duplicate and import stay disabled, while export still follows the selection.
     */
    private final boolean writeable;

    private final Table table;

    /**
     * Receives the refresh events, the add and edit requests and the calls made after a copy is
     * saved.
     */
    private final DataSourceScopePane listener;


    /**
     * Creates a new button panel.
     * 
     * @param listener<br>The listener that is used to get the currently selected scope and which receives the
     *            {@link ActionEvent} from this button as the event source.
     * @param table The corresponding {@link Table}.
     * @param scope The scope.
     * @param msg I18n for this wizard.
     */
    public DatasourceButtonPanel( DataSourceScopePane listener, Table table, int scope, Msg msg ) {
        this.listener = listener;
        this.table = table;
        this.scope = scope;
        this.writeable = DataSourceConfigurationManager.isWriteable( scope );
        this.msg = msg;

        setCellSpacing( new Extent( 2 ) );

        // Edit, remove and duplicate start disabled because nothing is selected yet, while add,
        // import and export start as writeable allows. The scope suffix gives each scope its own
        // ids, e.g. "btNew" with scope 2 becomes "btNew2".
        addButton = createButton( msg.getMsg( "add" ), "add", writeable, "btNew" + scope );
        editButton = createButton( msg.getMsg( "edit" ), "edit", false, "btEdit" + scope );
        removeButton = createButton( msg.getMsg( "remove" ), "remove", false, "btDelete" + scope );
        duplicateButton = createButton( msg.getMsg( "duplicate" ), "duplicate", false, "btDuplicate" + scope );

        importButton = createButton( msg.getMsg( "import" ), "import", writeable, "btImport" + scope );
        exportButton = createButton( msg.getMsg( "export" ), "export", writeable, "btExport" + scope );
    }

    /**
     * Must be registered on the table's ListSelectionModel, since the event source is cast to that
     * type. A selection of rows 3 to 3 has equal min and max and counts as single, so edit and
     * duplicate are enabled; rows 1 and 3 give min 1 and max 3, which leaves only remove and
     * export on.
     */
    @Override
    public void stateChanged( ChangeEvent e ) {
        // update button enabled state
        ListSelectionModel sm = (ListSelectionModel) e.getSource();

        addButton.setEnabled( writeable );
        boolean singleSelected = !sm.isSelectionEmpty() && sm.getMaxSelectedIndex() == sm.getMinSelectedIndex();
        editButton.setEnabled( writeable && singleSelected );
        removeButton.setEnabled( writeable && !sm.isSelectionEmpty() );
        duplicateButton.setEnabled( writeable && singleSelected );

        importButton.setEnabled( writeable );
        // Export only reads configurations, so it ignores writeable and needs just a non-empty
        // selection.
        exportButton.setEnabled( !sm.isSelectionEmpty() );
    }

    /**
     * Adds the button to this column in call order, so the constructor order is the on-screen
     * order, and returns it for later enabling.
     */
    private Button createButton( String text, String action, boolean enabled, String renderId ) {
        Button button = new Button( text );
        button.setActionCommand( action );
        button.addActionListener( buttonListener );
        button.setAlignment( Alignment.ALIGN_CENTER );
        button.setEnabled( enabled );
        button.setRenderId( renderId );
        add( button );
        return button;
    }

    /**
     * One instance serves all six buttons and branches on the action command; the rows selected at
     * click time are captured by the dialog callbacks.
     */
    private class ButtonActionListener implements ActionListener {

        /**
         * Held in a field so the closing callback can read the user's choice; cleared once the
         * dialog closes.
         */
        private ConfirmationDialog confirmationDialog;

        private CreateDataSourceDialog nameDialog;

        @Override
        public void actionPerformed( final ActionEvent e ) {
            // The returned indices are used directly as row numbers in the underlying model, whose
            // column 0 holds the datasource name.
            final int[] selectedRows = TableHelper.getSelectedRows( table );
            if( "remove".equals( e.getActionCommand() ) ) {
                confirmationDialog = new ConfirmationDialog(
                    msg.getMsg( "dsm.remove" ),
                    msg.getMsg( "dsm.remove.text" ),
                    2, 500,
                    new WindowPaneListener()
                    {

                        @Override
                        public void windowPaneClosing( WindowPaneEvent arg0 ) {
                            // Only result 1 deletes; any other result just closes the dialog.
                            if( confirmationDialog.getResult() == 1 ) {
                                // Walks the selection from the last index to the first, removing
                                // each named configuration from this panel's scope.
                                for( int i = selectedRows.length - 1; i >= 0; i-- ) {
                                    DataSourceConfigurationManager.removeDatasourceConfiguration(
                                        (String) ((DataSourceTableModel) ((DefaultSortableTableModel) table.getModel()).getUnderlyingTableModel())
                                            .getCellValue( 0, selectedRows[i] ),
                                        scope );
                                }
                                // Passes the original event to the pane once, after all removals,
                                // not once per row.
                                listener.actionPerformed( e );
                            }
                            confirmationDialog = null;
                        }
                    } );
            } else if( "duplicate".equals( e.getActionCommand() ) ) {
                // Duplicate is only enabled for a single selection, so the first selected row is
                // the one copied.
                copyDatasource(
                    e,
                    (String) ((DataSourceTableModel) ((DefaultSortableTableModel) table.getModel()).getUnderlyingTableModel()).getCellValue( 0, selectedRows[0] ),
                    scope );
            } else if( "export".equals( e.getActionCommand() ) ) {
                // One configuration is looked up per selected row, in selection order, and the
                // whole array goes into a single download.
                DataSourceConfiguration[] selectedConfigs = new DataSourceConfiguration[selectedRows.length];
                for( int i = 0; i < selectedRows.length; i++ ) {
                    selectedConfigs[i] = DataSourceConfigurationManager.getDataSourceConfiguration(
                        (String) ((DataSourceTableModel) ((DefaultSortableTableModel) table.getModel()).getUnderlyingTableModel()).getCellValue( 0, selectedRows[i] ),
                        scope );
                }
                if( selectedRows.length == 0 ) {
                    return;
                }
                String name = null;
                // Several entries share a fixed file name; a single entry is named after the
                // datasource with every character except letters, digits and underscore removed,
                // e.g. "Sales DB-2" becomes "SalesDB2.xml".
                if( selectedRows.length > 1 ) {
                    name = "datasource_configurations.xml";
                } else {
                    name =
                        ((String) ((DataSourceTableModel) ((DefaultSortableTableModel) table.getModel()).getUnderlyingTableModel()).getCellValue( 0,
                            selectedRows[0] )).replaceAll( "[^\\p{L}\\p{N}_]", "" );
                    name = name + ".xml";
                }
                try {
                    // Queues the download on the active Echo application instance; a failure is
                    // only logged.
                    ApplicationInstance.getActive().enqueueCommand( new Download( new ConfigurationDownload( selectedConfigs, name ), true ) );
                } catch( Exception ex ) {
                    AngularApplicationServlet.LOGGER.error( ex );
                }

            } else if( "import".equals( e.getActionCommand() ) ) {
                // The close callback passes the original event to the pane however the import
                // dialog was closed.
                new DataSourceImportDialog( listener, scope, msg, new WindowPaneListener()
                {

                    @Override
                    public void windowPaneClosing( WindowPaneEvent arg0 ) {
                        listener.actionPerformed( e );
                    }
                } );
            } else if( "add".equals( e.getActionCommand() ) ) {
                listener.editScope();
            } else if( "edit".equals( e.getActionCommand() ) ) {
                // Returns on a click that arrives while zero or several rows are selected;
                // otherwise the one name and this panel's scope go to the pane.
                if( selectedRows.length != 1 ) {
                    return;
                }
                String name =
                    (String) ((DataSourceTableModel) ((DefaultSortableTableModel) table.getModel()).getUnderlyingTableModel()).getCellValue( 0, selectedRows[0] );
                listener.addScope( name, scope );
            }
        }

        /**
         * Proposes a copy name made unique in the source scope from the localized "dsc.copyof"
         * prefix and the original name, then lets the user change name and target scope in
         * CreateDataSourceDialog.
         */
        private void copyDatasource( final ActionEvent e, final String name, final int oldScope ) {
            String copyName =
                DataSourceConfigurationManager.getUniqueName( msg.getMsg( "dsc.copyof" ) + " " + name, oldScope );
            // Stored in a field so the closing callback can read the chosen scope and name; a null
            // name ends the copy without saving.
            nameDialog = new CreateDataSourceDialog( copyName, oldScope, msg, new WindowPaneListener()
            {

                @Override
                public void windowPaneClosing( WindowPaneEvent arg0 ) {
                    int scope = nameDialog.getScope();
                    String newName = nameDialog.getName();
                    if( newName != null ) {

                        // If the new name is taken, ask for a new one.
                        if( !newName.equals( DataSourceConfigurationManager.getUniqueName( newName, scope ) ) ) {
                            // After this message closes, copyDatasource starts over with the
                            // original name and scope, so the name dialog opens again with a fresh
                            // proposal; this repeats until a free name or no name is given.
                            new MessageDialog( msg.getMsg( "create.NameTaken" ),
                                msg.getMsg( "create.NameTaken_msg" ),
                                2 ).addWindowPaneListener( new WindowPaneListener()
                                {

                                    @Override
                                    public void windowPaneClosing( WindowPaneEvent arg0 ) {
                                        copyDatasource( e, name, oldScope );
                                    }
                                } );
                            return;
                        }

                        saveCopy( scope, newName, name, oldScope, e );

                    }
                }
            } );
            nameDialog.show();

        }

        private void saveCopy( int scope, String newName, String oldName, int oldScope, ActionEvent e ) {
            // Let the name unique if it is used twice.
            newName = DataSourceConfigurationManager.getUniqueName( newName, scope );

            DataSourceConfiguration newConfig = DataSourceConfigurationManager.createDataSourceConfiguration( newName, scope );
            DataSourceConfiguration oldConfig = DataSourceConfigurationManager.getDataSourceConfiguration( oldName, oldScope );

            // Copies all properties of the source configuration, read from its own scope, into the
            // new one before saving it in the target scope.
            newConfig.addProperties( oldConfig.getProperties() );
            newConfig.save( scope );

            // Runs after the save and before the copy is selected or the view switches scope.
            listener.actionPerformed( e );

            if( scope != DatasourceButtonPanel.this.scope ) {
                // If the creation scope is not the current scope, switch to the corresponding view to show the created datasource.
                listener.renameScope( scope, newName );
            } else {
                // select the new datasource in the current scope.
                listener.selectByName( newName );
            }

        }
    }

}
