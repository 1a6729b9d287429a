/*
 * Shows a window with an upload control through which the user sends an XML file of data source
 * configurations into one scope. The constructor builds the window, registers an upload listener
 * and attaches the window to the active application's default window. A successful upload runs
 * importFile. Any exception from importFile is logged and reported with the same no-file message
 * as an invalid upload. importFile copies the upload into a temporary file and reads every
 * configuration from it. Configurations whose names are free in the scope are saved at once, and
 * each name clash becomes an ImportConflictHandler in a list that the handlers work through one
 * dialog at a time.
 */
package com.inet.remote.gui.modules.datasource;

import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.i18n.Msg;
import com.inet.report.ReportException;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.config.datasource.DataSourceConfigurationXMLFileStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.WindowPaneListener;
import nextapp.echo2.app.filetransfer.UploadEvent;
import nextapp.echo2.app.filetransfer.UploadListener;
import nextapp.echo2.app.filetransfer.UploadSelect;
import nextapp.echo2.app.layout.GridLayoutData;

public class DataSourceImportDialog
{
    /**
     * Scope that imported configurations are checked against and saved into; it is also handed to
     * each conflict handler and to the owner when the import finishes.
     */
    private final int scope;

    private final Msg msg;

    private WindowPane window;

    private Grid grid;

    private Label selectLabel;

    private UploadSelect uploadSelect;

    /**
     * Scope pane that gets the renameScope call once no conflicts are left, either from importFile
     * directly or from the last conflict handler.
     */
    private final DataSourceScopePane owner;

    public DataSourceImportDialog( DataSourceScopePane owner, int scope, final Msg msg, WindowPaneListener listener )
    {
        this.owner = owner;
        this.scope = scope;
        this.msg = msg;
        window = new WindowPane();

        window.setWidth( new Extent( 550 ) );
        window.setHeight( new Extent( 170 ) );
        window.setTitle( msg.getMsg( "remote.import.title" ) );
        // The optional listener is registered before the window is shown, so it also receives the
        // close that importFile triggers with userClose.
        if( listener != null )
        {
            window.addWindowPaneListener( listener );
        }

        uploadSelect = new UploadSelect();
        uploadSelect.setEnabledSendButtonText( msg.getMsg( "remote.import" ) );

        try
        {
            // addUploadListener declares TooManyListenersException; if it is thrown, the error is
            // only logged and the window still opens, but uploads then reach no listener.
            uploadSelect.addUploadListener( new UploadListener()
            {
                @Override
                public void invalidFileUpload( UploadEvent ue )
                {
                    new MessageDialog( msg.getMsg( "remote.import.error.noFile.title" ), msg.getMsg( "remote.import.error.noFile.msg" ), 2 );
                }

                @Override
                public void fileUpload( UploadEvent ue )
                {
                    // Any failure during the import, including the IllegalStateException for a
                    // non-XML content type, is logged and shown as the no-file message; the window
                    // then stays open because userClose is never reached.
                    try
                    {
                        importFile( ue );
                    }
                    catch( Exception e )
                    {
                        AngularApplicationServlet.LOGGER.error( e );
                        invalidFileUpload( ue );
                    }
                }
            } );
        }
        catch( TooManyListenersException e )
        {
            AngularApplicationServlet.LOGGER.error( e );
        }

        // A single column stacks the label above the upload control.
        grid = new Grid( 1 );
        grid.setInsets( new Insets( 10 ) );
        grid.setWidth( new Extent( 100, Extent.PERCENT ) );
        grid.setHeight( new Extent( 100, Extent.PERCENT ) );
        window.add( grid );

        selectLabel = new Label( msg.getMsg( "remote.import.selectfile" ) );
        grid.add( selectLabel );

        GridLayoutData data = new GridLayoutData();
        data.setAlignment( Alignment.ALIGN_CENTER );
        uploadSelect.setLayoutData( data );

        uploadSelect.setWidth( new Extent( 100, Extent.PERCENT ) );
        uploadSelect.setHeight( new Extent( 40 ) );

        grid.add( uploadSelect );

        // Adding the window to the active application's default window content is what makes the
        // dialog appear, so the constructor needs an active ApplicationInstance on the calling
        // thread.
        ApplicationInstance.getActive().getDefaultWindow().getContent().add( window );
        window.setVisible( true );
    }

    /**
     * Imports the uploaded XML file. Configurations whose names already exist in the scope are resolved by asking the user.
     * 
     * @param event the upload event with the XML file
     * @throws IOException if the file could not be read or written
     * @throws ReportException if the configurations could not be read
     */
    private void importFile( UploadEvent event ) throws IOException, ReportException
    {
        // Only uploads reported as text/xml are accepted; anything else throws, and the upload
        // listener turns that into the no-file error message.
        if( !"text/xml".equals( event.getContentType() ) )
        {
            throw new IllegalStateException( "content type must be XML but is " + event.getContentType() + "!!!" );
        }

        // The buffer is sized from the size that the upload event reports.
        byte[] bytes = new byte[event.getSize()];
        InputStream inputStream = event.getInputStream();
        inputStream.read( bytes );
        inputStream.close();

        // The XML store reads from a File, so the uploaded bytes go to a temporary file first;
        // deleteOnExit removes it only when the JVM stops.
        File tmpDatasourceFile = File.createTempFile( "tmpDatasource", ".xml" );
        tmpDatasourceFile.deleteOnExit();
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream( tmpDatasourceFile );
            out.write( bytes );
        }
        finally
        {
            if( out != null )
            {
                out.close();
            }
        }

        // read imported configurations and save to config manager
        DataSourceConfigurationXMLFileStore store = new DataSourceConfigurationXMLFileStore( tmpDatasourceFile );
        DataSourceConfiguration[] importedConfigs = store.readDataSourceConfigurationFromXML();
        List<Runnable> tasks = new ArrayList<>();
        // Configurations with free names are saved immediately, and clashing ones are deferred to
        // a user decision.
        for( DataSourceConfiguration ds : importedConfigs )
        {
            String confName = ds.getConfigurationName();
            if( DataSourceConfigurationManager.exists( confName, scope ) )
            {
                // Shortening is for display only: a 25-character name becomes its first 17
                // characters plus "...", 20 characters in all; the handler still saves under the
                // configuration's full name.
                if( confName.length() > 20 )
                {
                    confName = confName.substring( 0, 17 ) + "...";
                }
                // Every handler gets the same tasks list so it can remove itself and start the
                // next one when its dialog closes.
                ImportConflictHandler task = new ImportConflictHandler( owner, ds, confName, scope, tasks, msg );
                tasks.add( task );
            }
            else
            {
                DataSourceConfigurationManager.saveDataSourceConfiguration( ds, scope );
            }
        }
        // Only the first handler is started here, and the others run in turn from their
        // predecessor's dialog callback; with no conflicts the owner is told directly, with a null
        // name.
        if( tasks.size() > 0 )
        {
            tasks.get( 0 ).run();
        }
        else
        {
            owner.renameScope( scope, null );
        }

        // The upload window is disabled and closed right away even while conflict dialogs are
        // still open, because those dialogs proceed on their own.
        grid.setEnabled( false );
        uploadSelect.setEnabled( false );
        uploadSelect.setVisible( false );
        uploadSelect.setSendButtonDisplayed( false );
        window.userClose();
    }
}
