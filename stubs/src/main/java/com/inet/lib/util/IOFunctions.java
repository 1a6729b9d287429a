/*
 * Stand-in for the host platform's I/O helpers.
 * Copies and reads streams and files; no stream is closed here.
 */
package com.inet.lib.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public class IOFunctions {

    /**
     * Copies all bytes from in to out. Neither stream is closed.
     * @param in the source
     * @param out the target
     * @throws IOException if reading or writing fails
     */
    public static void copyData( InputStream in, OutputStream out ) throws IOException {
        in.transferTo( out );
    }

    /**
     * @param in the source, read to its end but not closed
     * @param charset the encoding
     * @return the text
     * @throws IOException if reading fails
     */
    public static String readString( InputStream in, Charset charset ) throws IOException {
        return new String( in.readAllBytes(), charset );
    }

    /**
     * @param in the source, read to its end but not closed
     * @return its content
     * @throws IOException if reading fails
     */
    public static byte[] readBytes( InputStream in ) throws IOException {
        return in.readAllBytes();
    }

    /**
     * @param in the source, read to its end but not closed
     * @return the text, read as US-ASCII
     * @throws IOException if reading fails
     */
    public static String readAsciiString( InputStream in ) throws IOException {
        return readString( in, StandardCharsets.US_ASCII );
    }

    /**
     * @param file the file
     * @return its content
     * @throws IOException if reading fails
     */
    public static byte[] readBytes( File file ) throws IOException {
        return Files.readAllBytes( file.toPath() );
    }

    /**
     * @param mimeType the type, for example image/png
     * @param data the content
     * @return a data URL with the content in base64
     */
    public static String getDataUrlString( String mimeType, byte[] data ) {
        return "data:" + mimeType + ";base64," + Base64.getEncoder().encodeToString( data );
    }

    /**
     * @param url a file URL
     * @return the file the URL points to
     */
    public static File getFile( URL url ) {
        try {
            return new File( url.toURI() );
        } catch( Exception e ) {
            return new File( URLDecoder.decode( url.getPath(), StandardCharsets.UTF_8 ) );
        }
    }
}
