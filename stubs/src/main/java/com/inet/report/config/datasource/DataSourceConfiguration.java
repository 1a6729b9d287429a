/*
 * Stand-in for the reporting plug-in's DataSourceConfiguration: a named set of connection
 * properties. Here: the properties are kept as strings ("url", "user", "password",
 * "driverClassName", "databaseClassName", "savePassword", the SQL settings and any driver specific one);
 * validate() and getCatalogs() open a real JDBC connection with the configured driver.
 */
package com.inet.report.config.datasource;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.inet.report.ReportException;
import com.inet.report.config.datasource.widget.DriverProperty;
import com.inet.report.config.datasource.widget.DriverStyleSheet;

public class DataSourceConfiguration {

    private final String name;

    private final Properties properties = new Properties();

    /**
     * @param name the name of the configuration
     * @param driverClass the class name of the JDBC driver
     */
    public DataSourceConfiguration( String name, String driverClass ) {
        this.name = name;
        if( driverClass != null ) {
            setDriverClassname( driverClass );
        }
    }

    /**
     * @return the name
     */
    public String getConfigurationName() {
        return name;
    }

    /**
     * @return the JDBC URL
     */
    public String getUrl() {
        return getProperty( "url" );
    }

    /**
     * @param url the JDBC URL
     */
    public void setUrl( String url ) {
        addProperty( "url", url );
    }

    /**
     * @return the class name of the JDBC driver
     */
    public String getDriverClassname() {
        return getProperty( "driverClassName" );
    }

    /**
     * @param classname the class name of the JDBC driver
     */
    public void setDriverClassname( String classname ) {
        addProperty( "driverClassName", classname );
    }

    /**
     * @return the class name of the database (dialect) class
     */
    public String getDatabaseClassname() {
        return getProperty( "databaseClassName" );
    }

    /**
     * @param classname the class name of the database (dialect) class
     */
    public void setDatabaseClassname( String classname ) {
        addProperty( "databaseClassName", classname );
    }

    /**
     * @return the names of all properties
     */
    public String[] getDriverSpecificProperties() {
        return properties.stringPropertyNames().toArray( new String[0] );
    }

    /**
     * @param key the property name
     * @return the value or null
     */
    public String getProperty( String key ) {
        return properties.getProperty( key );
    }

    /**
     * @return all properties; changes to the result do not change the configuration
     */
    public Properties getProperties() {
        Properties copy = new Properties();
        copy.putAll( properties );
        return copy;
    }

    /**
     * Sets a property; a null value removes it.
     * @param key the property name
     * @param value the value
     */
    public void addProperty( String key, String value ) {
        if( value == null ) {
            properties.remove( key );
        } else {
            properties.setProperty( key, value );
        }
    }

    /**
     * @param props the properties to set
     */
    public void addProperties( Properties props ) {
        for( String key : props.stringPropertyNames() ) {
            addProperty( key, props.getProperty( key ) );
        }
    }

    /**
     * @param password the password of the database user
     */
    public void setPassword( String password ) {
        addProperty( "password", password );
    }

    /**
     * @return whether the password is stored with the configuration
     */
    public boolean isSavePassword() {
        return "true".equals( getProperty( "savePassword" ) );
    }

    /**
     * @param save whether the password is stored with the configuration
     */
    public void setSavePassword( boolean save ) {
        addProperty( "savePassword", String.valueOf( save ) );
    }

    /**
     * Sets the default value of each property of the style sheet that is not set yet.
     * @param sheet the driver style sheet
     */
    public void putStylesheetDefaultValues( DriverStyleSheet sheet ) {
        for( int i = 0; i < sheet.getPropertyCount(); i++ ) {
            DriverProperty property = sheet.getDriverProperty( i );
            if( getProperty( property.getName() ) == null ) {
                addProperty( property.getName(), property.getDefaultValue() );
            }
        }
    }

    /**
     * Reads the catalog names of the database.
     * @return the catalog names
     * @throws ReportException if no connection can be opened or the catalogs cannot be read
     */
    public List<String> getCatalogs() throws ReportException {
        List<String> catalogs = new ArrayList<>();
        try( Connection connection = connect(); ResultSet rs = connection.getMetaData().getCatalogs() ) {
            while( rs.next() ) {
                catalogs.add( rs.getString( 1 ) );
            }
        } catch( SQLException e ) {
            throw error( e );
        }
        return catalogs;
    }

    /**
     * Opens a connection with the configured driver, URL, user and password, and closes it.
     * @throws ReportException with the driver's message if no connection can be opened
     */
    public void validate() throws ReportException {
        try( Connection connection = connect() ) {
            connection.getMetaData();
        } catch( SQLException e ) {
            throw error( e );
        }
    }

    /**
     * Saves this configuration in a scope.
     * @param scope the scope
     */
    public void save( int scope ) {
        DataSourceConfigurationManager.saveDataSourceConfiguration( this, scope );
    }

