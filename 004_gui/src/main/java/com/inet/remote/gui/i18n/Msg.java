package com.inet.remote.gui.i18n;

import com.inet.classloader.LoaderUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.annotation.Nonnull;

/**
 * Hilfsklasse um Sprachabhängige Ausgabefelder einfach einlesen zu können
 */
public class Msg {

    /*
     * Eine Interne Referenz auf ResourceBundle
     */
    private ResourceBundle bundle;

    /**
     * Constructor.
     *
     * @param loc Locale mit den Einstellungen für die Sprachausgaben.
     * @param bundleName Name der Systemdatei mit allen Systemmeldungen.
     * @param pluginClassLoader ClassLoader, über den das Bundle geladen wird.
     */
    public Msg(Locale loc, String bundleName, ClassLoader pluginClassLoader) {
        // getBundle throws MissingResourceException when no bundle for this name is found, so
        // construction fails instead of yielding an empty Msg.
        bundle = ResourceBundle.getBundle(bundleName, loc, pluginClassLoader, LoaderUtils.CONTROL);
    }
    
    /**
     * Gibt die Systemmeldung unter msgID zurück.
     *
     * @param msgID Referenz auf Systemmeldung
     * @param param1 Parameter der bei diesem Text zur Erzeugung der Ausgabe
     * benötigt wird.
     * @param param2 Parameter der bei diesem Text zur Erzeugung der Ausgabe
     * benötigt wird.
     * @param param3 Parameter der bei diesem Text zur Erzeugung der Ausgabe
     * benötigt wird.
     * @param param4 Parameter der bei diesem Text zur Erzeugung der Ausgabe
     * benötigt wird.
     * @return String einzelnder Text der SystemMeldung oder $msgID$
     * bei fehlender Nachricht.
     */
    public String getMsg(String msgID, Object param1, Object param2, Object param3, Object param4) {
        // All parameter overloads wrap their values into an array and delegate to getMsg(String,
        // Object[]). A missing key there yields "$msgID(p1,p2,...)$", not just "$msgID$".
        return getMsg(msgID, new Object[]{param1, param2, param3, param4});
    }
    
    /**
     * Gibt die Systemmeldung unter msgID zurück.
     *
     * @param msgID Referenz auf Systemmeldung
     * @param param1 Parameter der bei diesem Text zur Erzeugung der Ausgabe
     * benötigt wird.
     * @param param2 Parameter der bei diesem Text zur Erzeugung der Ausgabe
     * benötigt wird.
     * @param param3 Parameter der bei diesem Text zur Erzeugung der Ausgabe
     * benötigt wird.
     * @return String einzelnder Text der SystemMeldung oder $msgID$
     * bei fehlender Nachricht.
     */
    public String getMsg(String msgID, Object param1, Object param2, Object param3) {
        return getMsg(msgID, new Object[]{param1, param2, param3});
    }
    
    /**
     * Gibt die Systemmeldung unter msgID zurück.
     *
     * @param msgID Referenz auf Systemmeldung
     * @param param1 Parameter der bei diesem Text zur Erzeugung der Ausgabe
     * benötigt wird.
     * @param param2 Parameter der bei diesem Text zur Erzeugung der Ausgabe
     * benötigt wird.
     * @return String einzelnder Text der SystemMeldung oder $msgID$
     * bei fehlender Nachricht.
     */
    public String getMsg(String msgID, Object param1, Object param2) {
        return getMsg(msgID, new Object[]{param1, param2});
    }
    
    /**
     * Gibt die Systemmeldung unter msgID zurück.
     *
     * @param msgID Referenz auf Systemmeldung
     * @param param1 Parameter der bei diesem Text zur Erzeugung der Ausgabe
     * benötigt wird.
     * @return String einzelnder Text der SystemMeldung oder $msgID$
     * bei fehlender Nachricht.
     */
    public String getMsg(String msgID, Object param1) {
        return getMsg(msgID, new Object[]{param1});
    }
    
    /**
     * Gibt die Systemmeldung unter msgID zurück.
     *
     * @param msgID Referenz auf Systemmeldung
     * @return String einzelnder Text der SystemMeldung oder $msgID$
     * bei fehlender Nachricht.
     */
    public String getMsg(String msgID) {
        String text;
        
        try {
            // An unknown key throws MissingResourceException and a null key throws
            // NullPointerException. Both are caught, giving "$msgID$", e.g. "$save$" (or "$null$"
            // for a null key).
            text = bundle.getString(msgID);
        } catch (Throwable t) {
            text = '$' + msgID + '$';
        }
        // This variant does not run MessageFormat, so braces and apostrophes in the text are
        // returned unchanged.
        return text;
    }
    
