package com.inet.adhoc.base.model;

/**
 * A column of an uploaded CSV file: its name, value type and, for dates, the patterns that fit
 * and the one the user chose.
 */
public class ColumnDescription extends VO {

    private String name;

    private int type;

    private String[] patterns;

    /**
     * Defaults to 0, so the first fitting pattern counts as chosen until another index is set.
     */
    private int usePattern;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name
     */
    public void setName( String name ) {
        this.name = name;
    }

    /**
     * @return the value type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the value type
     */
    public void setType( int type ) {
        this.type = type;
    }

    /**
     * @return the date patterns that fit the values, null if none
     */
    public String[] getPatterns() {
        return patterns;
    }

    /**
     * @param usePattern the index of the chosen pattern
     */
    public void setUsePattern( int usePattern ) {
        this.usePattern = usePattern;
    }

    /**
     * @return the chosen pattern or null
     */
    String getUsedPattern() {
        // An index outside the patterns gives null instead of throwing. For example, with two
        // patterns, index 2 or -1 gives null.
        return patterns != null && usePattern >= 0 && usePattern < patterns.length ? patterns[usePattern] : null;
    }
}
