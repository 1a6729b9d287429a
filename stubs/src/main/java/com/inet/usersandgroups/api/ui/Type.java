/*
 * Stand-in for the host platform's member type of a users-or-groups selection.
 * Here: tells whether a selected entry is a user or a group.
 */
package com.inet.usersandgroups.api.ui;

public enum Type {
    user, group
}
