/*
 * Stand-in for the host platform's maintenance plug-in (id "maintenance"). Once the host has
 * started, it runs every registered BackupTask as a backup into the folder of the setting
 * "host.backup", and as a restore from the folder of the setting "host.restore" (system
 * properties, both unset by default). A backup holds the file "version" with the application
 * version and one sub folder per task key.
 */
package com.inet.maintenance.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.inet.host.HostServer;
import com.inet.maintenance.api.backup.BackupContentInformation;
import com.inet.maintenance.api.backup.BackupRunningStatus;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.utils.Version;

@PluginInfo( id = "maintenance" )
public class MaintenanceServerPlugin implements ServerPlugin {

    private static final Logger LOGGER = Logger.getLogger( "maintenance" );

    @Override
    public void registerExtension( ServerPluginManager spm ) {
        spm.register( HostServer.StartListener.class, () -> {
            String backup = System.getProperty( "host.backup" );
            if( backup != null ) {
                backup( spm, Paths.get( backup ) );
            }
            String restore = System.getProperty( "host.restore" );
            if( restore != null ) {
                restore( spm, Paths.get( restore ) );
            }
        } );
    }

    @Override
    public void init( ServerPluginManager spm ) {
    }

    /**
     * Runs every registered, supported BackupTask into its own sub folder of the folder.
     * @param spm the plug-in manager with the tasks
     * @param folder the folder of the backup, created if missing
     */
    public static void backup( ServerPluginManager spm, Path folder ) {
        try {
            Files.createDirectories( folder );
            Files.write( folder.resolve( "version" ), ApplicationDescription.get().getVersion().toString().getBytes( StandardCharsets.UTF_8 ) );
        } catch( IOException e ) {
            LOGGER.log( Level.SEVERE, "backup into " + folder + " failed", e );
            return;
        }
        for( BackupTask task : spm.get( BackupTask.class ) ) {
            if( !task.isSupported() ) {
                continue;
            }
            try {
                Path taskFolder = Files.createDirectories( folder.resolve( task.getKey() ) );
                task.execute( taskFolder, new BackupRunningStatus(), new BackupContentInformation(), progress -> {} );
                LOGGER.info( "backup of " + task.getKey() + " written to " + taskFolder );
            } catch( Throwable e ) {
                LOGGER.log( Level.SEVERE, "backup of " + task.getKey() + " failed", e );
            }
        }
    }

    /**
     * Restores every registered BackupTask from its sub folder of a folder that backup wrote, if
     * the task has one and accepts the version of the backup.
     * @param spm the plug-in manager with the tasks
     * @param folder the folder of the backup
     */
    public static void restore( ServerPluginManager spm, Path folder ) {
        Version version;
        try {
            version = new Version( new String( Files.readAllBytes( folder.resolve( "version" ) ), StandardCharsets.UTF_8 ) );
        } catch( IOException e ) {
            LOGGER.log( Level.SEVERE, "no backup in " + folder, e );
            return;
        }
        for( BackupTask task : spm.get( BackupTask.class ) ) {
            Path taskFolder = folder.resolve( task.getKey() );
            if( !Files.isDirectory( taskFolder ) || !task.isVersionSupportedForRestore( version ) ) {
                continue;
            }
            try {
                task.restore( taskFolder, new BackupRunningStatus(), progress -> {}, version );
                LOGGER.info( "restored " + task.getKey() + " from " + taskFolder );
            } catch( Throwable e ) {
                LOGGER.log( Level.SEVERE, "restore of " + task.getKey() + " failed", e );
            }
        }
    }
}
