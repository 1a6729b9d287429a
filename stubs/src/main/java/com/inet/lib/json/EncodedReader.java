/*
 * Stand-in for the host platform's reader of the JSON sent by the browser.
 * It reads the stream as UTF-8 text.
 */
package com.inet.lib.json;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class EncodedReader extends InputStreamReader {

    public EncodedReader( InputStream in ) {
        super( in, StandardCharsets.UTF_8 );
    }
}
