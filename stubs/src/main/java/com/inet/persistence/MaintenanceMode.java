/*
 * Stand-in for the host platform's MaintenanceMode: whether the server is in maintenance (e.g. a
 * backup restore). Here: the host has no maintenance, the state is always NONE.
 */
package com.inet.persistence;

public enum MaintenanceMode {

    /** the server runs normally */
    NONE;

    /**
     * @return NONE
     */
    public static MaintenanceMode getState() {
        return NONE;
    }
}
