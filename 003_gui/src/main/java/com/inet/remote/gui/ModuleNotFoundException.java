package com.inet.remote.gui;

/**
 * Exception for the case that there is no registered module for a path
 */
public class ModuleNotFoundException extends Exception {

    /**
     * @param message message
     */
    public ModuleNotFoundException( String message )
    {
        // The message is the module path that could not be resolved.
        super( message );
    }
}
