/*
 * Stand-in for the host platform's help provider of a configuration help page: a plain holder of
 * the page key, its priority and the permission a user needs to see it.
 */
package com.inet.plugin.help;

import com.inet.permissions.Permission;

public class ConfigHelpProvider {

    private final String key;

    private final int priority;

    private final Permission permission;

    public ConfigHelpProvider( String key, int priority, Permission permission ) {
        this.key = key;
        this.priority = priority;
        this.permission = permission;
    }
}
