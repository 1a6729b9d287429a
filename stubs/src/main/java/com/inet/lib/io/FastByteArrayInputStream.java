/*
 * Stand-in for the host platform's byte array input stream.
 * A plain ByteArrayInputStream.
 */
package com.inet.lib.io;

import java.io.ByteArrayInputStream;

public class FastByteArrayInputStream extends ByteArrayInputStream {

    public FastByteArrayInputStream( byte[] buf ) {
        super( buf );
    }
}
