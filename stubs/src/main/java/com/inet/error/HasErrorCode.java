/*
 * Stand-in for the host platform's HasErrorCode: an exception that carries an error number.
 */
package com.inet.error;

public interface HasErrorCode {

    /**
     * @return the number of the error
     */
    int getErrorCode();
}
