package com.inet.adhoc.server.cache.intf;

import java.io.IOException;

import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.cache.impl.upload.UploadData;

/**
 * The upload function of the AdHoc cache.
 */
public interface UploadBackend {

    /**
     * Drops all uploaded data.
     */
    void dispose();

    /**
     * @return the largest upload in bytes
     */
    int getMaxUploadSize();

    /**
     * @param sessionData the session
     * @return the uploaded data of the session, or null
     */
    UploadData getUpload( ISessionData sessionData );

    /**
     * @param data the uploaded data
     * @param sessionData the session
     * @throws IOException if the data cannot be kept
     */
    void saveUpload( UploadData data, ISessionData sessionData ) throws IOException;
}
