/*
 * Stand-in for the host platform's MemoryStoreMap: a map in memory whose entries expire.
 * Here: an entry expires the given number of seconds after it was put.
 */
package com.inet.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryStoreMap<K, V> {

    private final long timeoutMillis;

    private final Map<K, Entry<V>> entries = new ConcurrentHashMap<>();

    /**
     * @param timeoutSeconds how long an entry lives
     * @param clusterWide whether the map is shared by all nodes; the host has one node, so it makes no difference
     */
    public MemoryStoreMap( int timeoutSeconds, boolean clusterWide ) {
        this.timeoutMillis = timeoutSeconds * 1000L;
    }

    /**
     * @param key the key
     * @param value the value
     */
    public void put( K key, V value ) {
        entries.put( key, new Entry<>( value, System.currentTimeMillis() + timeoutMillis ) );
    }

    /**
     * @param key the key
     * @return the value, null if there is none or it expired
     */
    public V get( Object key ) {
        Entry<V> entry = entries.get( key );
        if( entry == null ) {
            return null;
        }
        if( entry.expires < System.currentTimeMillis() ) {
            entries.remove( key, entry );
            return null;
        }
        return entry.value;
    }

    /**
     * @param key the key
     * @return whether a value that has not expired is stored
     */
    public boolean containsKey( Object key ) {
        return get( key ) != null;
    }

    /**
     * Removes all entries.
     */
    public void clear() {
        entries.clear();
    }

    private static class Entry<V> {

        private final V value;

        private final long expires;

        Entry( V value, long expires ) {
            this.value = value;
            this.expires = expires;
        }
    }
}
