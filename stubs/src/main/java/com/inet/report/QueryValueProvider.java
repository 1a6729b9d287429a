/*
 * Stand-in for the report engine's prompt values taken from an SQL query.
 */
package com.inet.report;

/**
 * Default values from a query.
 */
public class QueryValueProvider implements DynamicValueProvider {

    private final String query;

    private final Datasource datasource;

    /**
     * @param query the query
     * @param datasource the data source it runs on
     */
    public QueryValueProvider( String query, Datasource datasource ) {
        this.query = query;
        this.datasource = datasource;
    }

    /** @return the query */
    public String getQuery() {
        return query;
    }

    /** @return the data source it runs on */
    public Datasource getDatasource() {
        return datasource;
    }
}
