/*
 * Stand-in for the host platform's definition of the user field that holds the logins.
 * Here: keeps logins that a sign-up produced under an id until the account is saved.
 */
package com.inet.usersandgroups.api.ui.fields.user;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.inet.usersandgroups.api.user.LoginSettings;

public class LoginsUserFieldDefinition {

    private static final Map<String, LoginSettings> LOGINS = new ConcurrentHashMap<>();

    /**
     * @param id the id of the login description sent to the client
     * @param login the login
     */
    public static void putLoginInSession( String id, LoginSettings login ) {
        LOGINS.put( id, login );
    }

    /**
     * @param id the id of the login description
     * @return the login stored with the id, or null
     */
    public static LoginSettings getLoginFromSession( String id ) {
        return LOGINS.get( id );
    }
}
