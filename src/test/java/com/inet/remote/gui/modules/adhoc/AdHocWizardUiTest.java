package com.inet.remote.gui.modules.adhoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.io.RequestFactory;
import com.inet.adhoc.server.AHRequestHandlerFactory;
import com.inet.adhoc.viewer.AdHocRenderData;
import com.inet.adhoc.viewer.AdHocRenderDataCommunicatorImpl;
import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.host.TestHost;
import com.inet.remote.gui.echo2.DoubleClickButton;
import com.inet.remote.gui.echo2.DoubleClickDragSource;
import com.inet.remote.gui.echo2.DoubleClickTable;
import com.inet.remote.gui.modules.adhoc.components.PasswordDialog;
import com.inet.remote.gui.modules.adhoc.page.vlinking.LinkTableWindow;
import com.inet.remote.gui.modules.adhoc.page.vlinking.PayloadDragSource;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.report.DatabaseField;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.RDC;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webrender.Connection;
import nextapp.echo2.webrender.Service;
import nextapp.echo2.webrender.WebRenderServlet;

/**
 * The AdHoc wizard's Echo2 screens as a user drives them: the module at /adhoc.embedded builds
 * AdHocViewerPane and AdhocPanel, and the test fires the components' own inputs (double clicks,
 * table rows, text fields, page buttons) over an H2 data source.
 */
public class AdHocWizardUiTest {

    @BeforeAll
    static void setUp() throws Exception {
        TestHost.get();
        try( java.sql.Connection con = DriverManager.getConnection( "jdbc:h2:mem:adhocui;DB_CLOSE_DELAY=-1" ); Statement st = con.createStatement() ) {
            st.execute( "CREATE TABLE CUSTOMERS(ID INT PRIMARY KEY, NAME VARCHAR(20), CITY VARCHAR(20))" );
            st.execute( "CREATE TABLE ORDERS(ID INT PRIMARY KEY, CUSTOMER INT, AMOUNT INT)" );
            st.execute( "INSERT INTO CUSTOMERS VALUES (1, 'Anna', 'Berlin'), (2, 'Bert', 'Berlin'), (3, 'Carl', 'Paris')" );
            st.execute( "INSERT INTO ORDERS VALUES (10, 1, 5), (11, 2, 20), (12, 3, 30)" );
        }
        DataSourceConfiguration dsc = DataSourceConfigurationManager.createDataSourceConfiguration( "AdHocUiShop", 1 );
        dsc.setDriverClassname( "org.h2.Driver" );
        dsc.setUrl( "jdbc:h2:mem:adhocui;DB_CLOSE_DELAY=-1" );
        DataSourceConfigurationManager.saveDataSourceConfiguration( dsc, 1 );
        // a database whose password the data source configuration does not keep
        DriverManager.getConnection( "jdbc:h2:mem:adhocuisecret;DB_CLOSE_DELAY=-1", "boss", "secret" ).close();
        DataSourceConfiguration secret = DataSourceConfigurationManager.createDataSourceConfiguration( "AdHocUiSecret", 1 );
        secret.setDriverClassname( "org.h2.Driver" );
        secret.setUrl( "jdbc:h2:mem:adhocuisecret;DB_CLOSE_DELAY=-1" );
        secret.setUser( "boss" );
        DataSourceConfigurationManager.saveDataSourceConfiguration( secret, 1 );

        // a layout with one placeholder column, as the administrator puts it into the layout folder
        Path layouts = Files.createTempDirectory( "adhoc-ui-layouts" );
        Engine layout = RDC.createEmptyEngine( "java" );
        DatabaseField placeholder = layout.getDatabaseTables().createDatasource( null ).createTableSource( "layout" ).addColumn( "column", Field.STRING );
        layout.getArea( "D" ).getSection( 0 ).addFieldElement( placeholder, 0, 0, 9000, 300 );
        try( OutputStream out = new FileOutputStream( layouts.resolve( "Shop.rpt" ).toFile() ) ) {
            RDC.saveEngine( out, layout );
        }
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        config.put( ConfigKey.ADHOC_DATALOCATION_TYPE.getKey(), "1" );
        config.put( ConfigKey.ADHOC_DATALOCATION_DIRECTORY.getKey(), layouts.toString() );
        AHRequestHandlerFactory.getInstance( false, true );
    }

