package com.inet.adhoc.base.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of the AdHoc wizard from the bundle com.inet.adhoc.base.i18n.LanguageResources. A
 * key without a message is returned as it is.
 */
public class Msg {

    private static final String BUNDLE = "com.inet.adhoc.base.i18n.LanguageResources";

    private Msg() {
    }

    /**
     * @param key the key
     * @return the message in the default locale
     */
    public static String getMsg( String key ) {
        return getMsg( Locale.getDefault(), key );
    }

    /**
     * @param locale the locale, null for the default locale
     * @param key the key
     * @param params the values for {0}, {1}, ... of the message
     * @return the message
     */
    public static String getMsg( Locale locale, String key, Object... params ) {
        // A null key gives null, not an exception.
        if( key == null ) {
            return null;
        }
        String message;
        try {
            // The bundle is loaded with the class loader of Msg. A null locale falls back to the
            // default locale.
            message = ResourceBundle.getBundle( BUNDLE, locale != null ? locale : Locale.getDefault(), Msg.class.getClassLoader() ).getString( key );
        } catch( MissingResourceException e ) {
            // A missing bundle or key returns the key itself, so a message that shows as a key
            // means the bundle entry is absent.
            return key;
        }
        // Without parameters the text is returned raw. Quotes and braces are only processed by
        // MessageFormat when parameters are given, so the same text can render differently in the
        // two cases.
        if( params == null || params.length == 0 ) {
            return message;
        }
        // The locale also sets how numbers and dates in the parameters are formatted.
        return new MessageFormat( message, locale != null ? locale : Locale.getDefault() ).format( params );
    }
}
