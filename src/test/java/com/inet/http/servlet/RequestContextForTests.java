package com.inet.http.servlet;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Runs code as inside a request of a user who logs in with Basic authorization, as a servlet of the
 * host would run it: for jobs that read the current user and have no HTTP entry of their own.
 */
public class RequestContextForTests {

    /**
     * @param user the user name
     * @param password the password
     * @param task the code to run
     * @return the result of the code
     * @throws Exception if the code fails
     */
    public static <T> T callAs( String user, String password, Callable<T> task ) throws Exception {
        Map<String, Object> attributes = new HashMap<>();
        Map<String, Object> sessionAttributes = new HashMap<>();
        // The session keeps attributes in a map; every other method returns null, which works only
        // for methods with a reference return type.
        HttpSession session = (HttpSession)Proxy.newProxyInstance( RequestContextForTests.class.getClassLoader(), new Class<?>[] { HttpSession.class }, ( proxy, method, args ) -> {
            switch( method.getName() ) {
                case "getAttribute":
                    return sessionAttributes.get( args[0] );
                case "setAttribute":
                    return sessionAttributes.put( (String)args[0], args[1] );
                default:
                    return null;
            }
        } );
        // The value a browser sends for Basic authorization: "Basic " and Base64 of
        // "user:password".
        String authorization = "Basic " + Base64.getEncoder().encodeToString( (user + ":" + password).getBytes( StandardCharsets.UTF_8 ) );
        HttpServletRequest request = (HttpServletRequest)Proxy.newProxyInstance( RequestContextForTests.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class }, ( proxy, method, args ) -> {
            switch( method.getName() ) {
                case "getHeader":
                    // Header names are matched ignoring case, as HTTP header names are.
                    return "Authorization".equalsIgnoreCase( (String)args[0] ) ? authorization : null;
                case "getSession":
                    return session;
                case "getAttribute":
                    return attributes.get( args[0] );
                case "setAttribute":
                    return attributes.put( (String)args[0], args[1] );
                case "removeAttribute":
                    return attributes.remove( args[0] );
                case "getLocale":
                    return Locale.ENGLISH;
                default:
                    Class<?> type = method.getReturnType();
                    // A proxy cannot return null for a primitive return type, so boolean, int and
                    // long methods answer false or 0; other primitive return types still fail.
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf( 0 ) : type == long.class ? Long.valueOf( 0 ) : null;
            }
        } );
        // The request must be set before the task runs so that code reading the current user finds
        // it, and it is cleared even when the task fails.
        SessionStore.setHttpServletRequest( request );
        try {
            return task.call();
        } finally {
            SessionStore.setHttpServletRequest( null );
        }
    }
}
