/*
 * Wraps every request so that a request for a keynav language script under
 * /weblib/plugins/help/js/i18n/keynav/ looks, to the rest of the filter chain, like a request for
 * "/?method=hugertehelplang&lang=LANG". The wrapper reads the language once, in its constructor,
 * from the original request URI. It then rewrites the path getters, the "method" and "lang"
 * parameters and the query string. Requests without that path segment pass through with the same
 * values, because each override falls back to the wrapped request.
 */
package com.inet.remote.gui.angular;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import java.io.IOException;

/**
 * This filter redirects https://localhost:30201/weblib/plugins/help/js/i18n/keynav/LANG.js to the GIVEN URL https://localhost:30201/start/?method=hugertehelplang&lang=LANG.
 * Otherwise it keeps the Request unchanged.
 */
public class HelpKeynavLanguageFilter implements Filter {

    /**
     * Every request is wrapped, whether it matches or not, so it must be an HttpServletRequest or
     * the cast throws ClassCastException.
     */
    @Override
    public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain )
            throws IOException, ServletException {
        chain.doFilter( new HelpKeynavRequestWrapper( (HttpServletRequest)request ),
                        response );
    }

    private class HelpKeynavRequestWrapper extends HttpServletRequestWrapper {

        /**
         * Set once from the original request URI; it decides whether getParameter and
         * getQueryString report the synthetic values.
         */
        private final boolean inKeynavHelp;

        /**
         * The text between the keynav segment and the first dot after it; it stays null when there
         * is no dot or the dot comes first.
         */
        private final String language;

        private final String helpQueryString;

        private final String helpPathSuffix;

        /**
         * Constructs a request object wrapping the given request.
         *
         * @param request the {@link HttpServletRequest} to be wrapped.
         * @throws IllegalArgumentException if the request is null
         */
        public HelpKeynavRequestWrapper( HttpServletRequest request ) {
            super( request );
            String keynavLang = null;
            String requestURI = request.getRequestURI();
            inKeynavHelp = requestURI.contains( "/weblib/plugins/help/js/i18n/keynav/" );
            if( inKeynavHelp ) {
                int index = requestURI.indexOf( "/weblib/plugins/help/js/i18n/keynav/" );
                if( index >= 0 ) {
                    // Example: "/ctx/weblib/plugins/help/js/i18n/keynav/de.js" leaves "de.js", so
                    // i is 2 and language is "de".
                    String substring = requestURI.substring( index + "/weblib/plugins/help/js/i18n/keynav/".length() );
                    int i = substring.indexOf( '.' );
                    if( i > 0 ) {
                        keynavLang = substring.substring( 0, i );
                    }
                }
            }
            language = keynavLang;
            // Built even for requests that do not match; it is only used when inKeynavHelp is true
            // or a path contains the keynav segment.
            helpQueryString = "method=hugertehelplang&lang=" + language;
            helpPathSuffix = "/?" + helpQueryString;
        }

        /**
         * Keeps everything before the keynav segment and replaces the rest, so
         * "/ctx/weblib/plugins/help/js/i18n/keynav/de.js" becomes
         * "/ctx/?method=hugertehelplang&lang=de"; paths without the segment are returned
         * unchanged.
         */
        private String rewriteUri( String uri ) {
            int index = uri.indexOf( "/weblib/plugins/help/js/i18n/keynav/" );
            if( index != -1 ) {
                return uri.substring( 0, index ) + helpPathSuffix;
            }
            return uri;
        }

        @Override
        public String getRequestURI() {
            return rewriteUri( super.getRequestURI() );
        }

        @Override
        public String getServletPath() {
            return rewriteUri( super.getServletPath() );
        }

        @Override
        public String getPathInfo() {
            String pathInfo = super.getPathInfo();
            // A null path info stays null instead of reaching rewriteUri, where indexOf would
            // throw.
            return pathInfo != null ? rewriteUri( pathInfo ) : null;
        }

        @Override
        public String getParameter( String name ) {
            // Any failure yields null; in keynav mode a null name makes the String switch throw
            // NullPointerException, which ends up here.
            try {
                if( inKeynavHelp ) {
                    switch( name ) {
                        case "method":
                            return "hugertehelplang";
                        case "lang":
                            return language;
                    }
                }
                // Names other than "method" and "lang", and all names outside keynav mode, come
                // from the wrapped request.
                return super.getParameter( name );
            } catch( Throwable t ) {
                return null;
            }
        }

        @Override
        public String getQueryString() {
            return inKeynavHelp ? helpQueryString : super.getQueryString();
        }
    }
}
