/*
 * Stand-in for the report cache's error for a key it does not hold (never made, deleted or timed
 * out).
 */
package com.inet.report.cache;

import com.inet.report.ReportException;

/**
 * The cache holds no report of the key.
 */
public class KeyNotFoundException extends ReportException {

    /**
     * @param key the key
     */
    public KeyNotFoundException( ReportCacheKey key ) {
        super( "No report in the cache for " + key, 0 );
    }
}
