/*
 * Stand-in for the host platform's writer into a StringBuilder.
 * Everything written is appended to the given builder.
 */
package com.inet.lib.io;

import java.io.Writer;

public class StringBuilderWriter extends Writer {

    private final StringBuilder builder;

    public StringBuilderWriter( StringBuilder builder ) {
        this.builder = builder;
    }

    @Override
    public void write( char[] cbuf, int off, int len ) {
        builder.append( cbuf, off, len );
    }

    @Override
    public void flush() {
        // nothing buffered
    }

    @Override
    public void close() {
        // nothing to close
    }
}
