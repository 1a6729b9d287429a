package com.inet.remote.gui.i18n;

import com.inet.classloader.LoaderUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.annotation.Nonnull;

/**
 * The message class encapsulate the used ResourceBundle. It allow to use
 * parameter.<br>
 * The getMsg() method return the message with the message key like the
 * ResourceBundle. The differences are the parameters, which are inserted with
 * MessageFormat. The language messages must contains "{0}", "{1}" and so on there.
 *
 */
public class Msg {

    private ResourceBundle bundle;

    /**
     * Shared cache keyed by the locale string joined to the bundle name, e.g. "de_DE" + "msgs"
     * gives "de_DEmsgs". The class loader is not part of the key. Use it only through the
     * synchronized getInstance, because HashMap is not thread safe.
     */
    private static Map<String, Msg> instances = new HashMap<>();

    /**
     * Create of one Msg object with a Locale
     *
     * @param locale
     *            the Language/country combination
     * @param bundlename
     *            the name of the ResourceBundle-class
     * @param classLoader
     *            The ClassLoader to use while looking up the bundle.
     */
    public Msg( Locale locale, String bundlename, ClassLoader classLoader ) {
        // The bundle is resolved once, here. A missing bundle throws from the constructor, not
        // later from getMsg.
        bundle = ResourceBundle.getBundle( bundlename, locale, classLoader, LoaderUtils.CONTROL );
    }

    /**
     * Get the message of one resource file
     *
     * @param id
     *            Message-ID like at ResourceBundle
     * @param param0
     *            Parameter 0 in the message
     * @param param1
     *            Parameter 1 in the message
     * @param param2
     *            Parameter 2 in the message
     * @param param3
     *            Parameter 3 in the message
     * @return the message
     */
    public String getMsg( String id, Object param0, Object param1, Object param2, Object param3 ) {
        // The fixed-arity overloads wrap their arguments in the array form. MessageFormat renders
        // a null element as "null".
        return getMsg( id, new Object[]{param0, param1, param2, param3} );
    }

    /**
     * Get the message of one resource file
     *
     * @param id
     *            Message-ID like at ResourceBundle
     * @param param0
     *            Parameter 0 in the message
     * @param param1
     *            Parameter 1 in the message
     * @param param2
     *            Parameter 2 in the message
     * @return the message
     */
    public String getMsg( String id, Object param0, Object param1, Object param2 ) {
        return getMsg( id, new Object[]{param0, param1, param2} );
    }

    /**
     * Get the message of one resource file
     *
     * @param id
     *            Message-ID like at ResourceBundle
     * @param param0
     *            Parameter 0 in the message
     * @param param1
     *            Parameter 1 in the message
     * @return the message
     */
    public String getMsg( String id, Object param0, Object param1 ) {
        return getMsg( id, new Object[]{param0, param1} );
    }

    /**
     * Get the message of one resource file
     *
     * @param id
     *            Message-ID like at ResourceBundle
     * @param param0
     *            Parameter 0 in the message
     * @return the message
     */
    public String getMsg( String id, Object param0 ) {
        return getMsg( id, new Object[]{param0} );
    }

    /**
     * Get the message of one resource file
     *
     * @param id
     *            Message-ID like at ResourceBundle
     * @return the message
     */
    public String getMsg( String id ) {
        String msg;
        try {
            // Any failure, including a missing key, gives "$id$" (e.g. "$title$"), so callers
            // never see an exception.
            msg = bundle.getString( id );
        } catch( Throwable e ) {
            msg = "$" + id + "$";
        }
        return msg;
    }

    /**
     * Check existence of a key in the resource bundle.
     *
     * @param id The key to search for.
     * @return true if the key does exists in this bundle.
     */
    public boolean existsMsg( String id ) {
        // Any throwable counts as an absent key.
        try {
            bundle.getString( id );
            return true;
        } catch( Throwable e ) {
            return false;
        }
    }

    /**
     * Get the message of one resource file
     *
     * @param id
     *            Message-ID like at ResourceBundle
     * @return the message
     */
    public String getMsgColon( String id ) {
        String msg;
        try {
            msg = bundle.getString( id );
        } catch( Throwable e ) {
            // A missing key returns "$id$" with no colon. The colon is added only to found text.
            return "$" + id + "$";
        }
        return msg + ":";
    }

    /**
     * Get the message of one resource file
     *
     * @param id
     *            Message-ID like at ResourceBundle
     * @param msgParameter
     *            Array of Parameter
     * @return the message
     */
    public String getMsg( String id, Object[] msgParameter ) {
        String message;
        try {
            message = bundle.getString( id );
        } catch( Throwable e ) {
            // A missing key builds the pattern "id({0},{1})" and formats it. For id "save" with
            // parameters a and b this gives "$save(a,b)$".
            StringBuffer buffer = new StringBuffer();
            buffer.append( id );
            buffer.append( '(' );
            for( int i = 0; i < msgParameter.length; i++ ) {
                if( i > 0 ) {
                    buffer.append( ',' );
                }
                buffer.append( '{' );
                buffer.append( i );
                buffer.append( '}' );
            }
            buffer.append( ')' );
            message = "$" + MessageFormat.format( buffer.toString(), msgParameter ) + "$";
        }

        String msg;
        try {
            // MessageFormat treats single quotes as escapes, so bundle text needs a doubled quote
            // for a literal apostrophe.
            msg = MessageFormat.format( message, msgParameter );
        } catch( Throwable e ) {
            // When formatting fails, the result is "$" + exception + "_" + id + "(" + the raw
            // parameter values separated by commas + ")$".
            final StringBuffer buffer = new StringBuffer();
            buffer.append( '$' ).append( e.toString() ).append( '_' ).append( id ).append( '(' );
            for( int i = 0; i < msgParameter.length; i++ ) {
                if( i > 0 ) {
                    buffer.append( ',' );
                }
                buffer.append( msgParameter[i] );
            }
            buffer.append( ')' ).append( '$' );
            msg = buffer.toString();
        }
        return msg;
    }

    /**
     * Get a instance for a defined Localized Resource-Bundle
     * 
     * @param locale
     *            the Local which is used to load the Resource-Bundle
     * @param bundlename
     *            the name of Resource-Bundle
     * @param classLoader
     *            The ClassLoader to use while looking up the bundle.
     * @return the Localized Resource-Bundle
     */
    public static synchronized Msg getInstance( @Nonnull Locale locale, @Nonnull String bundlename, @Nonnull ClassLoader classLoader ) {
        String key = locale.toString() + bundlename;
        Msg msg = instances.get( key );
        if( msg == null ) {
            // The first caller for a key decides the class loader. Later calls with the same key
            // reuse that instance.
            msg = new Msg( locale, bundlename, classLoader );
            instances.put( key, msg );
        }
        return msg;
    }

}
