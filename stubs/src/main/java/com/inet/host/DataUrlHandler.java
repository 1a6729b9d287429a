/*
 * Part of the host's start, a stand-in for the server's support of "data:" URLs (RFC 2397), which
 * the JDK lacks: the content is the base64 or percent-encoded text after the comma, the content
 * type the media type before it.
 */
package com.inet.host;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

class DataUrlHandler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection( URL url ) {
        String spec = url.toExternalForm().substring( "data:".length() );
        int comma = spec.indexOf( ',' );
        String meta = spec.substring( 0, comma );
        String data = spec.substring( comma + 1 );
        return new URLConnection( url ) {

            @Override
            public void connect() {
            }

            @Override
            public String getContentType() {
                String type = meta.split( ";" )[0];
                return type.isEmpty() ? "text/plain" : type;
            }

            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream( meta.endsWith( ";base64" ) ? Base64.getDecoder().decode( data )
                                : URLDecoder.decode( data, StandardCharsets.UTF_8 ).getBytes( StandardCharsets.UTF_8 ) );
            }
        };
    }
}
