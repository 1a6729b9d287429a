/*
 * Stand-in for the host platform's GDPR takeout extension.
 * Here: registered with the ServerPluginManager; gives the data that a plug-in keeps about a user.
 */
package com.inet.usersandgroups.api.takeout;

import java.util.List;

import com.inet.usersandgroups.api.user.UserAccount;

public interface TakeoutDataProvider {

    /**
     * @return the order of this provider, lower values first
     */
    int getPriority();

    /**
     * @param account the user
     * @return the data blocks about the user, or null if there are none
     */
    List<TakeoutData> getTakeoutData( UserAccount account );
}
