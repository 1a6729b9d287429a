package com.inet.adhoc.server.database;

import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.base.model.DatabaseVO;
import com.inet.adhoc.base.model.DatasourceVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.JoinListVO;
import com.inet.adhoc.base.model.PasswordData;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.server.ISessionData;
import com.inet.report.Datasource;
import com.inet.report.Field;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.TableSource;

/**
 * Reads the tables and columns of a data source for the linking page, and checks the chosen
 * tables and the password of a data source.
 */
public class DatabaseFactory {

    /**
     * Opens a connection to the data source with the password.
     * @param password the password, null for the one of the configuration
     * @param datasourceName the name of the data source configuration
     * @throws ReportException if no connection can be opened
     */
    public void checkPassword( String password, String datasourceName ) throws ReportException {
        Datasource datasource = RDC.createEmptyEngine( "java" ).getDatabaseTables().createDatasource( datasourceName );
        // A null password keeps the one of the data source configuration.
        if( password != null ) {
            datasource.setPassword( password );
        }
        try {
            datasource.getConnection();
        } finally {
            datasource.closeConnection();
        }
    }

    /**
     * @param datasource the chosen data source
     * @param password the password of the session for it, may be null
     * @param sorted true to sort the tables by name
     * @param cached true to take the tables from the cache of the user; false reads them again
     * @param url the location of the report, for relative database paths; may be null
     * @return the tables, views and procedures of the data source
     * @throws ReportException if the tables cannot be read
     */
    public DatabaseVO createDatabaseVO( DatasourceVO datasource, String password, boolean sorted, boolean cached, URL url ) throws ReportException {
        String name = datasource.getName();
        // Dropping the cached entry makes getOrCreate read the tables again.
        if( !cached ) {
            DatasourceCache.removeDatasource( name );
        }
        DatasourceCache cache = DatasourceCache.getOrCreate( name, password, url );
        // A data source that cannot be opened comes back as null, and becomes a ReportException
        // with code 0.
        if( cache == null ) {
            throw new ReportException( "The data source " + name + " cannot be opened.", null, 0 );
        }
        DatabaseVO vo = new DatabaseVO( name, cache.isOracle() );
        for( DatabaseEntry entry : cache.getDatabaseEntries() ) {
            DatabaseEntry.Path path = entry.getPath();
            // The full dotted name serves as the database identifier, the bare name as the display
            // name.
            vo.getTableSourceList().add( new TableSourceVO( name, path.getCatalog(), path.getSchema(), path.getFullName(), path.getName(), entry.getType() ) );
        }
        if( sorted ) {
            AHBaseUtils.sortTables( vo.getTableSourceList(), cache.isOracle() );
        }
        return vo;
    }

