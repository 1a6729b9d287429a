/*
 * Stand-in for the report engine's CSV delimiters that the analyser tries.
 */
package com.inet.report.database.csvdata;

/**
 * The CSV delimiters.
 */
public enum CsvDelimiters {
    COMMA( ',' ), SEMICOLON( ';' ), TAB( '\t' ), PIPE( '|' ), SPACE( ' ' );

    private final char delimiter;

    CsvDelimiters( char delimiter ) {
        this.delimiter = delimiter;
    }

    /** @return the delimiter character */
    public char getDelimiter() {
        return delimiter;
    }
}
