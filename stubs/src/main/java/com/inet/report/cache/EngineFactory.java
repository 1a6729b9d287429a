/*
 * Stand-in for the report cache's engine factory: makes the engine of a request and the key it is
 * cached under.
 */
package com.inet.report.cache;

import com.inet.report.Engine;
import com.inet.report.ReportException;

import java.util.Properties;

/**
 * Makes engines for the cache.
 */
public interface EngineFactory {

    /**
     * @param properties the request properties
     * @return the engine, with its parameters set
     * @throws ReportException if it cannot be made
     */
    Engine createEngine( Properties properties ) throws ReportException;

    /**
     * @param properties the request properties
     * @return the key the report is cached under
     * @throws ReportException if it cannot be made
     */
    ReportCacheKey getKey( Properties properties ) throws ReportException;
}
