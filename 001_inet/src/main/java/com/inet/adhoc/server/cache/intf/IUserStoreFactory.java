package com.inet.adhoc.server.cache.intf;

/**
 * Gives the user store of the current user.
 */
public interface IUserStoreFactory {

    /**
     * @return the store of the current user, null if there is none
     */
    IUserStore getUserStoreAccess();

    /**
     * @return true if the backend can save
     */
    boolean operational();
}
