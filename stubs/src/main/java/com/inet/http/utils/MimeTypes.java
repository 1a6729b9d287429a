/*
 * Stand-in for the host platform's MIME type lookup.
 * By file extension (the JDK's table, plus the web types it lacks), or by the first bytes of the data.
 */
package com.inet.http.utils;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

public class MimeTypes {

    private static final Map<String, String> TYPES = Map.of( "js", "application/javascript", "ico", "image/x-icon", "woff", "font/woff",
                                                             "woff2", "font/woff2", "ttf", "font/ttf", "map", "application/json" );

    /**
     * @param fileName a file name or path
     * @return the MIME type of its extension, or null if unknown
     */
    public static String getMimeType( String fileName ) {
        if( fileName == null ) {
            return null;
        }
        int dot = fileName.lastIndexOf( '.' );
        String type = dot < 0 ? null : TYPES.get( fileName.substring( dot + 1 ).toLowerCase( Locale.ROOT ) );
        return type != null ? type : URLConnection.guessContentTypeFromName( fileName );
    }

    /**
     * @param data the content
     * @return the MIME type that the first bytes show: image/png, image/jpeg, image/gif,
     *         image/svg+xml, "text/xml; charset=utf-8" for other XML, else application/octet-stream
     */
    public static String getMimeTypeFromData( byte[] data ) {
        if( data.length >= 8 && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G' ) {
            return "image/png";
        }
        if( data.length >= 3 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8 && (data[2] & 0xFF) == 0xFF ) {
            return "image/jpeg";
        }
        if( data.length >= 4 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8' ) {
            return "image/gif";
        }
        String start = new String( data, 0, Math.min( data.length, 1024 ), StandardCharsets.UTF_8 ).trim();
        if( start.startsWith( "\uFEFF" ) ) {
            start = start.substring( 1 );
        }
        if( start.startsWith( "<svg" ) ) {
            return "image/svg+xml";
        }
        if( start.startsWith( "<?xml" ) || start.startsWith( "<" ) ) {
            return "text/xml; charset=utf-8";
        }
        return "application/octet-stream";
    }
}
