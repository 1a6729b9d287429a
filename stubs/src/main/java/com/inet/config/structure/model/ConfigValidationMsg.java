/*
 * Stand-in for the host platform's ConfigValidationMsg: a finding of the validation of a field.
 * Here: the text, which the host's start logs; kind and field key are shown by the host's
 * configuration page only, which does not exist here.
 */
package com.inet.config.structure.model;

import com.inet.config.ConfigKey;

public class ConfigValidationMsg {

    /**
     * The kinds of findings.
     */
    public enum Type {
        /** the value is refused */
        Invalid,
        /** the user must confirm before saving */
        Confirmation
    }

    private final String msg;

    /**
     * @param type the kind
     * @param msg the text
     * @param key the key of the field
     */
    public ConfigValidationMsg( Type type, String msg, String key ) {
        this.msg = msg;
    }

    /**
     * @param type the kind
     * @param msg the text
     * @param key the field
     */
    public ConfigValidationMsg( Type type, String msg, ConfigKey key ) {
        this( type, msg, key.getKey() );
    }

    public String getMsg() {
        return msg;
    }
}
