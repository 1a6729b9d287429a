/*
 * Stand-in for the host platform's ConfigValidationMsg: a finding of the validation of a field.
 * Here: type, text and the key of the field.
 */
package com.inet.config.structure.model;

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

    private Type type;

    private String msg;

    private String key;

    /**
     * @param type the kind
     * @param msg the text
     * @param key the key of the field
     */
    public ConfigValidationMsg( Type type, String msg, String key ) {
        this.type = type;
        this.msg = msg;
        this.key = key;
    }

    public Type getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public String getKey() {
        return key;
    }
}
