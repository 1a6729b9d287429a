package com.inet.remote.gui.modules.adhoc.page;

import java.io.Serializable;

/**
 * An item with a static key, which is reused during several localisations of the name.
 * It implements compareTo to sort by key instead of the display name (toString).
 */
public class LabeledKey implements Serializable, Comparable {

    private String key;

    private String label;

    /**
     * Create a new item for a list. If the key is the same, but the label differs in
     * several instances, then the instances of the same key must be called equals.
     *
     * @param key the key
     * @param label the label
     */
    public LabeledKey( String key, String label ) {
        this.key = key;
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }

    /**
     * get the key
     *
     * @return the key
     */
    public String getKey() {
        return this.key;
    }

    /**
     * Compares only the keys of this {@link LabeledKey} and the parameter.
     * 
     * @param o the other key
     * @return a negative value, zero or a positive value
     */
    public int compareKeys( LabeledKey o ) {
        // A null key sorts before any non-null key.
        if( getKey() == null ) {
            return ( o.getKey() == null ) ? 0 : -1;
        } else if( o.getKey() == null ) {
            return 1;
        } else {
            // Two non-null keys are compared with String.compareTo.
            return getKey().compareTo( o.getKey() );
        }
    }

    @Override
    public boolean equals( Object obj ) {
        if( obj instanceof LabeledKey ) {
            LabeledKey o = (LabeledKey)obj;
            return compareKeys( o ) == 0;
        } else {
            // Any other object type falls back to identity, so it never equals a LabeledKey.
            return super.equals( obj );
        }
    }

    @Override
    public int hashCode() {
        return getKey() == null ? 0 : getKey().hashCode();
    }

    @Override
    public int compareTo( Object obj ) {
        // Throws ClassCastException when the argument is not a LabeledKey.
        LabeledKey o = (LabeledKey)obj;
        return compareKeys( o );
    }

}
