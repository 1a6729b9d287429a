/*
 * Takes the language from the "lang" parameter or, failing that, from the thread's client locale,
 * then looks up the matching keynav script among the classpath resources, falling back first to
 * the base language and then to English. The script found is streamed as UTF-8 JavaScript through
 * AngularContentService.
 */
package com.inet.remote.gui.angular.weblib;

import com.inet.http.servlet.ClientLocale;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Serves the key navigation texts of the HugeRTE help plugin in the requested language. The
 * HelpKeynavLanguageFilter rewrites the plugin's requests for
 * "weblib/plugins/help/js/i18n/keynav/&lt;lang&gt;.js" to this method.
 */
public final class HelpKeynavLanguageService extends ServiceMethod<Void, Void> {

    private static final String KEYNAV_PATH = "/META-INF/resources/webjars/hugerte/plugins/help/js/i18n/keynav/";

    @Override
    public Void invoke( HttpServletRequest req, HttpServletResponse resp, Void payload ) throws IOException {
        String language = req.getParameter( "lang" );
        // An empty parameter or the literal text "null" counts as no language, so the client
        // locale's tag, such as "de-DE", goes into the lookup instead.
        if( StringFunctions.isEmpty( language ) || "null".equals( language ) ) {
            language = ClientLocale.getThreadLocale().toLanguageTag();
        }
        // "de-DE" is looked up as "de_DE", then as "de", then the English texts are served.
        String fileLanguage = language.replace( '-', '_' );
        URL resource = getClass().getResource( KEYNAV_PATH + fileLanguage + ".js" );
        if( resource == null && fileLanguage.contains( "_" ) ) {
            resource = getClass().getResource( KEYNAV_PATH + fileLanguage.substring( 0, fileLanguage.indexOf( '_' ) ) + ".js" );
        }
        if( resource == null ) {
            resource = getClass().getResource( KEYNAV_PATH + "en.js" );
        }
        // If even the English file is missing, an empty stream is served, so the response is an
        // empty script rather than an exception.
        InputStream data = resource != null ? resource.openStream() : new ByteArrayInputStream( new byte[0] );
        AngularContentService.serveStaticContent( req, resp, data, System.currentTimeMillis(),
                                                  "application/x-javascript; charset=utf-8", true );
        // The result type is Void; the response has already been written.
        return null;
    }

    @Override
    public String getMethodName() {
        // The method name that the filter's rewritten requests point to.
        return "hugertehelplang";
    }

    @Override
    public short getMethodType() {
        return GET;
    }
}
