/*
 * Stand-in for the host platform's writer of the JSON sent to the browser.
 * It writes UTF-8 text.
 */
package com.inet.lib.json;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class EncodedWriter extends OutputStreamWriter {

    public EncodedWriter( OutputStream out ) {
        super( out, StandardCharsets.UTF_8 );
    }
}
