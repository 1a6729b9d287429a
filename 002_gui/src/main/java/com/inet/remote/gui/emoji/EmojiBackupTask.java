/*
 * Backs up and restores the custom emoji folder of the persistence as a zip file inside the backup
 * folder. execute zips the "customemoji" entry into customemoji.zip, and restore extracts that zip
 * back into the same entry. Both pass the helper's file progress on to the progress updater and
 * then report 100 when the helper returns. isSupported offers the task only when the current
 * configuration structure has a category keyed "category.emoji". isVersionSupportedForRestore
 * accepts backups from 23.4 up to the running application's version.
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
 * Backup task to store customized emoji's and restore them.
 *
 */
public class EmojiBackupTask implements BackupTask
{

    @Override
    public String getKey()
    {
        // The same key is passed to putTaskDetails in execute, so the emoji count detail is filed
        // under this task.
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
        return getClass().getResource("/com/inet/remote/gui/structure/emoji_48.svg");
    }

    @Override
    public void execute(Path backupFolder, BackupRunningStatus backupRunningStatus,
                        BackupContentInformation backupContentInformation, ProgressUpdater progressUpdater) throws Throwable
    {
        // The source entry and zip name must match the ones restore uses, and the entry is the one
        // EmojiData reads custom emojis from.
        new BackupHelper().createZipFromFolderContent(Persistence.getInstance().resolve("customemoji"),
                backupFolder.resolve("customemoji.zip"), new FileProgress()
                {

                    @Override
                    public void progressUpdate(int curProgress, int files)
                    {
                        // For example, 5 files give 4 emojis; Math.max keeps the count at 0
                        // instead of -1 when no file was counted.
                        int numberOfFiles = Math.max(0, files - 1); // -1 because of the sort order file
                        String details = EmojiData.MSG.getMsg("backup.customemojis.task.detail", numberOfFiles);
                        // Runs on every progress callback, each time with a one-element list
                        // holding the current count text.
                        backupContentInformation.putTaskDetails(EmojiBackupTask.this.getKey(), new ArrayList<String>()
                        {

                            {
                                add(details);
                            }
                        });
                        progressUpdater.updateProgress(curProgress);
                    }
                });
        // Reports completion explicitly, because the helper's last callback value is not
        // guaranteed to be 100.
        progressUpdater.updateProgress(100);
    }

    @Override
    public void restore(Path folderPath, BackupRunningStatus backupRunningStatus, ProgressUpdater progressUpdater,
                        @Nonnull Version backupVersion) throws Throwable
    {
        BackupHelper backupHelper = new BackupHelper();
        Persistence persistence = Persistence.getInstance();
        // The target entry must match the source used by execute so that restored files land where
        // the custom emojis are read.
        backupHelper.extractZipIntoFolder(folderPath.resolve("customemoji.zip"),
                persistence.resolve("customemoji"), false, new FileProgress()
                {

                    @Override
                    public void progressUpdate(int curProgress, int files)
                    {
                        progressUpdater.updateProgress(curProgress);
                    }
                });
        progressUpdater.updateProgress(100);
    }

    @Override
    public boolean isSupported()
    {
        // Builds the structure for the current configuration in the calling thread's locale, then
        // scans every group's categories.
        ConfigStructure cs = new ConfigStructure(ConfigurationManager.getInstance().getCurrent(),
                ClientLocale.getThreadLocale(), true, null, new DefaultConfigurationProvider());
        for (ConfigGroup configGroup : cs.getGroups())
        {
            // The raw double cast only changes the list's declared element type so it can be
            // iterated as ConfigCategory.
            List<ConfigCategory> configCategoryList = (List<ConfigCategory>) (List) cs.getCategories(configGroup.getKey());
            for (ConfigCategory configCategory : configCategoryList)
            {
                if ("category.emoji".equals(configCategory.getKey()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isVersionSupportedForRestore(@Nonnull Version backupVersion)
    {
        // For example, on an application at 24.1 a 23.4 backup is accepted, while a 23.2 backup or
        // one newer than 24.1 is rejected.
        return backupVersion.isHigherOrEquals(new Version("23.4")) &&
                ApplicationDescription.get().getVersion().isHigherOrEquals(backupVersion);
    }

}
