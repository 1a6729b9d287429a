/*
 * Backs up and restores the folder of custom emoji images held in persistence as one zip archive,
 * and offers itself only where the configuration structure contains the emoji category. A backup
 * zips the "customemoji" persistence folder into customemoji.zip in the result directory. Restore
 * extracts that same file back into the same folder. Both runs pass file progress to the progress
 * updater and then set it to 100. Restore accepts backups from version 23.4 up to the running
 * application's version.
 */
package com.inet.remote.gui.emoji;

import com.inet.config.ConfigurationManager;
import com.inet.config.provider.DefaultConfigurationProvider;
import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.http.servlet.ClientLocale;
import com.inet.maintenance.api.backup.BackupContentInformation;
import com.inet.maintenance.api.backup.BackupHelper;
import com.inet.maintenance.api.backup.BackupRunningStatus;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.maintenance.api.backup.FileProgress;
import com.inet.maintenance.api.backup.ProgressUpdater;
import com.inet.persistence.Persistence;
import com.inet.plugin.ApplicationDescription;
import com.inet.shared.utils.Version;

import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * {@link BackupTask} for own custom emojis setting
 *
 */
public class CustomEmojiBackupTask implements BackupTask
{

    @Override
    public String getKey()
    {
        // This key names the task in the backup and also stores its progress details during
        // execute, so changing it affects both.
        return "customemojis";
    }

    @Override
    public String getTitle()
    {
        return EmojiData.MSG.getMsg("backup.customemojis.title");
    }

    @Override
    public String getDescription()
    {
        return EmojiData.MSG.getMsg("backup.customemojis.description");
    }

    @Override
    public URL getIconURL()
    {
        return this.getClass().getResource("/com/inet/remote/gui/structure/emoji_48.svg");
    }

    @Override
    public void execute( Path resultDirectory,
                         BackupRunningStatus runningStatus,
                         BackupContentInformation contentInformation,
                         ProgressUpdater progressUpdater )
        throws Throwable
    {
        BackupHelper backupHelper = new BackupHelper();
        Persistence persistence = Persistence.getInstance();

        // This zip file name must match the one read in restore, or existing backups can no longer
        // be restored.
        backupHelper.createZipFromFolderContent( persistence.resolve( "customemoji" ),
                                                 resultDirectory.resolve( "customemoji.zip" ), new FileProgress()
                                                 {

                                                     @Override
                                                     public void progressUpdate( int currentProgress, int activeCount )
                                                     {
                                                         // The count shown is one less than the active count
                                                         // and never below zero: an active count of 3 shows
                                                         // 2, and 0 shows 0 instead of -1.
                                                         String taskDetail = EmojiData.MSG.getMsg("backup.customemojis.task.detail", Math.max( 0, activeCount - 1 ) );
                                                         // Each progress callback passes a new one-element
                                                         // list holding only the latest detail text under
                                                         // this task's key.
                                                         contentInformation.putTaskDetails( CustomEmojiBackupTask.this.getKey(), new ArrayList<String>()
                                                         {
                                                             {
                                                                 add( taskDetail );
                                                             }
                                                         } );
                                                         progressUpdater.updateProgress( currentProgress );

                                                     }
                                                 } );

        // Set to 100 after the zip call returns, so the task ends as complete whatever the last
        // value from the callback was.
        progressUpdater.updateProgress( 100 );
    }

    @Override
    public void restore( Path sourceDirectory,
                         BackupRunningStatus runningStatus,
                         ProgressUpdater progressUpdater,
                         @Nonnull Version backupVersion )
        throws Throwable
    {
        BackupHelper backupHelper = new BackupHelper();
        Persistence persistence = Persistence.getInstance();
        // Reads the archive name written by execute and extracts it into the same persistence
        // folder the backup came from.
        backupHelper.extractZipIntoFolder( sourceDirectory.resolve( "customemoji.zip" ),
                                           persistence.resolve( "customemoji" ), false, new FileProgress()
                                           {

                                               @Override
                                               public void progressUpdate( int currentProgress, int activeCount )
                                               {
                                                   progressUpdater.updateProgress( currentProgress );
                                               }
                                           } );

        progressUpdater.updateProgress( 100 );

    }

    @Override
    public boolean isSupported()
    {
        // check if config category exist in ConfigStructure
        ConfigStructure configStructure = new ConfigStructure( ConfigurationManager.getInstance().getCurrent(),
                                                               ClientLocale.getThreadLocale(), true, null,
                                                               new DefaultConfigurationProvider() );
        // Walks the categories of every group in the structure built above. The first category
        // keyed "category.emoji" makes the task supported, and if none is found the result is
        // false.
        for( ConfigGroup configGroup : configStructure.getGroups() )
        {
            List<ConfigCategory> categories = configStructure.getCategories( configGroup.getKey() );
            for( ConfigCategory configCategory : categories )
            {
                if( "category.emoji".equals( configCategory.getKey() ) )
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isVersionSupportedForRestore( @Nonnull Version version )
    {
        // Both bounds are inclusive: a backup from 23.4 or from the running version itself is
        // accepted, while one from 23.3 or from a newer application is refused.
        return version.isHigherOrEquals( new Version( "23.4" ) )
            && ApplicationDescription.get().getVersion().isHigherOrEquals( version );
    }

}
