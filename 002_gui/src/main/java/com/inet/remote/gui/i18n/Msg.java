package com.inet.remote.gui.i18n;

import com.inet.classloader.LoaderUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.annotation.Nonnull;

/**
 * Provides internationalization support in Java. Convenient wrapper for ResourceBundle.
 * <p>
 * The class also provides an ID to text mapping in a text file. The class name
 * has the effect that code is readable, if the class is named Msg.
 * </p>
 */
@Deprecated
public class Msg
{

    /**
     * Resource bundle
     */
    private ResourceBundle bundle;

    /**
     * Instances of the class to minimize memory footprint
     */
    private static Map<String, Msg> instances = new HashMap<String, Msg>();

    /**
     * Constructor
     *
     * @param locale for the desired language
     * @param bundle base filename without language key extension
     * @param classLoader the ClassLoader which should load the bundle
     */
    public Msg( Locale locale, String bundle, ClassLoader classLoader )
    {
        // The bundle is loaded once here. Every later lookup goes through this single instance.
        this.bundle = LoaderUtils.getBundle( bundle, locale, classLoader );
    }

    /**
     * Get the message.
     *
     * @param msgID message id
     * @param param0 object
     * @param param1 object
     * @param param2 object
     * @param param3 object
     * @return resource string
     */
    public String getMsg( String msgID, Object param0, Object param1, Object param2, Object param3 )
    {
        // Each getMsg overload wraps its parameters in an array and delegates to getMsg(String,
        // Object[]), which does the formatting.
        return getMsg( msgID, new Object[]{param0, param1, param2, param3} );
    }

    /**
     * Get the message.
     *
     * @param msgID message id
     * @param param0 first object
     * @param param1 second object
     * @param param2 third object
     * @return resource string
     */
    public String getMsg( String msgID, Object param0, Object param1, Object param2 )
    {
        return getMsg( msgID, new Object[]{param0, param1, param2} );
    }

    /**
     * Get the message.
     *
     * @param msgID message id
     * @param param0 first object
     * @param param1 second object
     * @return resource string
     */
    public String getMsg( String msgID, Object param0, Object param1 )
    {
        return getMsg( msgID, new Object[]{param0, param1} );
    }

    /**
     * Get the message.
     *
     * @param msgID message id
     * @param param0 first object
     * @return resource string
     */
    public String getMsg( String msgID, Object param0 )
    {
        return getMsg( msgID, new Object[]{param0} );
    }

    /**
     * Get the message.
     *
     * @param msgID message id
     * @return resource string
     */
    public String getMsg( String msgID )
    {
        String msg;
        try
        {
            // A missing key, or any other failure, returns the key wrapped in dollar signs. For
            // example, "x" becomes "$x$", so untranslated ids stay visible in the UI.
            msg = bundle.getString( msgID );
        }
        catch( Throwable t1 )
        {
            msg = '$' + msgID + '$';
        }
        return msg;
    }

    /**
     * Check if the message id exists.
     *
     * @param msgID message id
     * @return true if message exist, else false
     */
    public boolean existsMsg( String msgID )
    {
        try
        {
            bundle.getString( msgID );
            return true;
        }
        catch( Throwable t1 )
        {
            return false;
        }
    }

    /**
     * Get the message and append a colon (':'). The ":" is not appended if the
     * message could not be found.
     *
     * @param msgID message id
     * @return resource string
     */
    public String getMsgColon( String msgID )
    {
        String msg;

        try
        {
            msg = bundle.getString( msgID );
        }
        catch( Throwable t )
        {
            // The fallback returns early so that no colon is added to a missing message.
            return '$' + msgID + '$';
        }

        return msg + ':';
    }

    /**
     * Get the message
     *
     * @param msgID message id
     * @param msgParameter[] array of message parameters
     * @return resource string
     */
    public String getMsg( String msgID, Object[] msgParameter )
    {
        String msg;
        try
        {
            msg = bundle.getString( msgID );
        }
        catch( Throwable t )
        {
            // For a missing key, this builds a placeholder pattern such as "id({0},{1})" and fills
            // it with the parameters. The result is wrapped in dollar signs so the caller can
            // still see the arguments.
            StringBuffer buffer = new StringBuffer();
            buffer.append( msgID );
            buffer.append( '(' );
            for( int i = 0; i < msgParameter.length; i++ )
            {
                if( i > 0 )
                {
                    buffer.append( ',' );
                }
                buffer.append( '{' );
                buffer.append( i );
                buffer.append( '}' );
            }
            buffer.append( ')' );
            // The fallback is formatted here and then formatted again below. Braces in the
            // inserted parameter text are parsed a second time.
            msg = '$' + MessageFormat.format( buffer.toString(), msgParameter ) + '$';
        }
        try
        {
            // Formatting goes through MessageFormat, so a single quote in the text escapes the
            // content that follows it. A malformed pattern falls into the catch below.
            msg = MessageFormat.format( msg, msgParameter );
        }
        catch( Throwable t )
        {
            StringBuffer buffer = new StringBuffer();
            // When formatting fails, the output is "$exception_id(p0,p1)$", showing the raw
            // parameters. A null msgParameter array throws here.
            buffer.append( '$' ).append( t.toString() ).append( '_' ).append( msgID ).append( '(' );
            for( int i = 0; i < msgParameter.length; i++ )
            {
                if( i > 0 )
                {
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
     * Get a cached instance of Msg for the given locale and bundle. A new instance
     * is created and cached if none exists yet.
     *
     * @param locale for the desired language
     * @param localeName base filename without language key extension
     * @param classLoader the ClassLoader which should load the bundle
     * @return the requested instance of this class.
     */
    public static synchronized Msg getInstance( @Nonnull Locale locale, @Nonnull String localeName, @Nonnull ClassLoader classLoader )
    {
        // The cache key joins the locale string and the bundle name with no separator. The class
        // loader is not part of the key, so the first loader used for a name is the one that
        // stays.
        String key = locale.toString() + localeName;
        Msg instance = instances.get( key );
        if( instance == null )
        {
            instance = new Msg( locale, localeName, classLoader );
            instances.put( key, instance );
        }
        return instance;
    }
}
