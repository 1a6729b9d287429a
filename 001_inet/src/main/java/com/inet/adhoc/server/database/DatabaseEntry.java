package com.inet.adhoc.server.database;

import com.inet.report.Datasource;
import com.inet.report.TableSource;

/**
 * A table, view or stored procedure of a data source.
 */
public class DatabaseEntry {

    private final Path path;

    private final int type;

    private final boolean oracle;

    /**
     * @param datasource the data source
     * @param catalog the catalog, may be null
     * @param schema the schema, may be null
     * @param table the name of the table
     * @param type TableSource.TYPE_TABLE, TYPE_VIEW or TYPE_PROCEDURE
     * @param oracle true if the database is an Oracle database
     */
    public DatabaseEntry( Datasource datasource, String catalog, String schema, String table, int type, boolean oracle ) {
        // The data source is not kept; only the catalog, schema, name, type and the Oracle flag
        // are.
        this.path = new Path( catalog, schema, table );
        this.type = type;
        this.oracle = oracle;
    }

    /**
     * @return the place of the entry in the database
     */
    public Path getPath() {
        return path;
    }

    /**
     * @return TableSource.TYPE_TABLE, TYPE_VIEW or TYPE_PROCEDURE
     */
    public int getType() {
        return type;
    }

    /**
     * Tables and views give rows. A stored procedure gives rows too, except on Oracle, where only
     * procedures with a cursor do, which the metadata does not tell.
     * @return true if the entry can be read as a table source
     */
    public boolean returnsResultSet() {
        // E.g. a procedure on Oracle gives false; a table, view or procedure elsewhere gives true.
        return type != TableSource.TYPE_PROCEDURE || !oracle;
    }

    /**
     * The catalog, schema and name of an entry.
     */
    public static class Path {

        private final String catalog;

        private final String schema;

        private final String name;

        /**
         * Package-private, so only entries of this package build paths.
         */
        Path( String catalog, String schema, String name ) {
            this.catalog = catalog;
            this.schema = schema;
            this.name = name;
        }

        /**
         * @return the catalog, may be null
         */
        public String getCatalog() {
            return catalog;
        }

        /**
         * @return the schema, may be null
         */
        public String getSchema() {
            return schema;
        }

        /**
         * @return the name of the table
         */
        public String getName() {
            return name;
        }

        /**
         * @return catalog, schema and name joined by dots, without the parts that are empty
         */
        public String getFullName() {
            StringBuilder full = new StringBuilder();
            for( String part : new String[] { catalog, schema, name } ) {
                if( part != null && !part.isEmpty() ) {
                    full.append( full.length() > 0 ? "." : "" ).append( part );
                }
            }
            return full.toString();
        }
    }
}
