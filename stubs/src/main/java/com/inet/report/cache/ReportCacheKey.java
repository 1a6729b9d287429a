/*
 * Stand-in for the report cache's key: the request properties a report was rendered with.
 */
package com.inet.report.cache;

import java.util.Properties;
import java.util.TreeMap;

/**
 * The key of a rendered report.
 */
public class ReportCacheKey {

    private final TreeMap<String, String> properties = new TreeMap<>();

    /**
     * @param props the request properties
     */
    public ReportCacheKey( Properties props ) {
        for( String name : props.stringPropertyNames() ) {
            properties.put( name, props.getProperty( name ) );
        }
    }

    @Override
    public boolean equals( Object obj ) {
        return obj instanceof ReportCacheKey && ((ReportCacheKey)obj).properties.equals( properties );
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
