/*
 * Stand-in for the report cache: renders a report once per key (synchronously, with the stand-in's
 * ReportRenderer over the factory's engine) and keeps its pages until it is deleted or unused for
 * ten minutes. Page 0 is the group tree; a negative page asks for a font, which the stand-in has
 * none of.
 */
package com.inet.report.cache;

import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.ReportRenderer;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The report cache.
 */
public class Cache {

    private static final long TIMEOUT = 10 * 60 * 1000L;

    private static final Cache INSTANCE = new Cache();

    private static class Entry {
        ReportRenderer report;

        Throwable failure;

        volatile long lastAccess = System.currentTimeMillis();
    }

    private final Map<ReportCacheKey, Entry> entries = new ConcurrentHashMap<>();

    /** @return the cache */
    public static Cache getCache() {
        return INSTANCE;
    }

    /**
     * Gives the key of the request and renders the report if the cache does not hold it yet.
     * @param properties the request properties
     * @param checker unused by the stand-in
     * @param factory the engine factory
     * @param object unused by the stand-in
     * @return the key
     * @throws ReportException if the factory gives no key
     */
    public ReportCacheKey getKey( Properties properties, Object checker, EngineFactory factory, Object object ) throws ReportException {
        long now = System.currentTimeMillis();
        for( Iterator<Entry> it = entries.values().iterator(); it.hasNext(); ) {
            if( now - it.next().lastAccess > TIMEOUT ) {
                it.remove();
            }
        }
        Properties copy = new Properties();
        copy.putAll( properties );
        ReportCacheKey key = factory.getKey( copy );
        entries.computeIfAbsent( key, k -> render( factory, copy ) );
        return key;
    }

    private static Entry render( EngineFactory factory, Properties properties ) {
        Entry entry = new Entry();
        try {
            Engine engine = factory.createEngine( properties );
            entry.report = new ReportRenderer( engine );
        } catch( Throwable t ) {
            entry.failure = t;
        }
        return entry;
    }

    private Entry entry( ReportCacheKey key ) throws KeyNotFoundException {
        Entry entry = key == null ? null : entries.get( key );
        if( entry == null ) {
            throw new KeyNotFoundException( key );
        }
        entry.lastAccess = System.currentTimeMillis();
        return entry;
    }

    private Entry rendered( ReportCacheKey key ) throws ReportException {
        Entry entry = entry( key );
        if( entry.failure instanceof ReportException ) {
            throw (ReportException)entry.failure;
        }
        if( entry.failure != null ) {
            throw new ReportException( String.valueOf( entry.failure.getMessage() ), entry.failure, 0 );
        }
        return entry;
    }

    /**
     * @param key the key
     * @param timeout unused: the stand-in renders at once
     * @return the page count; 0 if rendering failed
     * @throws ReportException if the key is unknown
     */
    public int getPageCountAndWait( ReportCacheKey key, int timeout ) throws ReportException {
        Entry entry = entry( key );
        return entry.report == null ? 0 : entry.report.getPages().size();
    }

    /**
     * @param key the key
     * @param page the page from 1, 0 for the group tree, negative for a font
     * @param timeout unused: the stand-in renders at once
     * @return the page data
     * @throws ReportException if the key is unknown, rendering failed, or the page does not exist
     */
    public byte[] getPageAndWait( ReportCacheKey key, int page, int timeout ) throws ReportException {
        Entry entry = rendered( key );
        if( page == 0 ) {
            return entry.report.getGroupTree();
        }
        int count = entry.report.getPages().size();
        if( page < 0 || page > count ) {
            throw new PageOutOfRangeException( page, count );
        }
        return entry.report.getPages().get( page - 1 );
    }

    /**
     * @param key the key
     * @param index unused: the stand-in has one group tree
     * @param timeout unused: the stand-in renders at once
     * @return the group tree
     * @throws ReportException if the key is unknown or rendering failed
     */
    public byte[] getGroupTreeAndWait( ReportCacheKey key, int index, int timeout ) throws ReportException {
        return rendered( key ).report.getGroupTree();
    }

    /**
     * @param key the key
     * @return the error that stopped the rendering, or null
     */
    public Throwable getFailureCause( ReportCacheKey key ) {
        Entry entry = entries.get( key );
        return entry == null ? null : entry.failure;
    }

    /**
     * @param key the key
     * @return whether pages were cut off at the page limit
     * @throws ReportException if the key is unknown
     */
    public boolean isPageLimitExceeded( ReportCacheKey key ) throws ReportException {
        Entry entry = entry( key );
        return entry.report != null && entry.report.isPageLimitExceeded();
    }

    /**
     * @param key the key
     * @return whether the cache holds the key
     */
    public boolean exists( ReportCacheKey key ) {
        return key != null && entries.containsKey( key );
    }

    /**
     * @param key the key whose ten minutes start again
     */
    public void resetCacheTimeout( ReportCacheKey key ) {
        Entry entry = entries.get( key );
        if( entry != null ) {
            entry.lastAccess = System.currentTimeMillis();
        }
    }

    /**
     * @param key the key to drop
     * @throws ReportException never in the stand-in; kept for the callers
     */
    public void delete( ReportCacheKey key ) throws ReportException {
        entries.remove( key );
    }
}
