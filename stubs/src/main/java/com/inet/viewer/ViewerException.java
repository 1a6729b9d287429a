/*
 * Stand-in for the viewer's unchecked error; it tells whether the report is waiting for prompt
 * values.
 */
package com.inet.viewer;

import com.inet.report.PromptRequestWarning;

/**
 * An error of the viewer.
 */
public class ViewerException extends RuntimeException {

    /**
     * @param message the message
     * @param cause the cause
     */
    public ViewerException( String message, Throwable cause ) {
        super( message, cause );
    }

    /**
     * @param cause the error
     * @return the error itself if it is a ViewerException, else one that wraps it
     */
    public static ViewerException createViewerException( Throwable cause ) {
        if( cause instanceof ViewerException ) {
            return (ViewerException)cause;
        }
        return new ViewerException( cause.getMessage(), cause );
    }

    /**
     * @return whether a cause is a request for prompt values
     */
    public boolean isNeedPrompts() {
        for( Throwable t = getCause(); t != null && t != t.getCause(); t = t.getCause() ) {
            if( t instanceof PromptRequestWarning ) {
                return true;
            }
        }
        return false;
    }
}
