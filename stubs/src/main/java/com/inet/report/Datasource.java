/*
 * Stand-in for the report engine's data source: a data source configuration (by name) with the
 * table sources the report reads. The connection is opened by JDBC with the configuration's driver,
 * URL, user and password.
 */
package com.inet.report;

import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.database.DataFactory;
import com.inet.report.i18n.ReportErrorCode;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A data source of an engine.
 */
public class Datasource {

    /** the scopes a configuration is looked up in: temporary, user, system */
    private static final int[] SCOPES = { 4, 2, 1 };

    private final Engine engine;

    private String configurationName;

    private String password;

    private String catalog = "";

    private String schema;

    final List<TableSource> tableSources = new ArrayList<>();

    private Connection connection;

    Datasource( Engine engine, String configurationName ) {
        this.engine = engine;
        this.configurationName = configurationName;
    }

    /** @return the name of the data source configuration, empty for a data source without one */
    public String getDataSourceConfigurationName() {
        return configurationName == null ? "" : configurationName;
    }

    /** @param name the name of the data source configuration */
    public void setDataSourceConfigurationName( String name ) {
        this.configurationName = name;
    }

    /** @return the data source configuration of the name, or null */
    public DataSourceConfiguration getDataSourceConfiguration() {
        if( configurationName == null ) {
            return null;
        }
        for( int scope : SCOPES ) {
            DataSourceConfiguration config = DataSourceConfigurationManager.getDataSourceConfiguration( configurationName, scope );
            if( config != null ) {
                return config;
            }
        }
        return null;
    }

    /** @return the password set for this report, or null */
    public String getPassword() {
        return password;
    }

    /** @param password the password of the database user for this report */
    public void setPassword( String password ) {
        this.password = password;
    }

    /** @return the catalog */
    public String getCatalog() {
        return catalog;
    }

    /** @param catalog the catalog */
    public void setCatalog( String catalog ) {
        this.catalog = catalog;
    }

    /** @return the schema, or null */
    public String getSchema() {
        return schema;
    }

    /** @return the access to the database's structure */
    public DataFactory getDataFactory() {
        return new Database( this );
    }

    /**
     * @param databaseIdentifier the name of the table in the database
     * @return the new table source, named by the last part of the identifier
     */
    public TableSource createTableSource( String databaseIdentifier ) {
        String alias = databaseIdentifier.substring( databaseIdentifier.lastIndexOf( '.' ) + 1 );
        return createTableSource( databaseIdentifier, alias );
    }

    /**
     * @param databaseIdentifier the name of the table in the database
     * @param alias the alias the report names it by
     * @return the new table source
     */
    public TableSource createTableSource( String databaseIdentifier, String alias ) {
        TableSource ts = new TableSource( this, databaseIdentifier, alias == null ? databaseIdentifier : alias );
        tableSources.add( ts );
        return ts;
    }

    /**
     * @param alias the alias the report names it by
     * @param sql the SQL command
     * @param quoteStringPrompts whether string prompts are quoted in the SQL
     * @return the new table source
     */
    public TableSource createTableSourceCommand( String alias, String sql, boolean quoteStringPrompts ) {
        TableSource ts = createTableSource( alias, alias );
        ts.setSql( sql );
        ts.setQuoteStringPrompts( quoteStringPrompts );
        return ts;
    }

    /**
     * @param tableSource the table source to remove, with its joins
     */
    public void removeTableSource( TableSource tableSource ) {
        tableSources.remove( tableSource );
        engine.tables().joins.removeIf( j -> j.getSourceAlias().equals( tableSource.getAlias() ) || j.getTargetAlias().equals( tableSource.getAlias() ) );
    }

    /**
     * @param index the index
     * @return the table source
     */
    public TableSource getTableSource( int index ) {
        return tableSources.get( index );
    }

    /** @return the number of table sources */
    public int getTableSourceCount() {
        return tableSources.size();
    }

    /**
     * Opens the connection with the configuration's driver, URL and user; the password set for the
     * report wins over the configuration's.
     * @return the open connection
     * @throws ReportException if there is no configuration or no connection can be opened
     */
    public Connection getConnection() throws ReportException {
        try {
            if( connection != null && !connection.isClosed() ) {
                return connection;
            }
            DataSourceConfiguration config = getDataSourceConfiguration();
            if( config == null ) {
                throw ReportExceptionFactory.createReportException( ReportErrorCode.dscNotDefined, configurationName );
            }
            Driver driver = (Driver)Class.forName( config.getDriverClassname(), true, Datasource.class.getClassLoader() ).getDeclaredConstructor().newInstance();
            Properties info = new Properties();
            if( config.getProperty( "user" ) != null ) {
                info.setProperty( "user", config.getProperty( "user" ) );
            }
            String pass = password != null ? password : config.getProperty( "password" );
            if( pass != null ) {
                info.setProperty( "password", pass );
            }
            connection = driver.connect( config.getUrl(), info );
            if( connection == null ) {
                throw ReportExceptionFactory.createReportException( ReportErrorCode.errorReadingData, config.getUrl() );
            }
            return connection;
        } catch( SQLException | ReflectiveOperationException | RuntimeException e ) {
            throw ReportExceptionFactory.createReportExceptionWithCause( e, ReportErrorCode.errorReadingData, e.getMessage() );
        }
    }

    /**
     * Closes the connection if one is open.
     */
    public void closeConnection() {
        if( connection != null ) {
            try {
                connection.close();
            } catch( SQLException e ) {
                BaseUtils.warning( e );
            }
            connection = null;
        }
    }
}
