package com.inet.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.inet.report.cache.Cache;
import com.inet.report.cache.EngineFactoryImpl;
import com.inet.report.cache.ReportCacheKey;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives the report engine stand-in the way the AdHoc server does: LocalRequestHandler.createEngine
 * builds the engine, CachedReportData asks the cache for its key, page count and pages.
 */
public class ReportEngineStandInTest {

    private static final String URL = "jdbc:h2:mem:reportengine;DB_CLOSE_DELAY=-1";

    private static Connection keepOpen;

    @BeforeAll
    static void database() throws Exception {
        keepOpen = DriverManager.getConnection( URL, "sa", "" );
        try( Statement st = keepOpen.createStatement() ) {
            st.execute( "CREATE TABLE ITEMS( ID INT, NAME VARCHAR(20), PRICE DECIMAL(6,2) )" );
            st.execute( "INSERT INTO ITEMS VALUES( 1, 'Apple', 1.50 ), ( 2, 'Pear', 2.25 ), ( 3, 'Plum', 0.75 )" );
        }
        DataSourceConfiguration config = DataSourceConfigurationManager.createDataSourceConfiguration( "Items", 4 );
        config.setDriverClassname( "org.h2.Driver" );
        config.setUrl( URL );
        config.addProperty( "user", "sa" );
        config.save( 4 );
    }

    /** The engine creator of the test: builds as LocalRequestHandler.createEngine with the page handlers' calls. */
    private static EngineFactoryImpl factory( Consumer<Engine> fill ) {
        return new EngineFactoryImpl() {
            @Override
            public Engine createEngine( Properties properties ) throws ReportException {
                Engine engine = RDC.createEmptyEngine( properties.getProperty( "export_fmt" ) );
                engine.setLocale( Locale.ENGLISH );
                RDC.setEngineParams( engine, properties, null, null );
                engine.getMetaProperties().put( "isAdhocEngine", Boolean.TRUE );
                fill.accept( engine );
                RDC.setEngineParams( engine, properties, null, null );
                return engine;
            }

            @Override
            public String getName() {
                return "test";
            }

            @Override
            public Locale getUserLocale() {
                return Locale.ENGLISH;
            }
        };
    }

    private static void items( Engine engine ) {
        try {
            TableSource ts = engine.getDatabaseTables().createDatasource( "Items" ).createTableSource( "ITEMS" );
            Section detail = engine.getArea( "D" ).getSection( 0 );
            int x = 0;
            for( DatabaseField f : new DatabaseField[] { ts.addColumn( "ID", Field.NUMBER ), ts.addColumn( "NAME", Field.STRING ), ts.addColumn( "PRICE", Field.CURRENCY ) } ) {
                detail.addFieldElement( f, x, 0, 1200, 255 );
                x += 1200;
            }
            engine.getFields().addSortField( "{ITEMS.ID}", SortField.ASCENDING );
            engine.getSummaryInfo().setReportTitle( "Fruit" );
        } catch( ReportException e ) {
            throw new IllegalStateException( e );
        }
    }

    private static byte[][] render( EngineFactoryImpl factory, String format ) throws ReportException {
        Properties props = new Properties();
        props.setProperty( "export_fmt", format );
        props.setProperty( "report", Long.toString( System.nanoTime() ) );
        Cache cache = Cache.getCache();
        ReportCacheKey key = cache.getKey( props, null, factory, null );
        int count = cache.getPageCountAndWait( key, 600000 );
        if( cache.getFailureCause( key ) != null ) {
            throw (ReportException)cache.getFailureCause( key );
        }
        byte[][] pages = new byte[count][];
        for( int i = 0; i < count; i++ ) {
            pages[i] = cache.getPageAndWait( key, i + 1, 600000 );
        }
        return pages;
    }

    @Test
    public void h2TableRendersToPngAndCsv() throws Exception {
        byte[][] png = render( factory( ReportEngineStandInTest::items ), "png" );
        assertEquals( 1, png.length );
        assertEquals( 793, ImageIO.read( new ByteArrayInputStream( png[0] ) ).getWidth() );

        byte[][] csv = render( factory( ReportEngineStandInTest::items ), "csv" );
        assertEquals( "ID,NAME,PRICE\r\n1,Apple,1.5\r\n2,Pear,2.25\r\n3,Plum,0.75\r\n", new String( csv[0], StandardCharsets.UTF_8 ) );
    }
}