    /**
     * Opens /adhoc.embedded in a logged-in client as a browser does (the page, then the first
     * synchronization, which builds the wizard), and runs the steps inside a later request of that
     * client with its application active, as the container runs an Echo2 service.
     */
    private static void inWizard( Consumer<AdhocPanel> steps ) throws Exception {
        HttpClient client = TestHost.newClient();
        TestHost.login( client, "admin", "adminadmin" );
        TestHost.send( client, TestHost.request( "/adhoc.embedded" ) );
        TestHost.send( client, TestHost.request( "/adhoc.embedded?serviceId=Echo.Synchronize" ).header( "Content-Type", "text/xml" ).POST( HttpRequest.BodyPublishers.ofString(
                "<client-message xmlns=\"http://www.nextapp.com/products/echo2/climsg\" type=\"initialize\"><message-part processor=\"EchoClientAnalyzer\"/></client-message>" ) ) );
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Service service = new Service() {
            @Override
            public String getId() {
                return "AdHocWizardUiTest";
            }

            @Override
            public int getVersion() {
                return DO_NOT_CACHE;
            }

            @Override
            public void service( Connection conn ) {
                ApplicationInstance app = ((ContainerInstance)conn.getUserInstance()).getApplicationInstance();
                ApplicationInstance.setActive( app );
                try {
                    steps.accept( find( app.getDefaultWindow(), AdHocViewerPane.class ).get( 0 ).getViewer() );
                } catch( Throwable t ) {
                    failure.set( t );
                } finally {
                    ApplicationInstance.setActive( null );
                }
            }
        };
        WebRenderServlet.getServiceRegistry().add( service );
        try {
            TestHost.send( client, TestHost.request( "/adhoc.embedded?serviceId=AdHocWizardUiTest" ) );
        } finally {
            WebRenderServlet.getServiceRegistry().remove( service );
        }
        if( failure.get() != null ) {
            throw new AssertionError( failure.get() );
        }
    }

    /** The components of the type below the root, after the screen was validated as before a render. */
    private static <T> List<T> find( Component root, Class<T> type ) {
        ApplicationInstance.getActive().doValidation();
        List<T> found = new ArrayList<>();
        collect( root, type, found );
        return found;
    }

    private static <T> void collect( Component c, Class<T> type, List<T> found ) {
        if( type.isInstance( c ) ) {
            found.add( type.cast( c ) );
        }
        for( Component child : c.getComponents() ) {
            collect( child, type, found );
        }
    }

    /** Double clicks the drag source of a column list whose label shows the name. */
    private static void doubleClickField( AdhocPanel panel, String name ) {
        for( DoubleClickDragSource source : find( panel.getCurrentPage(), DoubleClickDragSource.class ) ) {
            if( name.equals( ((Label)source.getComponent( 0 )).getText() ) ) {
                source.processInput( DoubleClickButton.INPUT_DOUBLE_CLICK, null );
                return;
            }
        }
        throw new AssertionError( "no field " + name );
    }

    /** Clicks the row of a table that shows the value, as the table's client does. */
    private static void clickRow( Table table, String value ) {
        for( int row = 0; row < table.getModel().getRowCount(); row++ ) {
            for( int col = 0; col < table.getModel().getColumnCount(); col++ ) {
                if( value.equals( String.valueOf( table.getModel().getValueAt( col, row ) ) ) ) {
                    table.getSelectionModel().setSelectedIndex( row, true );
                    table.processInput( Table.INPUT_ACTION, null );
                    return;
                }
            }
        }
        throw new AssertionError( "no row " + value );
    }

    /** The layout and the data source, double clicked as a new user chooses them. */
    private static void chooseDatasource( AdhocPanel panel, String datasource ) {
        assertEquals( PageType.Report, panel.getCurrentPage().getPageType() );
        for( DoubleClickButton layout : find( panel, DoubleClickButton.class ) ) {
            if( "btnShop".equals( layout.getRenderId() ) ) {
                layout.processInput( DoubleClickButton.INPUT_DOUBLE_CLICK, null );
            }
        }
        assertEquals( PageType.Datasource, panel.getCurrentPage().getPageType() );
        DoubleClickTable sources = find( panel.getCurrentPage(), DoubleClickTable.class ).get( 0 );
        clickRow( sources, datasource );
        sources.processInput( DoubleClickButton.INPUT_DOUBLE_CLICK, null );
    }

