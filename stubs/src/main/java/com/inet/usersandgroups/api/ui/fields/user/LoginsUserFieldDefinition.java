/*
 * Stand-in for the host platform's definition of the user field that holds the logins.
 * Here: the host has no users-and-groups editor that saves logins of a sign-up, so none are kept.
 */
package com.inet.usersandgroups.api.ui.fields.user;

import com.inet.usersandgroups.api.user.LoginSettings;

public class LoginsUserFieldDefinition {

    /**
     * Would keep a login until the account is saved; nothing here reads it back.
     * @param id the id of the login description sent to the client
     * @param login the login
     */
    public static void putLoginInSession( String id, LoginSettings login ) {
    }
}
