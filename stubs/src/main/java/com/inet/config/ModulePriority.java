/*
 * Stand-in for the host platform's ModulePriority: which modules of the start page come first and
 * which follow. Here: a JSON data holder of two lists of module paths.
 */
package com.inet.config;

import java.util.ArrayList;
import java.util.List;

public class ModulePriority {

    private List<String> priorityModules = new ArrayList<>();

    private List<String> otherModules = new ArrayList<>();

    /**
     * @return the paths of the modules shown first
     */
    public List<String> getPriorityModules() {
        return priorityModules == null ? new ArrayList<>() : priorityModules;
    }

    /**
     * @return the paths of the modules shown after them
     */
    public List<String> getOtherModules() {
        return otherModules == null ? new ArrayList<>() : otherModules;
    }
}
