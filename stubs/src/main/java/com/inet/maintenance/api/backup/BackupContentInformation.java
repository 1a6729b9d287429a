/*
 * Stand-in for the host platform's description of what a backup holds: the detail lines per task
 * key, kept in memory.
 */
package com.inet.maintenance.api.backup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackupContentInformation {

    private final Map<String, List<String>> taskDetails = new LinkedHashMap<>();

    /**
     * Replaces the detail lines of a task.
     * @param taskKey the key of the task
     * @param details the lines
     */
    public synchronized void putTaskDetails( String taskKey, List<String> details ) {
        taskDetails.put( taskKey, new ArrayList<>( details ) );
    }

    /**
     * Adds a detail line to a task.
     * @param taskKey the key of the task
     * @param detail the line
     */
    public synchronized void addTaskDetails( String taskKey, String detail ) {
        taskDetails.computeIfAbsent( taskKey, key -> new ArrayList<>() ).add( detail );
    }
}
