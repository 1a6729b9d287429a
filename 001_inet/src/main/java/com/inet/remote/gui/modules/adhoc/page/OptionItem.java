package com.inet.remote.gui.modules.adhoc.page;

import java.util.Objects;

/**
 * An entry of an option list: the value that is sent, and the text that is shown.
 */
public class OptionItem {

    private final String key;

    private final String text;

    /**
     * Creates the entry.
     * @param key the value that is sent, null for none
     * @param text the shown text
     */
    public OptionItem( String key, String text ) {
        this.key = key;
        this.text = text;
    }

    /**
     * @return the value that is sent, null for none
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the shown text
     */
    @Override
    public String toString() {
        // The shown text comes from here, so a list displays the text and not the key.
        return text;
    }

    /**
     * Two entries are equal if they send the same value, so a default entry finds its list entry.
     * @param obj the other object
     * @return true if it is an entry with the same value
     */
    @Override
    public boolean equals( Object obj ) {
        // The text is ignored. Entries with the same key but different text are equal, and two
        // null keys are equal.
        return obj instanceof OptionItem && Objects.equals( key, ((OptionItem)obj).key );
    }

    /**
     * @return the hash of the value
     */
    @Override
    public int hashCode() {
        // Hashes the key only, to match equals; a null key hashes to 0.
        return Objects.hashCode( key );
    }
}
