/*
 * Stand-in for the host platform's receiver of the progress of a backup task, in percent.
 */
package com.inet.maintenance.api.backup;

@FunctionalInterface
public interface ProgressUpdater {

    void updateProgress( int progress );
}
