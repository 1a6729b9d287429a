/*
 * Stand-in for the host platform's receiver of the progress of BackupHelper's zip work: the
 * progress in percent and the number of entries done so far.
 */
package com.inet.maintenance.api.backup;

@FunctionalInterface
public interface FileProgress {

    void progressUpdate( int currentProgress, int activeCount );
}
