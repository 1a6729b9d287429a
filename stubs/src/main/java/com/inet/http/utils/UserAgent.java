/*
 * Stand-in for the host platform's user agent check.
 * It reads the User-Agent header of the current request.
 */
package com.inet.http.utils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import com.inet.http.servlet.SessionStore;

public class UserAgent {

    /**
     * @return true if the client of the current request calls itself a bot, crawler or spider
     */
    public static boolean isBot() {
        HttpServletRequest request = SessionStore.getHttpServletRequest();
        String agent = request == null ? null : request.getHeader( "User-Agent" );
        if( agent == null ) {
            return false;
        }
        agent = agent.toLowerCase( Locale.ROOT );
        return agent.contains( "bot" ) || agent.contains( "crawler" ) || agent.contains( "spider" );
    }
}
