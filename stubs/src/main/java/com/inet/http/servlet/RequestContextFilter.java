/*
 * Stand-in for the host platform's request bookkeeping: a servlet filter, added first by the
 * host's start, that makes the request of the current thread known to SessionStore (and so to
 * ClientLocale) and the servlet context known to ServletUtils, and hands the login data of the
 * request to the LoginManager.
 */
package com.inet.http.servlet;

import com.inet.authentication.base.LoginManager;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.inet.shared.servlet.ServletUtils;

public class RequestContextFilter implements Filter {

    @Override
    public void init( FilterConfig filterConfig ) {
        ServletUtils.setServletContext( filterConfig.getServletContext() );
    }

    @Override
    public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain ) throws IOException, ServletException {
        // a forward runs the filter again inside the outer request
        HttpServletRequest previous = SessionStore.getHttpServletRequest();
        boolean outer = previous == null;
        if( request instanceof HttpServletRequest ) {
            SessionStore.setHttpServletRequest( (HttpServletRequest)request );
        }
        if( outer ) {
            ClientLocale.setThreadLocale( null );
        }
        try {
            // the host hands the login data of each request (Basic header, login form) to the login manager first
            if( !outer || !(request instanceof HttpServletRequest)
                || LoginManager.initHttpRequest( (HttpServletRequest)request, (HttpServletResponse)response ) ) {
                chain.doFilter( request, response );
            }
        } finally {
            SessionStore.setHttpServletRequest( previous );
            if( outer ) {
                ClientLocale.setThreadLocale( null );
            }
        }
    }

    @Override
    public void destroy() {
        // nothing to release
    }
}
