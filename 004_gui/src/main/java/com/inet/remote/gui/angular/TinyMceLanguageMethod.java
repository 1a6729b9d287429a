package com.inet.remote.gui.angular;

import com.inet.http.servlet.ClientLocale;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.util.IOFunctions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request the TinyMCE language file for the client locale.
 */
public final class TinyMceLanguageMethod extends ServiceMethod {

    /**
     * Requests the tiny MCE language.
     * 
     * @param request  The HttpServletRequest containing the request parameters.
     * @param response The HttpServletResponse to send the language file.
     * @param input    The input data for the request (not used for this operation).
     * @return null
     * @throws IOException if an I/O error occurs during the response
     */
    public Void serveTinyMceLanguage(HttpServletRequest request, HttpServletResponse response, Void input)
            throws IOException {
        // The locale comes from the current request thread.
        Locale locale = ClientLocale.getThreadLocale();

        // map the language tag to the format used in tiny mce
        String languageTag = locale.toLanguageTag().replace('-', '_');

        // The resource path contains a fixed TinyMCE version folder; it must match the bundled
        // webjar.
        URL resource = this.getClass().getResource("/META-INF/resources/webjars/tinymce/5.2.2/langs/" + languageTag + ".js");

        if(resource == null) {
            // fall back to just the language code
            languageTag = locale.getLanguage();
            // For example "de_DE.js" is not found, so "de.js" is tried.
            resource = this.getClass().getResource("/META-INF/resources/webjars/tinymce/5.2.2/langs/" + languageTag + ".js");
        }

        if (resource != null) {
            // replace the language tag of the file with the one from the request
            try (InputStream stream = resource.openStream()) {
                String content = IOFunctions.readString(stream, StandardCharsets.UTF_8);
                // The file registers its strings under the file's tag; rewriting it to the
                // request's language tag, e.g. 'de' to 'de-DE', makes the registered name match
                // the client locale.
                content = content.replace("tinymce.addI18n('" + languageTag + "',{", "tinymce.addI18n('" + locale.toLanguageTag() + "',{");
                AngularContentService.serveStaticContent(request, response, new FastByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)),
                                                         System.currentTimeMillis(), "application/x-javascript; charset=utf-8", true);
            }
        }
        else {
            // no language file found: serve an empty file
            AngularContentService.serveStaticContent(request, response, new ByteArrayInputStream(new byte[0]),
                                                     System.currentTimeMillis(), "application/x-javascript; charset=utf-8", true);
        }
        return null;
    }

    @Override
    public String getMethodName() {
        return "tinymce_language";
    }

    @Override
    public short getMethodType() {
        return 2;
    }

    @Override
    public Object invoke(HttpServletRequest request, HttpServletResponse response, Object data) throws IOException {
        return serveTinyMceLanguage(request, response, (Void)data);
    }

}
