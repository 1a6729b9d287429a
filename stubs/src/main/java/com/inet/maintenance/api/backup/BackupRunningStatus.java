/*
 * Stand-in for the host platform's status of a running backup or restore; a plain type, since no
 * maintenance plug-in runs one.
 */
package com.inet.maintenance.api.backup;

public class BackupRunningStatus {
}
