/*
 * Stand-in for the host platform's MemoryStoreMap: a map in memory whose entries expire.
 * Here: an entry expires the given number of seconds after it was put (by default never).
 */
package com.inet.cache;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryStoreMap<K, V> extends AbstractMap<K, V> {

    private long timeoutMillis = Long.MAX_VALUE / 2;

    private final Map<K, Entry<V>> entries = new ConcurrentHashMap<>();

    /**
     * @param timeoutSeconds how long an entry lives
     * @param clusterWide whether the map is shared by all nodes; the host has one node, so it makes no difference
     */
    public MemoryStoreMap( int timeoutSeconds, boolean clusterWide ) {
        setTimeout( timeoutSeconds, clusterWide );
    }

    /**
     * A map whose entries do not expire until a timeout is set.
     */
    public MemoryStoreMap() {
    }

    /**
     * @param timeoutSeconds how long an entry lives from now on
     * @param clusterWide whether the map is shared by all nodes; the host has one node, so it makes no difference
     */
    public void setTimeout( int timeoutSeconds, boolean clusterWide ) {
        this.timeoutMillis = timeoutSeconds * 1000L;
    }

    /**
     * @param key the key
     * @param value the value
     * @return the value stored before, null if none
     */
    @Override
    public V put( K key, V value ) {
        V old = get( key );
        entries.put( key, new Entry<>( value, System.currentTimeMillis() + timeoutMillis ) );
        return old;
    }

    /**
     * @param key the key
     * @return the value removed, null if none
     */
    @Override
    public V remove( Object key ) {
        V old = get( key );
        entries.remove( key );
        return old;
    }

    /**
     * @return a copy of the entries that have not expired
     */
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        Map<K, V> current = new HashMap<>();
        for( K key : entries.keySet() ) {
            V value = get( key );
            if( value != null ) {
                current.put( key, value );
            }
        }
        return current.entrySet();
    }

    /**
     * @param key the key
     * @return the value, null if there is none or it expired
     */
    @Override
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
    @Override
    public boolean containsKey( Object key ) {
        return get( key ) != null;
    }

    /**
     * Removes all entries.
     */
    @Override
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
