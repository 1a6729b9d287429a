/*
 * Stand-in for the report engine's description of a table of the database, as JDBC metadata gives
 * it.
 */
package com.inet.report.database;

/**
 * A table, view or procedure of the database.
 */
public class TableSourceInfo {

    private final String catalog;

    private final String schema;

    private final String table;

    private final int type;

    TableSourceInfo( String catalog, String schema, String table, int type ) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.type = type;
    }

    /** @return the catalog, or null */
    public String getCatalog() {
        return catalog;
    }

    /** @return the schema, or null */
    public String getSchema() {
        return schema;
    }

    /** @return the table name */
    public String getTable() {
        return table;
    }

    /** @return TableSource.TYPE_TABLE, TYPE_VIEW or TYPE_PROCEDURE */
    public int getType() {
        return type;
    }

    /** @return the full name: schema and table, separated by a dot */
    public String getName() {
        return schema == null || schema.isEmpty() ? table : schema + "." + table;
    }
}
