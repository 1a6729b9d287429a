/*
 * Stand-in for the report engine's messages: a key of an error code gives its message, any other
 * key is given back as it is.
 */
package com.inet.report.i18n;

/**
 * The engine's messages.
 */
public class Msg {

    /**
     * @param key the message key
     * @return the message
     */
    public static String getMsg( String key ) {
        for( ReportErrorCode code : ReportErrorCode.values() ) {
            if( code.name().equals( key ) ) {
                return code.getMsg();
            }
        }
        return key;
    }
}
