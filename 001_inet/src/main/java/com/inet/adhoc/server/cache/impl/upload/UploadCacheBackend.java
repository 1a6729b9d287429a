package com.inet.adhoc.server.cache.impl.upload;

import java.io.IOException;

import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.cache.intf.UploadBackend;
import com.inet.adhoc.server.cache.intf.UploadCache;

/**
 * The upload function of the AdHoc cache over an upload cache.
 */
public class UploadCacheBackend implements UploadBackend {

    private final UploadCache cache;

    /**
     * @param cache the cache that keeps the uploads
     */
    public UploadCacheBackend( UploadCache cache ) {
        // Passing ISessionData where UploadCache expects a SessionCacheable requires that every
        // ISessionData is a SessionCacheable.
        this.cache = cache;
    }

    @Override
    public void dispose() {
        // Drops the uploads of all sessions, not only one.
        cache.clear();
    }

    @Override
    public int getMaxUploadSize() {
        return cache.getSizeLimit();
    }

    @Override
    public UploadData getUpload( ISessionData sessionData ) {
        return cache.get( sessionData );
    }

    @Override
    public void saveUpload( UploadData data, ISessionData sessionData ) throws IOException {
        cache.set( data, sessionData );
    }
}
