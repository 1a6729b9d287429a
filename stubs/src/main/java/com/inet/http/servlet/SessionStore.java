/*
 * Stand-in for the host platform's store of the current request.
 * RequestContextFilter sets the request of the current thread for each request.
 */
package com.inet.http.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionStore {

    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

    /**
     * @return the request the current thread serves, or null outside a request
     */
    public static HttpServletRequest getHttpServletRequest() {
        return REQUEST.get();
    }

    /**
     * @return the session of the request the current thread serves, or null outside a request or
     *         without a session
     */
    public static HttpSession getHttpSession() {
        HttpServletRequest request = REQUEST.get();
        return request == null ? null : request.getSession( false );
    }

    /**
     * @param request the request of the current thread, null to clear it
     */
    static void setHttpServletRequest( HttpServletRequest request ) {
        if( request == null ) {
            REQUEST.remove();
        } else {
            REQUEST.set( request );
        }
    }
}
