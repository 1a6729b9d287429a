/*
 * Stand-in for the host platform's LocalizedKey: a key with the text shown for it.
 * Here: a plain JSON data holder.
 */
package com.inet.config.structure.model;

public class LocalizedKey {

    private String key;

    private String displayName;

    /**
     * @param key the key
     * @param displayName the text shown for it
     */
    public LocalizedKey( String key, String displayName ) {
        this.key = key;
        this.displayName = displayName;
    }

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }
}
