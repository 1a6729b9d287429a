/*
 * Stand-in for the host platform's I18nMessages: the texts of one resource bundle in the client's
 * language. Here: java .properties bundles through the owner's class loader; a missing bundle or key
 * gives the key itself.
 */
package com.inet.classloader;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.annotation.Nonnull;

import com.inet.http.servlet.ClientLocale;

public class I18nMessages {

    private final String bundleName;

    private final ClassLoader classLoader;

    /**
     * @param bundleName the bundle, e.g. "com.example.i18n.LanguageResources"
     * @param owner the class whose class loader finds the bundle
     */
    public I18nMessages( String bundleName, Class<?> owner ) {
        this( bundleName, owner.getClassLoader() );
    }

    /**
     * @param bundleName the bundle
     * @param owner an object whose class loader finds the bundle
     */
    public I18nMessages( String bundleName, Object owner ) {
        this( bundleName, owner.getClass().getClassLoader() );
    }

    /**
     * @param bundleName the bundle
     * @param classLoader the class loader that finds the bundle
     */
    public I18nMessages( String bundleName, ClassLoader classLoader ) {
        this.bundleName = bundleName.replace( '/', '.' );
        this.classLoader = classLoader;
    }

    /**
     * @return the bundle in the language of the current thread
     */
    public ResourceBundle getBundle() {
        return getBundle( ClientLocale.getThreadLocale() );
    }

    /**
     * @param locale the language
     * @return the bundle; if there is none, one that answers every key with the key
     */
    public ResourceBundle getBundle( Locale locale ) {
        try {
            return ResourceBundle.getBundle( bundleName, locale, classLoader, LoaderUtils.CONTROL );
        } catch( MissingResourceException e ) {
            return new ResourceBundle() {
                @Override
                protected Object handleGetObject( @Nonnull String key ) {
                    return key;
                }

                @Override
                public Enumeration<String> getKeys() {
                    return Collections.emptyEnumeration();
                }
            };
        }
    }

    /**
     * @param key the key
     * @param args the arguments, formatted with MessageFormat
     * @return the text in the language of the current thread, the key if there is none
     */
    public String getMsg( String key, Object... args ) {
        return getMsg( ClientLocale.getThreadLocale(), key, args );
    }

    /**
     * @param locale the language
     * @param key the key
     * @param args the arguments, formatted with MessageFormat
     * @return the text, the key if there is none
     */
    public String getMsg( @Nonnull Locale locale, String key, Object... args ) {
        String text;
        try {
            text = getBundle( locale ).getString( key );
        } catch( MissingResourceException e ) {
            return key;
        }
        if( args == null || args.length == 0 ) {
            return text;
        }
        return new MessageFormat( text, locale ).format( args );
    }
}
