/*
 * Stand-in for the report engine's error page data: the error's class and message chain as text.
 */
package com.inet.report.util;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Runtime helpers.
 */
public class RuntimeUtilities {

    /**
     * @param error the error
     * @param props the request properties, unused by the stand-in
     * @return the error and its causes as UTF-8 text, one per line
     */
    public static byte[] getErrorData( Throwable error, Properties props ) {
        StringBuilder sb = new StringBuilder();
        for( Throwable t = error; t != null; t = t.getCause() == t ? null : t.getCause() ) {
            sb.append( t.getClass().getSimpleName() ).append( ": " ).append( t.getMessage() ).append( '\n' );
        }
        return sb.toString().getBytes( StandardCharsets.UTF_8 );
    }
}
