/*
 * Stand-in for the host platform's backup task of one plug-in. The maintenance plug-in stand-in
 * runs them; a task writes its data into a folder and restores it from there.
 */
package com.inet.maintenance.api.backup;

import java.net.URL;
import java.nio.file.Path;

import javax.annotation.Nonnull;

import com.inet.shared.utils.Version;

public interface BackupTask {

    String getKey();

    String getTitle();

    String getDescription();

    URL getIconURL();

    void execute( Path resultDirectory, BackupRunningStatus runningStatus, BackupContentInformation contentInformation,
                  ProgressUpdater progressUpdater ) throws Throwable;

    /**
     * Restores the data from the folder that execute wrote.
     * @param sourceDirectory the folder
     * @param runningStatus the status of the restore
     * @param progressUpdater receives the progress in percent
     * @throws Throwable if the restore fails
     */
    default void restore( Path sourceDirectory, BackupRunningStatus runningStatus, ProgressUpdater progressUpdater ) throws Throwable {
    }

    /**
     * Restores the data from the folder that execute wrote, knowing the version that wrote it.
     * @param sourceDirectory the folder
     * @param runningStatus the status of the restore
     * @param progressUpdater receives the progress in percent
     * @param backupVersion the application version of the backup
     * @throws Throwable if the restore fails
     */
    default void restore( Path sourceDirectory, BackupRunningStatus runningStatus, ProgressUpdater progressUpdater,
                          @Nonnull Version backupVersion ) throws Throwable {
        restore( sourceDirectory, runningStatus, progressUpdater );
    }

    default boolean isSupported() {
        return true;
    }

    default boolean isVersionSupportedForRestore( @Nonnull Version version ) {
        return true;
    }
}
