/*
 * Stand-in for the report engine's access to a database's structure: the tables, views and
 * procedures, read through JDBC metadata.
 */
package com.inet.report.database;

import com.inet.report.Datasource;
import com.inet.report.ReportException;
import com.inet.report.TableSource;
import com.inet.report.config.datasource.DataSourceConfiguration;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The structure of a database.
 */
public abstract class DataFactory {

    private final Datasource datasource;

    protected DataFactory( Datasource datasource ) {
        this.datasource = datasource;
    }

    /** @return the data source configuration */
    public DataSourceConfiguration getConfiguration() {
        return datasource.getDataSourceConfiguration();
    }

    /**
     * Reads the tables, views and procedures of a catalog.
     * @param ds the data source
     * @param catalog the catalog, or null for all
     * @return the tables by full name
     * @throws ReportException if the metadata cannot be read
     */
    public Map<String, TableSourceInfo> getTableSourceInfos( Datasource ds, String catalog ) throws ReportException {
        Map<String, TableSourceInfo> infos = new TreeMap<>();
        try {
            DatabaseMetaData meta = ds.getConnection().getMetaData();
            try( ResultSet rs = meta.getTables( catalog, null, "%", new String[] { "TABLE", "BASE TABLE", "VIEW" } ) ) {
                while( rs.next() ) {
                    int type = "VIEW".equalsIgnoreCase( rs.getString( "TABLE_TYPE" ) ) ? TableSource.TYPE_VIEW : TableSource.TYPE_TABLE;
                    TableSourceInfo info = new TableSourceInfo( rs.getString( "TABLE_CAT" ), rs.getString( "TABLE_SCHEM" ), rs.getString( "TABLE_NAME" ), type );
                    infos.put( info.getName(), info );
                }
            }
            try( ResultSet rs = meta.getProcedures( catalog, null, "%" ) ) {
                while( rs.next() ) {
                    TableSourceInfo info = new TableSourceInfo( rs.getString( "PROCEDURE_CAT" ), rs.getString( "PROCEDURE_SCHEM" ), rs.getString( "PROCEDURE_NAME" ), TableSource.TYPE_PROCEDURE );
                    infos.putIfAbsent( info.getName(), info );
                }
            }
        } catch( SQLException e ) {
            throw new ReportException( e.getMessage(), e, e.getErrorCode() );
        }
        return infos;
    }
}
