/*
 * Stand-in for the report engine's exception factory: builds a ReportException from an error code
 * and its message arguments.
 */
package com.inet.report;

import com.inet.report.i18n.ReportErrorCode;

/**
 * Creates report exceptions.
 */
public class ReportExceptionFactory {

    /**
     * @param code the error code
     * @param args the message arguments
     * @return the exception
     */
    public static ReportException createReportException( ReportErrorCode code, Object... args ) {
        return new ReportException( code.getMsg( args ), code.getErrorCodeNumber() );
    }

    /**
     * @param cause the cause
     * @param code the error code
     * @param args the message arguments
     * @return the exception
     */
    public static ReportException createReportExceptionWithCause( Throwable cause, ReportErrorCode code, Object... args ) {
        return new ReportException( code.getMsg( args ), cause, code.getErrorCodeNumber() );
    }

    /**
     * @param cause the cause
     * @return the exception with the cause's message
     */
    public static ReportException createReportExceptionWithCause( RuntimeException cause ) {
        return new ReportException( String.valueOf( cause.getMessage() ), cause, ReportErrorCode.unexpected.getErrorCodeNumber() );
    }
}
