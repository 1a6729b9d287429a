/*
 * Stand-in for the host platform's string helpers.
 * HTML encoding, empty checks and readable error messages, computed from the input.
 */
package com.inet.lib.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StringFunctions {

    public static final Charset UTF8 = StandardCharsets.UTF_8;

    /**
     * @param str the string to check
     * @return true if null or of length 0
     */
    public static boolean isEmpty( String str ) {
        return str == null || str.isEmpty();
    }

    /**
     * Encodes the HTML special characters; line breaks become &lt;br&gt;.
     * @param str the text, null gives ""
     * @return the encoded text
     */
    public static String encodeHTML( String str ) {
        return encodeHTML( str, true );
    }

    /**
     * Encodes the HTML special characters &amp; &lt; &gt; &quot; and '.
     * @param str the text, null gives ""
     * @param lineBreaks true to turn line breaks into &lt;br&gt;
     * @return the encoded text
     */
    public static String encodeHTML( String str, boolean lineBreaks ) {
        if( str == null ) {
            return "";
        }
        StringBuilder sb = new StringBuilder( str.length() + 16 );
        for( int i = 0; i < str.length(); i++ ) {
            char c = str.charAt( i );
            switch( c ) {
                case '&':
                    sb.append( "&amp;" );
                    break;
                case '<':
                    sb.append( "&lt;" );
                    break;
                case '>':
                    sb.append( "&gt;" );
                    break;
                case '"':
                    sb.append( "&quot;" );
                    break;
                case '\'':
                    sb.append( "&#39;" );
                    break;
                case '\r':
                    if( !lineBreaks ) {
                        sb.append( c );
                    }
                    break;
                case '\n':
                    sb.append( lineBreaks ? "<br>" : "\n" );
                    break;
                default:
                    sb.append( c );
            }
        }
        return sb.toString();
    }

    /**
     * @param th the error
     * @return the message of the error's root cause, or its class name if it has none
     */
    public static String getUserFriendlyErrorMessage( Throwable th ) {
        return getUserFriendlyErrorMessage( th, false );
    }

    /**
     * @param th the error
     * @param withStackTrace true to append the stack trace
     * @return the message of the error's root cause, or its class name if it has none
     */
    public static String getUserFriendlyErrorMessage( Throwable th, boolean withStackTrace ) {
        if( th == null ) {
            return "";
        }
        Throwable cause = th;
        while( cause.getCause() != null ) {
            cause = cause.getCause();
        }
        String msg = cause.getMessage();
        if( isEmpty( msg ) ) {
            msg = th.getMessage();
        }
        if( isEmpty( msg ) ) {
            msg = cause.getClass().getName();
        }
        if( withStackTrace ) {
            StringWriter sw = new StringWriter();
            th.printStackTrace( new PrintWriter( sw ) );
            msg += "\n" + sw;
        }
        return msg;
    }
}
