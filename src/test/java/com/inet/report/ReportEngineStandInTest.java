package com.inet.report;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.inet.report.cache.Cache;
import com.inet.report.cache.EngineFactoryImpl;
import com.inet.report.cache.ReportCacheKey;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.database.csvdata.Analyser;
import com.inet.report.i18n.ReportErrorCode;
import com.inet.report.util.EngineUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
            st.execute( "CREATE TABLE STOCK( ITEM_ID INT, QTY INT )" );
            st.execute( "INSERT INTO STOCK VALUES( 1, 10 ), ( 2, 0 ), ( 3, 5 )" );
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

    @Test
    public void joinedSqlCommandTakesThePromptAsParameter() throws Exception {
        EngineFactoryImpl factory = factory( engine -> {
            try {
                Datasource ds = engine.getDatabaseTables().createDatasource( "Items" );
                TableSource items = ds.createTableSource( "ITEMS" );
                TableSource stock = ds.createTableSourceCommand( "S", "SELECT ITEM_ID, QTY FROM STOCK WHERE QTY >= {?MinQty}", false );
                Section detail = engine.getArea( "D" ).getSection( 0 );
                detail.addFieldElement( items.addColumn( "NAME", Field.STRING ), 0, 0, 2000, 255 );
                stock.addColumn( "ITEM_ID", Field.NUMBER );
                detail.addFieldElement( stock.addColumn( "QTY", Field.NUMBER ), 2000, 0, 2000, 255 );
                items.addColumn( "ID", Field.NUMBER );
                engine.getDatabaseTables().addJoin( "ITEMS", "ID", "S", "ITEM_ID", Join.JOINTYPE_INNER, Join.LINK_EQUALS );
                engine.getFields().addPromptField( "MinQty", "Lowest quantity", Field.NUMBER );
                engine.getFields().addSortField( "{S.QTY}", SortField.DESCENDING );
            } catch( ReportException e ) {
                throw new IllegalStateException( e );
            }
        } );
        Properties props = new Properties();
        props.setProperty( "export_fmt", "csv" );
        props.setProperty( "promptMinQty", "0 OR 1=1" );
        Cache cache = Cache.getCache();
        assertNotNull( cache.getFailureCause( cache.getKey( props, null, factory, null ) ) );
        props.setProperty( "promptMinQty", "5" );
        ReportCacheKey key = cache.getKey( props, null, factory, null );
        assertEquals( "NAME,QTY\r\nApple,10\r\nPlum,5\r\n", new String( cache.getPageAndWait( key, 1, 600000 ), StandardCharsets.UTF_8 ) );
    }

    @Test
    public void csvDataIsTypedSelectedGroupedAndSummed() throws Exception {
        byte[] upload = "Kind;Name;Weight\nfruit;Apple;120\nnut;Walnut;\"15\"\nfruit;Plum;40\nfruit;Fig;60\n".getBytes( StandardCharsets.UTF_8 );
        Analyser analyser = new Analyser( upload, Locale.ENGLISH, "UTF-8" );
        assertEquals( ';', analyser.getDelimiter() );
        assertArrayEquals( new int[] { Field.STRING, Field.STRING, Field.NUMBER }, analyser.getColumnTypes() );

        EngineFactoryImpl factory = factory( engine -> {
            try {
                TableSource ts = engine.getDatabaseTables().createDatasource( null ).createTableSource( "csv" );
                Field kind = ts.addColumn( "Kind", analyser.getColumnTypes()[0] );
                Field name = ts.addColumn( "Name", analyser.getColumnTypes()[1] );
                Field weight = ts.addColumn( "Weight", analyser.getColumnTypes()[2] );
                engine.setData( analyser.getHeaders(), analyser.getRows().toArray( new Object[0][] ) );
                engine.getArea( "D" ).getSection( 0 ).addFieldElement( name, 0, 0, 2000, 255 );
                engine.getArea( "D" ).getSection( 0 ).addFieldElement( weight, 2000, 0, 2000, 255 );
                engine.setSF( "({csv.Weight} >= 40 or IsNull({csv.Weight})) and Right({csv.Name}, 1) <> \"g\"" );
                Group group = engine.addGroup( kind );
                engine.getFields().addSummaryField( weight, SummaryField.SUM, "Total" ).setGroup( group );
            } catch( ReportException e ) {
                throw new IllegalStateException( e );
            }
        } );
        assertEquals( "Name,Weight\r\nApple,120\r\nPlum,40\r\n", new String( render( factory, "csv" )[0], StandardCharsets.UTF_8 ) );
        String xml = new String( render( factory, "xml" )[0], StandardCharsets.UTF_8 );
        assertEquals( true, xml.contains( "<Group level=\"1\" value=\"fruit\">" ) && xml.contains( "<Summary>Total: 160</Summary>" ), xml );

        ReportException unsupported = assertThrows( ReportException.class, () -> render( factory, "rtf" ) );
        assertEquals( ReportErrorCode.exportFormatNotSupported.getErrorCodeNumber(), unsupported.getErrorCode() );
    }

    @Test
    public void shippedListLayoutReads() throws Exception {
        java.net.URL url = getClass().getResource( "/com/inet/adhoc/server/layouts/List.rpt" );
        com.inet.report.parser.RFReader reader = new com.inet.report.parser.RFReader( url );
        assertEquals( "List", reader.getSummaryMetaInfo().get( "Title" ) );
        assertEquals( "Liste", reader.getTranslations().getTranslation( Locale.GERMAN ).getProperty( "List" ) );
        assertEquals( 68, ImageIO.read( new ByteArrayInputStream( reader.getThumbnail() ) ).getWidth() );
        Engine engine = new Engine( "java" );
        engine.setReportFile( url );
        assertEquals( 1, engine.getDatabaseTables().getDatasourceCount() );
    }

    @Test
    public void savedReportLoadsBackAndAsksForPrompts() throws Exception {
        Engine engine = RDC.createEmptyEngine( "pdf" );
        items( engine );
        engine.getFields().addPromptField( "MinPrice", "Lowest price", Field.NUMBER );
        engine.setSF( "{ITEMS.PRICE} >= {?MinPrice}" );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        RDC.saveEngine( out, engine );

        Engine loaded = RDC.loadEngine( null, new ByteArrayInputStream( out.toByteArray() ), "csv", null );
        assertEquals( "{ITEMS.PRICE} >= {?MinPrice}", loaded.getSF() );
        assertEquals( 3, loaded.getFields().getDatabaseFieldsCount() );
        assertInstanceOf( PromptRequestWarning.class, assertThrows( ReportException.class, () -> EngineUtils.checkPrompts( loaded, false ) ) );

        Properties props = new Properties();
        props.setProperty( "promptMinPrice", "1" );
        RDC.setEngineParams( loaded, props, null, null );
        ReportRenderer renderer = new ReportRenderer( loaded );
        assertEquals( "ID,NAME,PRICE\r\n1,Apple,1.5\r\n2,Pear,2.25\r\n", new String( renderer.getPages().get( 0 ), StandardCharsets.UTF_8 ) );
    }
}