    /** The layout, the data source and the two linked tables. */
    private static void toColumns( AdhocPanel panel ) {
        chooseDatasource( panel, "AdHocUiShop" );
        assertEquals( PageType.VisualLinking, panel.getCurrentPage().getPageType() );

        for( String table : new String[] { "CUSTOMERS", "ORDERS" } ) {
            PayloadDragSource cell = null;
            // the tree shows the tables once their folders are open
            for( int i = 0; i < 4 && cell == null; i++ ) {
                for( PayloadDragSource source : find( panel.getCurrentPage(), PayloadDragSource.class ) ) {
                    if( table.equals( ((TableSourceVO)source.getPayload()).getAlias() ) ) {
                        cell = source;
                    }
                }
                for( Button toggle : find( panel.getCurrentPage(), Button.class ) ) {
                    if( cell == null && "+".equals( toggle.getText() ) ) {
                        toggle.doAction();
                    }
                }
            }
            cell.processInput( DoubleClickButton.INPUT_DOUBLE_CLICK, null );
        }
        List<LinkTableWindow> windows = find( panel.getCurrentPage(), LinkTableWindow.class );
        assertEquals( 2, windows.size() );
        for( LinkTableWindow window : windows ) {
            clickRow( find( window, Table.class ).get( 0 ), "ORDERS".equals( window.getTableSource().getAlias() ) ? "CUSTOMER" : "ID" );
        }
        panel.actionPerformed( new ActionEvent( panel, PageType.Column.name() ) );
        assertEquals( PageType.Column, panel.getCurrentPage().getPageType() );
    }

    @Test
    void wizardOpensOnTheLayoutsOfTheLayoutFolder() throws Exception {
        inWizard( panel -> {
            assertEquals( PageType.Report, panel.getCurrentPage().getPageType() );
            assertTrue( find( panel, DoubleClickButton.class ).stream().anyMatch( b -> "btnShop".equals( b.getRenderId() ) ) );
        } );
    }

    @Test
    void columnsFilterGroupSumAndTitleReachThePreview() throws Exception {
        inWizard( panel -> {
            toColumns( panel );
            for( String field : new String[] { "NAME", "CITY", "AMOUNT" } ) {
                doubleClickField( panel, field );
            }
            panel.actionPerformed( new ActionEvent( panel, PageType.Filter.name() ) );
            doubleClickField( panel, "CITY" );
            find( panel.getCurrentPage(), TextField.class ).get( 0 ).setText( "Berlin" );
            panel.actionPerformed( new ActionEvent( panel, PageType.Groups.name() ) );
            doubleClickField( panel, "CITY" );
            panel.actionPerformed( new ActionEvent( panel, PageType.Summary.name() ) );
            doubleClickField( panel, "AMOUNT" );
            panel.actionPerformed( new ActionEvent( panel, PageType.Document.name() ) );
            find( panel.getCurrentPage(), TextField.class ).get( 0 ).setText( "Berlin customers" );
            panel.actionPerformed( new ActionEvent( panel, "ACTION_FINISH" ) );

            AdHocRenderData preview = new AdHocRenderData( new AdHocRenderDataCommunicatorImpl( panel.getConfig().getReqHandler(), new RequestFactory() ) );
            Properties xml = new Properties();
            xml.setProperty( "export_fmt", "xml" );
            preview.getExportChunkCount( xml );
            String rows = new String( preview.getPageData( 1 ), StandardCharsets.UTF_8 );
            assertTrue( rows.contains( "Berlin customers" ), rows );
            assertTrue( rows.contains( "Anna" ) && rows.contains( "Bert" ), rows );
            assertFalse( rows.contains( "Carl" ), rows );
        } );
    }

    @Test
    void aDataSourceWithoutItsPasswordAsksForIt() throws Exception {
        inWizard( panel -> {
            chooseDatasource( panel, "AdHocUiSecret" );
            List<PasswordDialog> dialogs = find( ApplicationInstance.getActive().getDefaultWindow(), PasswordDialog.class );
            assertEquals( 1, dialogs.size() );
            assertEquals( PageType.Datasource, panel.getCurrentPage().getPageType() );
        } );
    }
}
