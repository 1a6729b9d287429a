/*
 * Stand-in for the reporting plug-in's DialogUtils: the texts of the data source dialogs. Here:
 * the DialogResources bundle of this package; a missing key gives the key itself.
 */
package com.inet.report.config.datasource.swing;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DialogUtils {

    private final ResourceBundle bundle;

    private DialogUtils( ResourceBundle bundle ) {
        this.bundle = bundle;
    }

    /**
     * @param locale the locale of the texts
     * @return the texts in this locale
     */
    public static DialogUtils getInstance( Locale locale ) {
        return new DialogUtils( ResourceBundle.getBundle( "com.inet.report.config.datasource.swing.DialogResources", locale, DialogUtils.class.getClassLoader() ) );
    }

    /**
     * @param key the key
     * @return the text, or the key if the bundle lacks it
     */
    public String getMsg( String key ) {
        try {
            return bundle.getString( key );
        } catch( MissingResourceException e ) {
            return key;
        }
    }
}
