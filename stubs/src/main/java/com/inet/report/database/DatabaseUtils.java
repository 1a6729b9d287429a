/*
 * Stand-in for the report engine's database helpers: names of tables and their kinds, read through
 * JDBC metadata.
 */
package com.inet.report.database;

import com.inet.report.Database;
import com.inet.report.ReportException;
import com.inet.report.TableSource;
import com.inet.report.config.datasource.DataSourceConfiguration;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database helpers.
 */
public class DatabaseUtils {

    /**
     * @param factory the database access
     * @return whether the access goes through a JDBC driver
     */
    public static boolean useJdbcDriver( DataFactory factory ) {
        return factory instanceof Database;
    }

    /**
     * Splits "catalog.schema.table", "schema.table" or "table".
     * @param config the data source configuration, for the catalog it names
     * @param sourceName the name
     * @return catalog, schema and table; missing parts are null
     */
    public static String[] parseSourceName( DataSourceConfiguration config, String sourceName ) {
        String[] parts = sourceName.split( "\\." );
        String table = parts[parts.length - 1];
        String schema = parts.length > 1 ? parts[parts.length - 2] : null;
        String catalog = parts.length > 2 ? parts[parts.length - 3] : config == null ? null : config.getProperty( "catalog" );
        return new String[] { catalog, schema, table };
    }

    /**
     * Asks the database what kind of object a table source names.
     * @param table the table source
     * @return TableSource.TYPE_TABLE, TYPE_VIEW, TYPE_PROCEDURE, or the table source's own type for an SQL command
     * @throws SQLException if the metadata cannot be read
     * @throws ReportException if no connection can be opened
     */
    public static int getTypeIntern( TableSource table ) throws SQLException, ReportException {
        if( table.getSql() != null ) {
            return table.getType();
        }
        String[] name = parseSourceName( table.getDatasource().getDataSourceConfiguration(), table.getDatabaseIdentifier() );
        DatabaseMetaData meta = table.getDatasource().getConnection().getMetaData();
        try( ResultSet rs = meta.getTables( name[0], name[1], name[2], null ) ) {
            if( rs.next() ) {
                return "VIEW".equalsIgnoreCase( rs.getString( "TABLE_TYPE" ) ) ? TableSource.TYPE_VIEW : TableSource.TYPE_TABLE;
            }
        }
        try( ResultSet rs = meta.getProcedures( name[0], name[1], name[2] ) ) {
            if( rs.next() ) {
                return TableSource.TYPE_PROCEDURE;
            }
        }
        return table.getType();
    }
}
