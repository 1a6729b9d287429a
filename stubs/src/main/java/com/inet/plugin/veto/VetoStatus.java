/*
 * Stand-in for the host platform's VetoStatus: what a veto tells the users. The host has no veto,
 * so there is no instance.
 */
package com.inet.plugin.veto;

import java.util.List;

public abstract class VetoStatus {

    public abstract String getMessage();

    /**
     * @return the progress in percent, 0 if unknown
     */
    public abstract int getProgress();

    /**
     * @return links to show, paths on the server
     */
    public abstract List<String> getHrefs();
}