    private Connection connect() throws ReportException, SQLException {
        String driverClass = getDriverClassname();
        Driver driver;
        try {
            driver = (Driver)Class.forName( driverClass, true, DataSourceConfiguration.class.getClassLoader() ).getDeclaredConstructor().newInstance();
        } catch( ReflectiveOperationException | RuntimeException e ) {
            ReportException ex = new ReportException( "JDBC driver not found: " + driverClass, 0 );
            ex.initCause( e );
            throw ex;
        }
        Properties info = new Properties();
        for( String key : new String[] { "user", "password" } ) {
            if( getProperty( key ) != null ) {
                info.setProperty( key, getProperty( key ) );
            }
        }
        Connection connection = driver.connect( getUrl(), info );
        if( connection == null ) {
            throw new ReportException( "The driver " + driverClass + " does not accept the URL " + getUrl(), 0 );
        }
        return connection;
    }

    private static ReportException error( SQLException e ) {
        ReportException ex = new ReportException( e.getMessage(), e.getErrorCode() );
        ex.initCause( e );
        return ex;
    }

    /**
     * @return the token that separates a table from its alias in SQL, or null
     */
    public String getAliasToken() {
        return getProperty( "aliasToken" );
    }

    /**
     * @param value the token that separates a table from its alias in SQL
     */
    public void setAliasToken( String value ) {
        addProperty( "aliasToken", value );
    }

    /**
     * @return the default catalog, or null
     */
    public String getCatalog() {
        return getProperty( "catalog" );
    }

    /**
     * @param value the default catalog
     */
    public void setCatalog( String value ) {
        addProperty( "catalog", value );
    }

    /**
     * @return the library of the JDBC driver, or null
     */
    public String getDriverLibrary() {
        return getProperty( "driverLibrary" );
    }

    /**
     * @param value the library of the JDBC driver
     */
    public void setDriverLibrary( String value ) {
        addProperty( "driverLibrary", value );
    }

    /**
     * @return the quote of identifiers in SQL, or null
     */
    public String getIdentifierQuoteString() {
        return getProperty( "identifierQuoteString" );
    }

    /**
     * @param value the quote of identifiers in SQL
     */
    public void setIdentifierQuoteString( String value ) {
        addProperty( "identifierQuoteString", value );
    }

    /**
     * @return the database user, or null
     */
    public String getUser() {
        return getProperty( "user" );
    }

    /**
     * @param value the database user
     */
    public void setUser( String value ) {
        addProperty( "user", value );
    }

    /**
     * @return the SQL that checks a connection, or null
     */
    public String getValidationQuery() {
        return getProperty( "validationQuery" );
    }

    /**
     * @param value the SQL that checks a connection
     */
    public void setValidationQuery( String value ) {
        addProperty( "validationQuery", value );
    }

    /**
     * @return whether all identifiers are quoted
     */
    public boolean isUseEscapeEverything() {
        return "true".equals( getProperty( "useEscapeEverything" ) );
    }

    /**
     * @param value whether all identifiers are quoted
     */
    public void setUseEscapeEverything( boolean value ) {
        addProperty( "useEscapeEverything", String.valueOf( value ) );
    }

    /**
     * @return whether the sort is done by the database
     */
    public boolean isUseOrderBy() {
        return "true".equals( getProperty( "useOrderBy" ) );
    }

    /**
     * @param value whether the sort is done by the database
     */
    public void setUseOrderBy( boolean value ) {
        addProperty( "useOrderBy", String.valueOf( value ) );
    }

    /**
     * @return whether joins are put in parentheses
     */
    public boolean isUseParenthesiseForJoin() {
        return "true".equals( getProperty( "useParenthesiseForJoin" ) );
    }

    /**
     * @param value whether joins are put in parentheses
     */
    public void setUseParenthesiseForJoin( boolean value ) {
        addProperty( "useParenthesiseForJoin", String.valueOf( value ) );
    }

    /**
     * @return whether lower case identifiers are quoted
     */
    public boolean isUseQuoteLowerCase() {
        return "true".equals( getProperty( "useQuoteLowerCase" ) );
    }

    /**
     * @param value whether lower case identifiers are quoted
     */
    public void setUseQuoteLowerCase( boolean value ) {
        addProperty( "useQuoteLowerCase", String.valueOf( value ) );
    }

    /**
     * @return whether joins are written in SQL-92 syntax
     */
    public boolean isUseSQL92syntax() {
        return "true".equals( getProperty( "useSQL92syntax" ) );
    }

    /**
     * @param value whether joins are written in SQL-92 syntax
     */
    public void setUseSQL92syntax( boolean value ) {
        addProperty( "useSQL92syntax", String.valueOf( value ) );
    }

    /**
     * @return whether the record selection is done by the database
     */
    public boolean isUseWhereClause() {
        return "true".equals( getProperty( "useWhereClause" ) );
    }

    /**
     * @param value whether the record selection is done by the database
     */
    public void setUseWhereClause( boolean value ) {
        addProperty( "useWhereClause", String.valueOf( value ) );
    }

    /**
     * @return the password of the database user, empty if none is stored
     */
    public String getPassword() {
        String password = getProperty( "password" );
        return password == null ? "" : password;
    }

    /**
     * @return whether a user must enter the password: a database user is set, its password is not saved
     */
    public boolean isNeedPassword() {
        return getUser() != null && !getUser().isEmpty() && !isSavePassword();
    }

    /**
     * @return whether the configuration only holds the place of the data of layouts (property "layoutDataSource")
     */
    public boolean isLayoutDataSource() {
        return "true".equals( getProperty( "layoutDataSource" ) );
    }
}
