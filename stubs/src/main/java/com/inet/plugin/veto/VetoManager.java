/*
 * Stand-in for the host platform's VetoManager: whether a plug-in currently blocks the server
 * (e.g. during an update). Here: the host has no veto.
 */
package com.inet.plugin.veto;

import javax.annotation.Nullable;

public class VetoManager {

    private static final VetoManager INSTANCE = new VetoManager();

    public static VetoManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return false: nothing vetoes
     */
    public boolean isCurrentlyVetoed() {
        return false;
    }

    /**
     * @return null: there is no veto
     */
    @Nullable
    public VetoStatus getCurrentVeto() {
        return null;
    }
}
