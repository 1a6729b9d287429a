/*
 * Stand-in for the host platform's request behind a proxy. There is no proxy configuration here:
 * server address and context path are those of the request itself.
 */
package com.inet.shared.servlet;

import javax.servlet.http.HttpServletRequest;

public class ProxyHttpServletRequest {

    /**
     * @param request the request
     * @return scheme, host and port, for example "http://127.0.0.1:8080"; a default port is left out
     */
    public static String getHttpServerPort( HttpServletRequest request ) {
        String scheme = request.getScheme();
        int port = request.getServerPort();
        boolean defaultPort = port <= 0 || ("http".equals( scheme ) && port == 80) || ("https".equals( scheme ) && port == 443);
        return scheme + "://" + request.getServerName() + (defaultPort ? "" : ":" + port);
    }

    /**
     * @param request the request
     * @return the context path of the request
     */
    public static String getContextPath( HttpServletRequest request ) {
        return request.getContextPath();
    }

    /**
     * @param request the request
     * @return the request itself, since there is no proxy to account for
     */
    public static HttpServletRequest wrapRequestIfNeeded( HttpServletRequest request ) {
        return request;
    }
}
