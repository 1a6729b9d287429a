/*
 * Stand-in for the host platform's VetoStatus: what a veto tells the users. Here: message, progress
 * in percent and links; the host has no veto, so none is created.
 */
package com.inet.plugin.veto;

import java.util.List;

public class VetoStatus {

    private final String message;

    private final int progress;

    private final List<String> hrefs;

    /**
     * @param message the text shown
     * @param progress the progress in percent, 0 if unknown
     * @param hrefs links to show, paths on the server
     */
    public VetoStatus( String message, int progress, List<String> hrefs ) {
        this.message = message;
        this.progress = progress;
        this.hrefs = hrefs;
    }

    public String getMessage() {
        return message;
    }

    public int getProgress() {
        return progress;
    }

    public List<String> getHrefs() {
        return hrefs;
    }
}
