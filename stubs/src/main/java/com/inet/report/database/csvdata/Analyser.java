/*
 * Stand-in for the report engine's CSV analyser: decodes the bytes, finds the delimiter (the one of
 * CsvDelimiters that splits the first line into the most columns, outside quotes), splits the rows
 * (quotes "" as in RFC 4180), takes the first row as headers, and types each column as the
 * narrowest value type all its values fit: boolean, number, date, time, date with time, or string.
 */
package com.inet.report.database.csvdata;

import com.inet.report.Field;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Analyses CSV data.
 */
public class Analyser {

    private static final String[] DATE_PATTERNS = { "yyyy-MM-dd", "dd.MM.yyyy", "MM/dd/yyyy" };

    private static final String[] DATETIME_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "dd.MM.yyyy HH:mm:ss", "MM/dd/yyyy HH:mm:ss" };

    private static final String[] TIME_PATTERNS = { "HH:mm:ss", "HH:mm" };

    private final Locale locale;

    private final char delimiter;

    private final String[] datePatterns;

    private String[] headers = new String[0];

    private int[] columnTypes = new int[0];

    private final List<Object[]> rows = new ArrayList<>();

    /**
     * Analyses with the delimiter found in the data.
     * @param data the CSV bytes
     * @param locale the locale of numbers
     * @param charsetName the encoding
     */
    public Analyser( byte[] data, Locale locale, String charsetName ) {
        this( data, locale, charsetName, (char)0, null );
    }

    /**
     * @param data the CSV bytes
     * @param locale the locale of numbers
     * @param charsetName the encoding
     * @param delimiter the delimiter, 0 to find it
     * @param datePatterns the date patterns to try first, or null
     */
    public Analyser( byte[] data, Locale locale, String charsetName, char delimiter, String[] datePatterns ) {
        this.locale = locale == null ? Locale.getDefault() : locale;
        this.datePatterns = datePatterns;
        String text = new String( data, Charset.forName( charsetName == null ? "UTF-8" : charsetName ) );
        if( text.startsWith( "\uFEFF" ) ) {
            text = text.substring( 1 );
        }
        this.delimiter = delimiter != 0 ? delimiter : findDelimiter( text );
        analyse( split( text, this.delimiter ) );
    }

    private static char findDelimiter( String text ) {
        int end = text.indexOf( '\n' );
        String first = end < 0 ? text : text.substring( 0, end );
        char best = CsvDelimiters.COMMA.getDelimiter();
        int bestCount = 0;
        for( CsvDelimiters d : CsvDelimiters.values() ) {
            int count = split( first, d.getDelimiter() ).get( 0 ).size();
            if( count > bestCount ) {
                best = d.getDelimiter();
                bestCount = count;
            }
        }
        return best;
    }

    private static List<List<String>> split( String text, char delimiter ) {
        List<List<String>> result = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for( int i = 0; i < text.length(); i++ ) {
            char c = text.charAt( i );
            if( quoted ) {
                if( c == '"' ) {
                    if( i + 1 < text.length() && text.charAt( i + 1 ) == '"' ) {
                        cell.append( '"' );
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    cell.append( c );
                }
            } else if( c == '"' ) {
                quoted = true;
            } else if( c == delimiter ) {
                row.add( cell.toString() );
                cell.setLength( 0 );
            } else if( c == '\n' || c == '\r' ) {
                if( c == '\r' && i + 1 < text.length() && text.charAt( i + 1 ) == '\n' ) {
                    i++;
                }
                row.add( cell.toString() );
                cell.setLength( 0 );
                result.add( row );
                row = new ArrayList<>();
            } else {
                cell.append( c );
            }
        }
        if( cell.length() > 0 || !row.isEmpty() ) {
            row.add( cell.toString() );
            result.add( row );
        }
        result.removeIf( r -> r.size() == 1 && r.get( 0 ).isEmpty() );
        if( result.isEmpty() ) {
            result.add( new ArrayList<>( Arrays.asList( "" ) ) );
        }
        return result;
    }

    private void analyse( List<List<String>> lines ) {
        headers = lines.get( 0 ).toArray( new String[0] );
        int n = headers.length;
        columnTypes = new int[n];
        List<List<String>> data = lines.subList( 1, lines.size() );
        for( int c = 0; c < n; c++ ) {
            columnTypes[c] = type( data, c );
        }
        for( List<String> line : data ) {
            Object[] row = new Object[n];
            for( int c = 0; c < n; c++ ) {
                String v = c < line.size() ? line.get( c ).trim() : "";
                row[c] = v.isEmpty() ? null : value( v, columnTypes[c] );
            }
            rows.add( row );
        }
    }

    private int type( List<List<String>> data, int column ) {
        int[] candidates = { Field.BOOLEAN, Field.NUMBER, Field.DATE, Field.TIME, Field.DATETIME };
        for( int type : candidates ) {
            boolean any = false, all = true;
            for( List<String> line : data ) {
                String v = column < line.size() ? line.get( column ).trim() : "";
                if( v.isEmpty() ) {
                    continue;
                }
                any = true;
                if( value( v, type ) == null ) {
                    all = false;
                    break;
                }
            }
            if( any && all ) {
                return type;
            }
        }
        return Field.STRING;
    }

    private Object value( String v, int type ) {
        switch( type ) {
            case Field.BOOLEAN:
                return "true".equalsIgnoreCase( v ) || "false".equalsIgnoreCase( v ) ? Boolean.valueOf( v ) : null;
            case Field.NUMBER: {
                try {
                    return new BigDecimal( v );
                } catch( NumberFormatException e ) {
                    ParsePosition pos = new ParsePosition( 0 );
                    Number n = NumberFormat.getInstance( locale ).parse( v, pos );
                    return n != null && pos.getIndex() == v.length() ? new BigDecimal( n.toString() ) : null;
                }
            }
            case Field.DATE: {
                Date d = date( v, datePatterns, DATE_PATTERNS );
                return d == null ? null : new java.sql.Date( d.getTime() );
            }
            case Field.TIME: {
                Date d = date( v, null, TIME_PATTERNS );
                return d == null ? null : new Time( d.getTime() );
            }
            case Field.DATETIME: {
                Date d = date( v, datePatterns, DATETIME_PATTERNS );
                return d == null ? null : new Timestamp( d.getTime() );
            }
            default:
                return v;
        }
    }

    private static Date date( String v, String[] first, String[] patterns ) {
        List<String> all = new ArrayList<>();
        if( first != null ) {
            all.addAll( Arrays.asList( first ) );
        }
        all.addAll( Arrays.asList( patterns ) );
        for( String pattern : all ) {
            try {
                SimpleDateFormat format = new SimpleDateFormat( pattern );
                format.setLenient( false );
                ParsePosition pos = new ParsePosition( 0 );
                Date d = format.parse( v, pos );
                if( d != null && pos.getIndex() == v.length() ) {
                    return d;
                }
            } catch( IllegalArgumentException e ) {
                // not a usable pattern
            }
        }
        return null;
    }

    /** @return the delimiter used */
    public char getDelimiter() {
        return delimiter;
    }

    /** @return the column names of the first row */
    public String[] getHeaders() {
        return headers;
    }

    /** @return the value type of each column */
    public int[] getColumnTypes() {
        return columnTypes;
    }

    /** @return the rows after the first, typed */
    public List<Object[]> getRows() {
        return rows;
    }
}
