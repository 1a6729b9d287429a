/*
 * Stand-in for the host platform's URL encoding helpers.
 * UTF-8 percent encoding and decoding.
 */
package com.inet.lib.util;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class EncodingFunctions {

    /**
     * @param value the value of a URL parameter
     * @return the value percent encoded with UTF-8, spaces as %20
     */
    public static String encodeUrlParameter( String value ) {
        if( value == null ) {
            return "";
        }
        return URLEncoder.encode( value, StandardCharsets.UTF_8 ).replace( "+", "%20" );
    }

    /**
     * Decodes the %xx sequences of a URL path as UTF-8; a '+' stays a '+'.
     * @param path the encoded path
     * @return the decoded path
     */
    public static String decodeUrlPath( String path ) {
        if( path == null || path.indexOf( '%' ) < 0 ) {
            return path;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = path.getBytes( StandardCharsets.UTF_8 );
        for( int i = 0; i < bytes.length; i++ ) {
            if( bytes[i] == '%' && i + 2 < bytes.length ) {
                int hi = Character.digit( bytes[i + 1], 16 );
                int lo = Character.digit( bytes[i + 2], 16 );
                if( hi >= 0 && lo >= 0 ) {
                    out.write( hi * 16 + lo );
                    i += 2;
                    continue;
                }
            }
            out.write( bytes[i] );
        }
        return out.toString( StandardCharsets.UTF_8 );
    }
}
