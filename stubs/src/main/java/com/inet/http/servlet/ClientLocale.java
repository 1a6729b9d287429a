/*
 * Stand-in for the host platform's locale of the current client.
 * A locale set for the thread wins; else the locale of the current request; else the default.
 */
package com.inet.http.servlet;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class ClientLocale {

    private static final ThreadLocal<Locale> LOCALE = new ThreadLocal<>();

    /**
     * @return the locale set for this thread, else that of the current request, else the default
     */
    public static Locale getThreadLocale() {
        Locale locale = LOCALE.get();
        if( locale != null ) {
            return locale;
        }
        HttpServletRequest request = SessionStore.getHttpServletRequest();
        if( request != null && request.getLocale() != null ) {
            return request.getLocale();
        }
        return Locale.getDefault();
    }

    /**
     * @param locale the locale for this thread, null to use the request's again
     */
    public static void setThreadLocale( Locale locale ) {
        if( locale == null ) {
            LOCALE.remove();
        } else {
            LOCALE.set( locale );
        }
    }
}
