package com.inet.remote.gui.modules.error;

import com.inet.permissions.AccessDeniedException;
import com.inet.remote.gui.ModuleNotFoundException;

import java.io.Serializable;

/**
 * Chooses the {@link ErrorPanel} for the error that the error module shows.
 */
public class ErrorPanelFactory implements Serializable
{
    /**
     * @param error the error: an exception, a message or null
     * @return the panel for a denied access, a missing module, a message, or any other error
     */
    public ErrorPanel createErrorPanel( Object error )
    {
        // The specific exception types are checked before the generic fallback, so each gets its
        // own panel.
        if( error instanceof AccessDeniedException )
        {
            return new AccessDeniedErrorPanel( (AccessDeniedException)error );
        }
        if( error instanceof ModuleNotFoundException )
        {
            return new ModuleErrorPanel( (ModuleNotFoundException)error );
        }
        if( error instanceof String )
        {
            return new StringErrorPanel( (String)error );
        }
        // Null and any object that is neither of the two exception types nor a String end here.
        return new ExceptionErrorPanel( error );
    }
}
