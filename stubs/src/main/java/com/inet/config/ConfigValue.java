/*
 * Stand-in for the host platform's ConfigValue: the current value of one ConfigKey, converted to its
 * type. Here: re-read from the current configuration on every get; a changed string is converted
 * again through setValue and convert, which subclasses may override.
 */
package com.inet.config;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ConfigValue<T> {

    private final ConfigKey key;

    private boolean loaded;

    private String raw;

    private T value;

    /**
     * @param key the key whose value this holds
     */
    public ConfigValue( ConfigKey key ) {
        this.key = key;
    }

    /**
     * @return the converted value of the key, the key's default while none is stored
     */
    public synchronized T get() {
        String current = ConfigurationManager.getInstance().getCurrent().get( key );
        if( !loaded || !Objects.equals( current, raw ) ) {
            loaded = true;
            raw = current;
            try {
                setValue( current );
            } catch( IllegalArgumentException e ) {
                setValue( key.getDefault() );
            }
        }
        return value;
    }

    /**
     * Sets the value from its stored string.
     * @param value the string, null for none
     * @throws IllegalArgumentException if the string does not convert
     */
    protected void setValue( @Nullable String value ) throws IllegalArgumentException {
        this.value = value == null ? null : convert( value );
    }

    /**
     * Converts a stored string to the key's type (String, Boolean, Integer or Long).
     * @param value the string
     * @return the converted value
     * @throws IllegalArgumentException if the string does not convert
     */
    @SuppressWarnings( "unchecked" )
    protected T convert( @Nonnull String value ) throws IllegalArgumentException {
        Class<?> type = key.getType();
        if( type == Boolean.class ) {
            return (T)Boolean.valueOf( value.trim() );
        }
        if( type == Integer.class ) {
            return (T)Integer.valueOf( value.trim() );
        }
        if( type == Long.class ) {
            return (T)Long.valueOf( value.trim() );
        }
        return (T)value;
    }
}
