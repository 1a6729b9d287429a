/*
 * Stand-in for the host platform's ConfigValidator: common checks of the values being edited.
 * Here: not empty, http(s) URL, existing directory and number range; each failed check adds an
 * Invalid message for the field.
 */
package com.inet.config.structure.provider;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import com.inet.config.ConfigKey;
import com.inet.config.structure.model.ConfigValidationMsg;

public class ConfigValidator {

    private final List<ConfigValidationMsg> messages;

    private final ConfigStructureSettings settings;

    /**
     * @param messages receives the findings
     * @param settings the values being edited
     */
    public ConfigValidator( List<ConfigValidationMsg> messages, ConfigStructureSettings settings ) {
        this.messages = messages;
        this.settings = settings;
    }

    /**
     * @param key the key of the field
     * @return true if the field has a value that is not blank
     */
    public boolean checkNotEmpty( String key ) {
        String value = settings.getValue( key );
        if( value == null || value.trim().isEmpty() ) {
            messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid, "A value is required.", key ) );
            return false;
        }
        return true;
    }

    /**
     * Checks that a non-empty value is an http or https URL.
     * @param key the key of the field
     */
    public void validateHttpURL( ConfigKey key ) {
        String value = settings.getValue( key.getKey() );
        if( value == null || value.trim().isEmpty() ) {
            return;
        }
        try {
            URL url = new URL( value.trim() );
            String protocol = url.getProtocol();
            if( ("http".equals( protocol ) || "https".equals( protocol )) && !url.getHost().isEmpty() ) {
                return;
            }
        } catch( MalformedURLException e ) {
            // reported below
        }
        messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid, "Not a valid http or https URL: " + value, key.getKey() ) );
    }

    /**
     * @param key the key of the field
     * @return true if the field has a value that is not blank
     */
    public boolean checkNotEmpty( ConfigKey key ) {
        return checkNotEmpty( key.getKey() );
    }

    /**
     * Checks that a non-empty value names an existing directory.
     * @param key the key of the field
     */
    public void checkDirectoryExists( ConfigKey key ) {
        String value = settings.getValue( key.getKey() );
        if( value != null && !value.trim().isEmpty() && !new File( value.trim() ).isDirectory() ) {
            messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid, "The directory does not exist: " + value, key.getKey() ) );
        }
    }

    /**
     * Checks that the value is a whole number in the range.
     * @param key the key of the field
     * @param min the smallest value allowed
     * @param max the largest value allowed
     */
    public void validateNumberRange( ConfigKey key, long min, long max ) {
        String value = settings.getValue( key );
        try {
            long number = Long.parseLong( value == null ? "" : value.trim() );
            if( number >= min && number <= max ) {
                return;
            }
        } catch( NumberFormatException e ) {
            // reported below
        }
        messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid, "A number from " + min + " to " + max + " is required: " + value, key.getKey() ) );
    }
}
