/*
 * Backs up the data source configurations of scope 1 and scope 2 to the XML files system.xml and
 * user.xml in a given folder, and restores them from there. execute exports scope 1 and then scope
 * 2, reporting progress 0, 50 and 100, and records one detail line per scope under this task's
 * key. restore imports the same files in reverse order, user before system, and skips any file
 * that is absent.
 */
package com.inet.remote.gui.modules.datasource.backup;

import com.inet.classloader.I18nMessages;
import com.inet.maintenance.api.backup.BackupContentInformation;
import com.inet.maintenance.api.backup.BackupRunningStatus;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.maintenance.api.backup.ProgressUpdater;
import com.inet.report.ReportException;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;

/**
 * A task that backups the data sources.
 */
public class DataSourceBackupTask implements BackupTask
{

    /**
     * Message bundle used for the title, the description, the per-scope detail line and the
     * write-protection error.
     */
    private I18nMessages MSG = new I18nMessages( "com.inet.remote.gui.modules.datasource.backup.LanguageResources", this );

    @Override
    public String getKey()
    {
        // Also used as the key under which exportConfigurations adds its detail lines.
        return "report.datasources";
    }

    @Override
    public String getTitle()
    {
        return MSG.getMsg( "backup.task.datasource.title" );
    }

    @Override
    public String getDescription()
    {
        return MSG.getMsg( "backup.task.datasource.description" );
    }

    @Override
    public URL getIconURL()
    {
        return getClass().getResource( "/com/inet/remote/gui/modules/datasource/structure/datasource_32.png" );
    }

    @Override
    public void execute( Path outputFolder, BackupRunningStatus runningStatus, BackupContentInformation contentInformation, ProgressUpdater progressUpdater ) throws Throwable
    {
        progressUpdater.updateProgress( 0 );
        exportConfigurations( outputFolder, "system.xml", 1, contentInformation );
        progressUpdater.updateProgress( 50 );
        exportConfigurations( outputFolder, "user.xml", 2, contentInformation );
        progressUpdater.updateProgress( 100 );
    }

    private void exportConfigurations( Path outputFolder, String filename, int scope, BackupContentInformation contentInformation ) throws ReportException
    {
        DataSourceConfiguration[] datasources = DataSourceConfigurationManager.getDataSourceConfigurations( scope );
        // A scope with no configurations writes no file, so a later restore finds nothing to
        // import for it.
        if( datasources.length > 0 )
        {
            DataSourceConfigurationManager.exportDataSourceConfigurations( datasources,
                                                                           outputFolder.resolve( filename ).toFile() );
        }
        // The detail line is added even for an empty scope; three system data sources, for
        // example, give the arguments 3 and 1.
        contentInformation.addTaskDetails( getKey(), MSG.getMsg( "backup.task.datasource.taskdetail", datasources.length, scope ) );
    }

    @Override
    public void restore( Path inputFolder, BackupRunningStatus runningStatus, ProgressUpdater progressUpdater ) throws Throwable
    {
        progressUpdater.updateProgress( 0 );
        importConfigurations( inputFolder, "user.xml", 2 );
        progressUpdater.updateProgress( 50 );
        importConfigurations( inputFolder, "system.xml", 1 );
        progressUpdater.updateProgress( 100 );
    }

    private void importConfigurations( Path inputFolder, String filename, int scope ) throws Exception
    {
        File file = inputFolder.resolve( filename ).toFile();
        // A missing file, for example from an empty scope at backup time, is skipped without
        // error.
        if( file.exists() )
        {
            try
            {
                DataSourceConfigurationManager.forceImportDataSourceConfigurations( scope, file );
            }
            catch( SecurityException ex )
            {
                // On a writable scope the original exception is rethrown unchanged; otherwise it
                // is wrapped with a localized message naming the scope, keeping the cause.
                if( DataSourceConfigurationManager.isWriteable( scope ) )
                {
                    throw ex;
                }
                // the scope is write protected
                throw new SecurityException( MSG.getMsg( "backup.task.datasource.writeProtected", scope ), ex );
            }
        }
    }

}
