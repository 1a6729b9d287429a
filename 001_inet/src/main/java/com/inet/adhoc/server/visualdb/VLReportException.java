/*
 * Turns a ResponseException into a ReportException. The message, localized message, error code and
 * stack trace printing to a stream or writer all come from the wrapped response.
 */
package com.inet.adhoc.server.visualdb;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.io.ResponseException;
import com.inet.report.ReportException;

import java.io.PrintStream;
import java.io.PrintWriter;

public class VLReportException extends ReportException {
    private final ResponseException response;

    /**
     * @param r the response
     */
    public VLReportException( ResponseException r ) {
        // The superclass gets an empty message and code 0, but the getters below override both
        // with the response's values.
        super( "", 0 );
        // A null response makes every getter and both stream overloads throw NullPointerException.
        response = r;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLocalizedMessage() {
        // Both message getters return the response's plain message.
        return response.getMessage();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return response.getMessage();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getErrorCode() {
        return response.getErrorCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printStackTrace() {
        // Unlike the two overloads below, this logs the wrapper itself through AHBaseUtils instead
        // of printing the response's trace.
        AHBaseUtils.logException( this );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printStackTrace( PrintStream s ) {
        response.printStackTrace( s );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printStackTrace( PrintWriter s ) {
        response.printStackTrace( s );
    }

}
