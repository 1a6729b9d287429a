package com.inet.adhoc.server;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.host.TestHost;
import com.inet.report.DatabaseField;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.RDC;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

/**
 * The shop that the AdHoc wizard tests report on, made once for all of them in the started host: an
 * H2 database of customers and their orders with its data source "AdHocShop", the data source
 * "AdHocSecret" whose password the configuration does not keep, and a layout folder with the
 * layout "Shop" (one placeholder column), with saving of settings switched on.
 */
public class AdHocShop {

    /**
     * Stays null until a get call has finished, and serves as the sign that the shop exists.
     */
    private static Path layouts;

    /**
     * Makes the shop on the first call.
     * @return the layout folder
     * @throws Exception if the host or the database fails
     */
    public static synchronized Path get() throws Exception {
        if( layouts == null ) {
            TestHost.get();
            // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the last connection
            // closes. Without it, the tables would vanish when this block ends.
            try( Connection con = DriverManager.getConnection( "jdbc:h2:mem:adhocshop;DB_CLOSE_DELAY=-1" ); Statement st = con.createStatement() ) {
                st.execute( "CREATE TABLE CUSTOMERS(ID INT PRIMARY KEY, NAME VARCHAR(20), CITY VARCHAR(20))" );
                st.execute( "CREATE TABLE ORDERS(ID INT PRIMARY KEY, CUSTOMER INT, AMOUNT INT)" );
                st.execute( "INSERT INTO CUSTOMERS VALUES (1, 'Anna', 'Berlin'), (2, 'Bert', 'Berlin'), (3, 'Carl', 'Paris')" );
                // Amounts are 5, 20 and 30. The wizard's filter of amount > 6 keeps only Bert and
                // Carl.
                st.execute( "INSERT INTO ORDERS VALUES (10, 1, 5), (11, 2, 20), (12, 3, 30)" );
            }
            addDatasource( "AdHocShop", "jdbc:h2:mem:adhocshop;DB_CLOSE_DELAY=-1", null );
            // The first connection creates the database with this user and password. The data
            // source keeps only the user, so the wizard has to ask for the password.
            DriverManager.getConnection( "jdbc:h2:mem:adhocsecret;DB_CLOSE_DELAY=-1", "boss", "secret" ).close();
            addDatasource( "AdHocSecret", "jdbc:h2:mem:adhocsecret;DB_CLOSE_DELAY=-1", "boss" );

            // a layout with one placeholder column, as the administrator puts it into the layout folder
            Path folder = Files.createTempDirectory( "adhoc-layouts" );
            Engine layout = RDC.createEmptyEngine( "java" );
            DatabaseField placeholder = layout.getDatabaseTables().createDatasource( null ).createTableSource( "layout" ).addColumn( "column", Field.STRING );
            // One field in the detail area, 9000 wide and 300 high, at the top left.
            layout.getArea( "D" ).getSection( 0 ).addFieldElement( placeholder, 0, 0, 9000, 300 );
            try( OutputStream out = new FileOutputStream( folder.resolve( "Shop.rpt" ).toFile() ) ) {
                RDC.saveEngine( out, layout );
            }
            Configuration config = ConfigurationManager.getInstance().getCurrent();
            config.put( ConfigKey.ADHOC_DATALOCATION_TYPE.getKey(), "1" );
            config.put( ConfigKey.ADHOC_DATALOCATION_DIRECTORY.getKey(), folder.toString() );
            config.put( ConfigKey.ADHOC_SAVE_ENABLED.getKey(), "true" );
            config.put( ConfigKey.ADHOC_SAVE_DIRECTORY.getKey(), Files.createTempDirectory( "adhoc-saved" ).toString() );
            // Set last, so a failure in any step leaves it null and the next call tries again.
            layouts = folder;
        }
        return layouts;
    }

    private static void addDatasource( String name, String url, String user ) {
        DataSourceConfiguration dsc = DataSourceConfigurationManager.createDataSourceConfiguration( name, 1 );
        dsc.setDriverClassname( "org.h2.Driver" );
        dsc.setUrl( url );
        dsc.setUser( user );
        DataSourceConfigurationManager.saveDataSourceConfiguration( dsc, 1 );
    }
}
