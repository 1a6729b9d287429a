/*
 * Stand-in for the host platform's BaseErrorCode: the platform's own error numbers.
 * Here: the codes the plug-in uses, with English texts.
 */
package com.inet.error;

import java.text.MessageFormat;

public enum BaseErrorCode implements ErrorCode {

    /** a resource does not exist or may not be read */
    AccessDeniedOrFileNotExists( 1001, "Access denied or the resource does not exist: {0}" ),
    /** the request came from a foreign origin */
    InvalidOrigin( 1002, "The origin of the request is not allowed: {0}" ),
    /** the request needs a logged-in user */
    UserLoginRequired( 1003, "A login is required. {0}" );

    private final int number;

    private final String text;

    BaseErrorCode( int number, String text ) {
        this.number = number;
        this.text = text;
    }

    @Override
    public int getErrorCodeNumber() {
        return number;
    }

    /**
     * @param args the arguments of the text
     * @return the text of this error
     */
    public String getMsg( Object... args ) {
        return MessageFormat.format( text, args ).trim();
    }
}
