package com.inet.adhoc.server.cache.intf;

/**
 * Values kept in one wizard session, for example the uploaded data.
 */
public interface SessionCacheable {

    /**
     * @param key the key
     * @return the value, or null
     */
    Object getCustomValue( String key );

    /**
     * @param key the key
     * @param value the value
     */
    void putCustomValue( String key, Object value );

    /**
     * @param key the key
     */
    void removeCustomValue( String key );
}
