/*
 * Stand-in for the host platform's description of what a backup holds: the detail lines per task
 * key. The maintenance plug-in stand-in shows no backup content, so they are not kept.
 */
package com.inet.maintenance.api.backup;

import java.util.List;

public class BackupContentInformation {

    /**
     * Replaces the detail lines of a task.
     * @param taskKey the key of the task
     * @param details the lines
     */
    public void putTaskDetails( String taskKey, List<String> details ) {
    }

    /**
     * Adds a detail line to a task.
     * @param taskKey the key of the task
     * @param detail the line
     */
    public void addTaskDetails( String taskKey, String detail ) {
    }
}
