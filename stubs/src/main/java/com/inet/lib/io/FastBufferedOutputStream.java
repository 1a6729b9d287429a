/*
 * Stand-in for the host platform's buffered output stream.
 * A plain BufferedOutputStream.
 */
package com.inet.lib.io;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

public class FastBufferedOutputStream extends BufferedOutputStream {

    public FastBufferedOutputStream( OutputStream out ) {
        super( out );
    }
}
