package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An uploaded CSV file and how to read it: the bytes, the encoding, the separator, the name of the
 * data and the columns.
 */
public class CSVPropsVO extends VO {

    /**
     * Holds the array as given. It is not copied here.
     */
    private byte[] csvData;

    private String encoding;

    /**
     * The char value 0 asks for detection. It is also the default of a new object.
     */
    private char separator;

    private String name;

    private List<ColumnDescription> columns;

    /**
     * @return the bytes of the file, null once the upload is analysed
     */
    public byte[] getCsvData() {
        return csvData;
    }

    /**
     * @param csvData the bytes of the file
     */
    public void setCsvData( byte[] csvData ) {
        this.csvData = csvData;
    }

    /**
     * @return the encoding, null for UTF-8
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * @param encoding the encoding
     */
    public void setEncoding( String encoding ) {
        this.encoding = encoding;
    }

    /**
     * @return the separator, 0 to detect it
     */
    public char getSeparator() {
        return separator;
    }

    /**
     * @param separator the separator, 0 to detect it
     */
    public void setSeparator( char separator ) {
        this.separator = separator;
    }

    /**
     * @return the name of the data
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name of the data
     */
    public void setName( String name ) {
        this.name = name;
    }

    /**
     * @return the columns, null before the analysis
     */
    public List<ColumnDescription> getColumns() {
        return columns;
    }

    /**
     * @param columns the columns
     */
    public void setColumns( List<ColumnDescription> columns ) {
        this.columns = columns;
    }

    /**
     * @return the date patterns that the user chose for the columns, null if none
     */
    public String[] getUsedDatePatterns() {
        // Columns without a chosen pattern are skipped. The patterns keep the order of the
        // columns, and a pattern chosen by two columns appears twice.
        List<String> patterns = new ArrayList<>();
        if( columns != null ) {
            for( ColumnDescription column : columns ) {
                String pattern = column.getUsedPattern();
                if( pattern != null ) {
                    patterns.add( pattern );
                }
            }
        }
        // Returns null rather than an empty array when no column has a pattern, so callers must
        // check for null.
        return patterns.isEmpty() ? null : patterns.toArray( new String[0] );
    }
}
