/*
 * Stand-in for the host platform's BaseException: an unchecked exception described by an ErrorCode.
 * Here: the message is the code's text (BaseErrorCode) or its name, followed by the arguments.
 */
package com.inet.error;

import java.util.Arrays;

public class BaseException extends RuntimeException implements HasErrorCode {

    private final ErrorCode errorCode;

    /**
     * @param errorCode the kind of error
     * @param cause the cause, or null
     * @param args the arguments of the message
     */
    public BaseException( ErrorCode errorCode, Throwable cause, Object... args ) {
        super( message( errorCode, args ), cause );
        this.errorCode = errorCode;
    }

    private static String message( ErrorCode errorCode, Object[] args ) {
        if( errorCode instanceof BaseErrorCode ) {
            return ((BaseErrorCode)errorCode).getMsg( args );
        }
        String name = String.valueOf( errorCode );
        if( args == null || args.length == 0 ) {
            return name;
        }
        return name + " " + Arrays.toString( args );
    }

    @Override
    public int getErrorCode() {
        return errorCode == null ? 0 : errorCode.getErrorCodeNumber();
    }
}
