/*
 * Stand-in for the host platform's UTF-8 writer on an output stream.
 * A plain OutputStreamWriter with UTF-8.
 */
package com.inet.lib.io;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class UTF8StreamWriter extends OutputStreamWriter {

    public UTF8StreamWriter( OutputStream out ) {
        super( out, StandardCharsets.UTF_8 );
    }
}
