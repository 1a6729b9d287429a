/*
 * Stand-in for the host platform's SystemPermissionChecker: whether the current user has a
 * permission. Here: a logged-in Administrator account has every permission, other users and
 * anonymous requests have none.
 */
package com.inet.permissions;

import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

public class SystemPermissionChecker {

    /**
     * @param permission the permission
     * @return whether the current user has it
     */
    public static boolean checkAccess( Permission permission ) {
        UserAccount account = UserManager.getInstance().getCurrentUserAccount();
        return account != null && account.getAccountType() == UserAccountType.Administrator;
    }

    /**
     * @param permission the permission
     * @return whether the current user has it; the host has no hosting tenants, so as checkAccess
     */
    public static boolean checkHostingAccess( Permission permission ) {
        return checkAccess( permission );
    }
}
