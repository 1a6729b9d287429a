/*
 * Stand-in for the host platform's kinds of user accounts.
 * Here: the plain list of kinds; the account store keeps one per account.
 */
package com.inet.usersandgroups.api.user;

public enum UserAccountType {
    Standard, Guest, Temp, Administrator
}
