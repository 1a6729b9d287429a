/*
 * Serves a HugeRTE language pack script and replaces its texts with translations from a resource
 * bundle where the bundle has them. The language comes from the "lang" parameter or the client's
 * thread locale. The matching script is found among the webjar resources, with a fallback to the
 * base language. The object literal passed to hugerte.addI18n is parsed as JSON, each value is
 * replaced when the bundle holds the normalized key, and the call is written back into the script.
 * When no script or no addI18n call is found, an empty script is served.
 */
package com.inet.remote.gui.angular;

import com.inet.classloader.I18nMessages;
import com.inet.http.servlet.ClientLocale;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonParameterizedType;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.LocaleUtils;
import com.inet.lib.util.StringFunctions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides an endpoint to send the required HugeRTE language pack
 */
public final class HugerteLanguageMethod extends ServiceMethod<Void, Void> {

    /**
     * Looked up with keys produced by normalizeKey from the pack's own keys, not with the raw
     * keys.
     */
    public static final I18nMessages languageMessages = new I18nMessages( "com.inet.remote.gui.angular.lib.nghugerte.i18n.LanguageResources",
                                                                           HugerteLanguageMethod.class );

    @SuppressWarnings("unchecked")
    @Override
    public Void invoke( HttpServletRequest req, HttpServletResponse resp, Void payload ) throws IOException {
        String language = req.getParameter( "lang" );
        if( StringFunctions.isEmpty( language ) ) {
            // With no "lang" parameter the client locale's BCP 47 tag is used, such as "de-DE".
            language = ClientLocale.getThreadLocale().toLanguageTag();
        }
        // Example: "de-DE" becomes "de_DE", so langs/de_DE.js is tried first, then langs/de.js.
        String fileLanguage = language.replace( '-', '_' );
        URL resource = getClass().getResource( "/META-INF/resources/webjars/hugerte/langs/" + fileLanguage + ".js" );
        if( resource == null && fileLanguage.contains( "_" ) ) {
            String baseLanguage = fileLanguage.substring( 0, fileLanguage.indexOf( '_' ) );
            resource = getClass().getResource( "/META-INF/resources/webjars/hugerte/langs/" + baseLanguage + ".js" );
        }
        if( resource != null ) {
            // The bundle and the language written into the output both use the requested language,
            // not the fallback file's, so a "de-AT" request served from de.js emits
            // hugerte.addI18n("de-AT", ...).
            ResourceBundle po = languageMessages.getBundle( LocaleUtils.valueOf( language ) );
            try (InputStream in = resource.openStream()) {
                String content = IOFunctions.readString( in, StandardCharsets.UTF_8 );
                    // The non-greedy group ends at the first "}" that is followed by optional
                    // whitespace and ");", and DOTALL lets it span lines.
                    Pattern pattern = Pattern.compile("hugerte\\.addI18n\\(\"[^\"]+\",\\s*(\\{.*?\\})\\s*\\);", Pattern.DOTALL);
                    Matcher matcher = pattern.matcher(content);
                    if (matcher.find()) {
                        String jsonString = matcher.group(1);
                        jsonString = jsonString.replaceAll("\\\\x([0-9A-Fa-f]{2})", "\\\\u00$1");
                        Json json = new Json();
                        JsonParameterizedType mapType = new JsonParameterizedType(HashMap.class, new Type[] { String.class, String.class });
                        // The type only allows string values.
                        Map<String, String> map = (HashMap<String, String>)json.fromJson(jsonString, mapType);
                        Map<String, String> result = new HashMap<>();
                        // Output keys stay the pack's original keys, and a key missing from the
                        // bundle keeps the pack's own text.
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            String key = entry.getKey();
                            String displayName = normalizeKey(key);
                            if (po.containsKey(displayName)) {
                                String value = po.getString(displayName);
                                result.put(key, value);
                            } else {
                                result.put(key, entry.getValue());
                            }
                        }
                        jsonString = json.toJson(result);
                        // Only the matched call is replaced; the text before and after it is kept
                        // as it was.
                        content = content.substring(0, matcher.start()) 
                                + "hugerte.addI18n(\"" + escapeJsString( language ) + "\"," + jsonString + ");" 
                                + content.substring(matcher.end());
                        InputStream data = new FastByteArrayInputStream( content.getBytes( StandardCharsets.UTF_8 ));

                        AngularContentService.serveStaticContent( req, resp, data, System.currentTimeMillis(),
                                                                  "application/x-javascript; charset=utf-8", true );
                        return null;
                    }
            }
        }
        // Reached when no language file exists or the file holds no matching addI18n call; an
        // empty script is served then.
        AngularContentService.serveStaticContent( req, resp, new ByteArrayInputStream( new byte[0] ),
                                                  System.currentTimeMillis(), "application/x-javascript; charset=utf-8",
                                                  true );
        return null;
    }

    private static String escapeJsString( String value ) {
        StringBuilder sb = new StringBuilder( value.length() );
        for( int i = 0; i < value.length(); i++ ) {
            char c = value.charAt( i );
            if( (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' ) {
                sb.append( c );
            } else {
                sb.append( String.format( "\\u%04x", (int)c ) );
            }
        }
        return sb.toString();
    }

    private String normalizeKey( String key ) {
        // Runs of whitespace and dots become one underscore, and then every char except letters,
        // digits, '_' and braces is removed, so "Insert/edit link" becomes "Insertedit_link".
        return key.replaceAll( "[\\s\\.]+", "_" ).replaceAll( "[^a-zA-Z0-9_{}]", "" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName() {
        return "hugerte_language";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getMethodType() {
        return GET;
    }
}
