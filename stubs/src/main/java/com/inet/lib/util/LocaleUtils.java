/*
 * Stand-in for the host platform's locale helpers.
 * Parses locale names like "de", "de_DE" or language tags like "de-DE".
 */
package com.inet.lib.util;

import java.util.Locale;

public class LocaleUtils {

    /**
     * @param name the locale name, with '_' or '-' as separator
     * @return the locale
     */
    public static Locale valueOf( String name ) {
        if( name == null || name.isEmpty() ) {
            return Locale.ROOT;
        }
        if( name.indexOf( '-' ) >= 0 ) {
            return Locale.forLanguageTag( name.trim() );
        }
        String[] parts = name.trim().split( "_", 3 );
        switch( parts.length ) {
            case 1:
                return new Locale( parts[0] );
            case 2:
                return new Locale( parts[0], parts[1] );
            default:
                return new Locale( parts[0], parts[1], parts[2] );
        }
    }
}
