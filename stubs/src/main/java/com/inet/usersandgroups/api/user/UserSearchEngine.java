/*
 * Stand-in for the host platform's search over user accounts.
 * Here: checks a search command against the field values of every account of the UserManager.
 */
package com.inet.usersandgroups.api.user;

import java.util.LinkedHashSet;
import java.util.Set;

import com.inet.id.GUID;
import com.inet.search.command.SearchCommand;

public class UserSearchEngine {

    private final UserManager manager;

    UserSearchEngine( UserManager manager ) {
        this.manager = manager;
    }

    /**
     * @param command the conditions, compared with the field values by field key
     * @return the ids of the matching accounts
     */
    public Set<GUID> simpleSearch( SearchCommand command ) {
        Set<GUID> result = new LinkedHashSet<>();
        for( UserAccount account : manager.getAllAccounts() ) {
            if( command.matches( key -> account.getValues().get( key ) ) ) {
                result.add( account.getID() );
            }
        }
        return result;
    }
}
