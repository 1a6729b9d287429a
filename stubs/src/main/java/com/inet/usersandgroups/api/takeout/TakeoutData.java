/*
 * Stand-in for the host platform's GDPR takeout data block.
 * Here: a named block of summary entries with its order.
 */
package com.inet.usersandgroups.api.takeout;

import java.util.List;

public class TakeoutData {

    private final String displayName;

    private final int priority;

    private final List<? extends TakeoutDataEntry> summary;

    /**
     * @param displayName the title of the block
     * @param priority the order of the block, lower values first
     * @param summary the entries of the block
     */
    public TakeoutData( String displayName, int priority, List<? extends TakeoutDataEntry> summary ) {
        this.displayName = displayName;
        this.priority = priority;
        this.summary = summary;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getPriority() {
        return priority;
    }

    public List<? extends TakeoutDataEntry> getSummary() {
        return summary;
    }
}
