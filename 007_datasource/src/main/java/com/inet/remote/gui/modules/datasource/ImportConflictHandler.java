/*
 * Resolves one name clash from an import with a replace, rename or ignore dialog, then hands
 * control to the next queued clash. All handlers of one import share the pending list built by
 * DataSourceImportDialog. run opens the dialog; its close listener applies the choice, removes
 * this handler from the list and starts the new head, so clashes are handled one after another.
 * When the list is empty, the owner's renameScope is called with this handler's display name.
 */
package com.inet.remote.gui.modules.datasource;

import com.inet.remote.gui.echo2.MultipleChoiceDialog;
import com.inet.remote.gui.i18n.Msg;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

import java.util.List;

import nextapp.echo2.app.event.WindowPaneEvent;
import nextapp.echo2.app.event.WindowPaneListener;

/**
 * Handle conflicts in imports and wait for user action before resuming the import.
 */
final class ImportConflictHandler implements Runnable
{
    /**
     * Imported configuration; replace saves it as it is, while rename copies its properties into a
     * new configuration.
     */
    private final DataSourceConfiguration configuration;

    /**
     * Possibly shortened display name, shown in the dialog text and passed to renameScope; saving
     * never uses it.
     */
    private final String name;

    private final int scope;

    /**
     * Queue shared with every other handler of the same import; the handler at its head is the one
     * whose dialog is open.
     */
    private final List<Runnable> pending;

    private MultipleChoiceDialog choiceDialog;

    private final DataSourceScopePane owner;

    private Msg msg;

    ImportConflictHandler( DataSourceScopePane owner, DataSourceConfiguration configuration, String name, int scope, List<Runnable> pending, Msg msg )
    {
        this.owner = owner;
        this.configuration = configuration;
        this.name = name;
        this.scope = scope;
        this.pending = pending;
        this.msg = msg;
    }

    @Override
    public void run()
    {
        // The options are replace, rename and ignore, in that order, with replace as the default.
        // A result of 0 or 1 selects the first two, and any other result saves nothing.
        choiceDialog = new MultipleChoiceDialog( msg.getMsg( "remote.importconflict.title" ), msg.getMsg( "remote.importconflict.msg", name ), new String[] {
            msg.getMsg( "remote.importconflict.replace" ), msg.getMsg( "remote.importconflict.rename" ), msg.getMsg( "remote.importconflict.ignore" ) }, msg.getMsg( "remote.importconflict.replace" ),
                                                         new WindowPaneListener()
                                                         {
                                                             @Override
                                                             public void windowPaneClosing( WindowPaneEvent e )
                                                             {
                                                                 if( choiceDialog.getResult() == 0 )
                                                                 {
                                                                     // Replace saves the imported configuration under its
                                                                     // own name, over the existing one in the scope.
                                                                     DataSourceConfigurationManager.saveDataSourceConfiguration( configuration, scope );
                                                                 }
                                                                 else if( choiceDialog.getResult() == 1 )
                                                                 {
                                                                     // Rename saves a new configuration under a name the
                                                                     // manager reports as unique in the scope and copies
                                                                     // the imported properties into it, so the existing
                                                                     // configuration stays as it is.
                                                                     String uniqueName = DataSourceConfigurationManager.getUniqueName( configuration.getConfigurationName(), scope );
                                                                     DataSourceConfiguration newConfig = DataSourceConfigurationManager.createDataSourceConfiguration( uniqueName, scope );
                                                                     newConfig.addProperties( configuration.getProperties() );
                                                                     DataSourceConfigurationManager.saveDataSourceConfiguration( newConfig, scope );
                                                                 }
                                                                 // Removing this handler before runNext advances the
                                                                 // queue; otherwise the next call would reopen this
                                                                 // same dialog again and again.
                                                                 pending.remove( ImportConflictHandler.this );
                                                                 runNext( pending );
                                                             }
                                                         } );
    }

    private void runNext( List<Runnable> tasks )
    {
        if( tasks.size() > 0 )
        {
            tasks.get( 0 ).run();
        }
        else
        {
            // Only the handler whose removal empties the queue gets here, so renameScope receives
            // the display name of the last clash handled.
            owner.renameScope( scope, name );
        }
    }
}