    /**
     * @param table a table of the linking page
     * @param parentTableSources the tables of the data source
     * @param sessionData the session, with the passwords
     * @param url the location of the report; may be null
     * @return a copy of the table with its columns
     * @throws NeedParametersException if the table is a procedure whose parameters have no values
     * @throws ReportException if the columns cannot be read
     */
    public TableSourceVO fillTableSourceVO( TableSourceVO table, List<TableSourceVO> parentTableSources, PasswordData sessionData, URL url ) throws NeedParametersException, ReportException {
        DatasourceCache cache = DatasourceCache.getOrCreate( table.getDatasource(), sessionData.getPassword( table.getDatasource() ), url );
        if( cache == null ) {
            throw new ReportException( "The data source " + table.getDatasource() + " cannot be opened.", null, 0 );
        }
        List<FieldVO> fields = new ArrayList<>();
        try {
            Connection connection = cache.getDatasource().getConnection();
            if( table.isCommand() ) {
                // The statement is only prepared to read the column types; it is never executed.
                try( PreparedStatement statement = connection.prepareStatement( table.getSqlStatement() ) ) {
                    java.sql.ResultSetMetaData meta = statement.getMetaData();
                    // JDBC columns count from 1. The label is used so that a column alias in the
                    // SQL shows.
                    for( int i = 1; i <= meta.getColumnCount(); i++ ) {
                        fields.add( new FieldVO( meta.getColumnLabel( i ), table.getAlias(), toValueType( meta.getColumnType( i ) ) ) );
                    }
                }
            } else {
                DatabaseMetaData meta = connection.getMetaData();
                // The identifier is the dotted full name, so only the part after the last dot is
                // the table, e.g. "dbo.orders" gives "orders"; without a dot, lastIndexOf gives -1
                // and the whole identifier is kept.
                String tableName = table.getDatabaseIdentifier().substring( table.getDatabaseIdentifier().lastIndexOf( '.' ) + 1 );
                // A null column pattern lists all columns.
                try( ResultSet rs = meta.getColumns( table.getCatalog(), table.getSchema(), tableName, null ) ) {
                    while( rs.next() ) {
                        fields.add( new FieldVO( rs.getString( "COLUMN_NAME" ), table.getAlias(), toValueType( rs.getInt( "DATA_TYPE" ) ) ) );
                    }
                }
            }
        } catch( SQLException e ) {
            // The vendor error code of the driver is kept as the error number.
            throw new ReportException( e.getMessage(), e, e.getErrorCode() );
        }
        // The table passed in is left unchanged; the columns go on a copy.
        TableSourceVO filled = table.copy();
        filled.setFieldList( fields );
        return filled;
    }

    /**
     * Checks that the data source can read each chosen table: a table must exist, the SQL of a
     * command must prepare.
     * @param sessionData the session, with the passwords
     * @param datasource the chosen data source
     * @param joins the chosen tables and their links
     * @throws ReportException if a table cannot be read
     */
    public void checkDBStatement( ISessionData sessionData, DatasourceVO datasource, JoinListVO joins ) throws ReportException {
        for( TableSourceVO table : joins.getTableSourceList() ) {
            TableSourceVO filled;
            try {
                // Every chosen table is checked on its own; the first failure ends the check.
                filled = fillTableSourceVO( table, joins.getTableSourceList(), sessionData, null );
            } catch( NeedParametersException e ) {
                throw new ReportException( e.getMessage(), e, 0 );
            }
            // A table that does not exist gives an empty column list rather than an exception, so
            // no columns counts as unreadable.
            if( filled.getFieldList().isEmpty() ) {
                throw new ReportException( "The table " + table.getDatabaseIdentifier() + " of " + datasource.getName() + " has no columns.", null, 0 );
            }
        }
    }

    /**
     * @param joins the chosen tables with their chosen fields
     * @param sessionData the session
     * @return the fields of all chosen tables, for the later pages
     */
    public VOList<FieldVO> createFieldVOList( JoinListVO joins, ISessionData sessionData ) {
        List<FieldVO> fields = new ArrayList<>();
        for( TableSourceVO table : joins.getTableSourceList() ) {
            // Fields are kept in table order, duplicates included.
            fields.addAll( table.getFieldList() );
        }
        return new VOList<>( fields );
    }

    /**
     * Procedure parameters have no place in the engine's table sources here: the engine reads
     * tables, views and SQL commands only. So there is nothing to carry over.
     * @param vo the table of the linking page
     * @param tableSource the engine's table source
     */
    public void setParameterValue( TableSourceVO vo, TableSource tableSource ) {
    }

    /**
     * @param sqlType a type of java.sql.Types
     * @return the value type of the engine's fields
     */
    private static int toValueType( int sqlType ) {
        // Every type not listed, such as CHAR, VARCHAR or CLOB, becomes a string field.
        switch( sqlType ) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return Field.NUMBER;
            case Types.BIT:
            case Types.BOOLEAN:
                return Field.BOOLEAN;
            case Types.DATE:
                return Field.DATE;
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                return Field.TIME;
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return Field.DATETIME;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return Field.BINARY;
            default:
                return Field.STRING;
        }
    }
}
