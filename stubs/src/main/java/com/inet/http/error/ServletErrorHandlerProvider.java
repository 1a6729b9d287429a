/*
 * Stand-in for the host platform's extension that sends error pages.
 * ServletErrorHandler asks every registered provider and uses the one with the highest priority.
 */
package com.inet.http.error;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ServletErrorHandlerProvider {

    /**
     * @param request the request
     * @param response the response
     * @param exc the error
     * @return how well this provider fits; the highest is used
     */
    int priority( HttpServletRequest request, HttpServletResponse response, Throwable exc );

    /**
     * @param request the request
     * @param response the response
     * @param exc the error to show
     */
    void sendErrorPage( HttpServletRequest request, HttpServletResponse response, Throwable exc );
}
