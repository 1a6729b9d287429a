/*
 * Stand-in for the reporting plug-in's ReportException: a checked exception with an error code.
 */
package com.inet.report;

public class ReportException extends Exception {

    private final int errorCode;

    /**
     * @param message the message
     * @param errorCode the error code
     */
    public ReportException( String message, int errorCode ) {
        super( message );
        this.errorCode = errorCode;
    }

    /**
     * @param message the message
     * @param cause the cause
     * @param errorCode the error code
     */
    public ReportException( String message, Throwable cause, int errorCode ) {
        super( message, cause );
        this.errorCode = errorCode;
    }

    /**
     * @return the error code
     */
    public int getErrorCode() {
        return errorCode;
    }
}
