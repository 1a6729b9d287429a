/*
 * Stand-in for the host platform's help provider of one help page. The host has no help plug-in,
 * so key, priority and permission are not kept.
 */
package com.inet.plugin.help;

import com.inet.permissions.Permission;

public class HelpProviderImpl {

    public HelpProviderImpl( String key, int priority, Permission permission ) {
    }
}
