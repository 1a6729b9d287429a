/*
 * Stand-in for the host platform's ErrorCode: a numbered kind of error.
 */
package com.inet.error;

public interface ErrorCode {

    /**
     * @return the number of the error
     */
    int getErrorCodeNumber();
}
