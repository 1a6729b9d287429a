/*
 * Stand-in for the host platform's version number.
 * Parses "major.minor.build.microbuild" (missing or non-numeric parts count as 0) and compares.
 */
package com.inet.shared.utils;

public class Version implements Comparable<Version> {

    private final int[] parts = new int[4];

    private final String text;

    /**
     * @param version for example "23.4" or "24.10.123.456"
     */
    public Version( String version ) {
        this.text = version == null ? "" : version.trim();
        String[] split = text.split( "\\." );
        for( int i = 0; i < parts.length && i < split.length; i++ ) {
            String digits = split[i].replaceAll( "^(\\d*).*$", "$1" );
            parts[i] = digits.isEmpty() ? 0 : Integer.parseInt( digits );
        }
    }

    public int getMajor() {
        return parts[0];
    }

    public int getMinor() {
        return parts[1];
    }

    public int getBuild() {
        return parts[2];
    }

    public int getMicroBuild() {
        return parts[3];
    }

    /**
     * @param other the version to compare with
     * @return true if this version is the same as or newer than the other
     */
    public boolean isHigherOrEquals( Version other ) {
        return compareTo( other ) >= 0;
    }

    @Override
    public int compareTo( Version other ) {
        for( int i = 0; i < parts.length; i++ ) {
            int cmp = Integer.compare( parts[i], other.parts[i] );
            if( cmp != 0 ) {
                return cmp;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return text;
    }
}
