/*
 * Stand-in for the report cache's base engine factory: the key is the request properties.
 */
package com.inet.report.cache;

import java.util.Locale;
import java.util.Properties;

/**
 * An engine factory whose key is the request properties.
 */
public abstract class EngineFactoryImpl implements EngineFactory {

    /**
     * @return the name of the factory
     */
    public abstract String getName();

    /**
     * @return the locale of the user the reports are made for
     */
    public abstract Locale getUserLocale();

    @Override
    public ReportCacheKey getKey( Properties properties ) {
        return new ReportCacheKey( properties );
    }
}
