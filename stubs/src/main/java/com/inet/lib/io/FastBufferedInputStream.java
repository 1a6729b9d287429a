/*
 * Stand-in for the host platform's buffered input stream.
 * A plain BufferedInputStream (with mark/reset).
 */
package com.inet.lib.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class FastBufferedInputStream extends BufferedInputStream {

    public FastBufferedInputStream( InputStream in ) {
        super( in );
    }
}
