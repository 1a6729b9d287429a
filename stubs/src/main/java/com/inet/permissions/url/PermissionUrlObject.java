/*
 * Stand-in for the host platform's permissions of a folder of reports. Here: for each user name
 * (or "*" for every user) a bit mask of the allowed accesses (1 read, 2 write, 4 run).
 */
package com.inet.permissions.url;

import java.util.Properties;

import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

public class PermissionUrlObject {

    private final Properties masks;

    PermissionUrlObject( Properties masks ) {
        this.masks = masks;
    }

    /**
     * @param access the bits of the access (1 read, 2 write, 4 run)
     * @return whether the current user has all of them: by the entry of the user's name, else by "*"
     */
    public boolean checkAccess( int access ) {
        UserAccount account = UserManager.getInstance().getCurrentUserAccount();
        String mask = account != null ? masks.getProperty( account.getDisplayName() ) : null;
        if( mask == null ) {
            mask = masks.getProperty( "*", "0" );
        }
        return (Integer.parseInt( mask.trim() ) & access) == access;
    }
}
