/*
 * Stand-in for the host platform's status of a running backup or restore; a plain type, since the
 * maintenance plug-in stand-in neither pauses nor cancels one.
 */
package com.inet.maintenance.api.backup;

public class BackupRunningStatus {
}
