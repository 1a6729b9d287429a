package com.inet.adhoc.server.cache.intf;

import java.io.IOException;

import com.inet.adhoc.server.cache.impl.upload.UploadData;

/**
 * Keeps the uploaded data of the sessions.
 */
public interface UploadCache {

    /**
     * Drops all uploaded data.
     */
    void clear();

    /**
     * @param cache the session
     * @return the uploaded data of the session, or null
     */
    UploadData get( SessionCacheable cache );

    /**
     * @param data the uploaded data, null to drop it
     * @param cache the session
     * @throws IOException if the data cannot be kept
     */
    void set( UploadData data, SessionCacheable cache ) throws IOException;

    /**
     * @return the largest upload in bytes
     */
    int getSizeLimit();

    /**
     * @param sizeLimitInBytes the largest upload in bytes
     */
    void setSizeLimit( int sizeLimitInBytes );
}