    /**
     * Prueft ob eine Systemmeldung unter msgID existiert.
     *
     * @param msgID Referenz auf Systemmeldung
     * @return true Wenn es einen Text gibt
     */
    public boolean existsMsg(String msgID) {
        try {
            // Any failure, including a null key, counts as absent.
            bundle.getString(msgID);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
    
    /**
     * Gibt die Systemmeldung unter msgID mit angehängtem Doppelpunkt zurück.
     *
     * @param msgID Referenz auf Systemmeldung
     * @return String einzelnder Text der SystemMeldung oder $msgID$
     * bei fehlender Nachricht.
     */
    public String getMsgColon(String msgID) {
        String msg;
        
        try {
            msg = bundle.getString(msgID);
        } catch (Throwable t) {
            return '$' + msgID + '$';
        }
        // The colon is only appended to found texts; a missing key returns "$msgID$" without it.
        return msg + ':';
    }
    
    /**
     * Gibt die Systemmeldung unter msgID zurück.
     *
     * @param msgID Referenz auf Systemmeldung
     * @param msgParameter Parameter der bei diesem Text zur Erzeugung der
     * Ausgabe benötigt wird.
     * @return String einzelnder Text der SystemMeldung oder $msgID$
     * bei fehlender Nachricht.
     */
    public String getMsg(String msgID, Object[] msgParameter) {
        String msg;
        try {
            msg = bundle.getString(msgID);
        } catch (Throwable t) {
            // Builds the pattern "msgID({0},{1},...)" and fills it in, so key "x" with ("a", 2)
            // becomes "$x(a,2)$". That result is formatted once more below.
            StringBuffer bfA = new StringBuffer();
            bfA.append(msgID).append('(');
            // msgParameter must not be null on this path, since its length is read inside the
            // catch block.
            for (int i = 0; i < msgParameter.length; i++) {
                if (i > 0) {
                    bfA.append(',');
                }
                bfA.append('{').append(i).append('}');
            }
            bfA.append(')');
            msg = MessageFormat.format(bfA.toString(), msgParameter);
            msg = '$' + msg + '$';
        }
        try {
            // MessageFormat treats single quotes as escapes, so texts need '' for a literal
            // apostrophe. The static format uses the default format locale, not the bundle's
            // locale.
            return MessageFormat.format(msg, msgParameter);
        } catch (Throwable t2) {
            // A malformed pattern or unusable argument gives "$<exception>_msgID(p1,p2)$" instead
            // of throwing.
            StringBuffer bf = new StringBuffer();
            bf.append('$').append(t2.toString()).append('_').append(msgID).append('(');
            for (int i = 0; i < msgParameter.length; i++) {
                if (i > 0) {
                    bf.append(',');
                }
                bf.append(msgParameter[i]);
            }
            bf.append(')').append('$');
            return bf.toString();
        }
    }
    
    /*
     * Hilfsklasse mit allen geladenen BundleInstanzen je Locale und Bundlename
     */
    private static Map<String, Msg> instances = new HashMap<>();
    
    /**
     * Erstelle ein Msg fuer die Angeforderte Locale und den Bundlenamen.
     *
     * @param loc Sprache der Nachricht!
     * @param bundlename Name des Bundles.
     * @param pluginClassLoader ClassLoader, über den das Bundle geladen wird.
     * @return Msg zur auswahl der richtigen Textnachricht
     */
    public static synchronized Msg getInstance(@Nonnull Locale loc, @Nonnull String bundlename, @Nonnull ClassLoader pluginClassLoader) {
        // The key is the locale string directly followed by the bundle name, e.g. "de_DE" + "gui"
        // gives "de_DEgui". The class loader is not part of the key, so the first loader used for
        // a pair is kept. Entries are never removed.
        String key = loc.toString() + bundlename;
        Msg bundle = instances.get(key);
        if (bundle == null) {
            bundle = new Msg(loc, bundlename, pluginClassLoader);
            instances.put(key, bundle);
        }
        
        return bundle;
    }
}
