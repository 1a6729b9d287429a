/*
 * Drives the AdHoc request handler end to end against the shop that AdHocShop sets up: a session
 * created as the example administrator, Init, then Next requests page by page with the user's
 * choices, then the preview through AdHocRenderData, the .rpt and state downloads, stored
 * settings, a CSV upload, refused requests, the remote XML entry over HTTP, and the configuration
 * and location checks. setUp must run first, since the data sources, the layout folder and the
 * factory come from it. Each test opens its own session, and page requests only work after Init.
 */
package com.inet.adhoc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.imageio.ImageIO;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.model.AHCommand;
import com.inet.adhoc.base.model.CSVPropsVO;
import com.inet.adhoc.base.model.ColumnDescription;
import com.inet.adhoc.base.model.ColumnVO;
import com.inet.adhoc.base.model.DatabaseVO;
import com.inet.adhoc.base.model.DatasourceVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.FormattedFieldVO;
import com.inet.adhoc.base.model.GroupVO;
import com.inet.adhoc.base.model.JoinListVO;
import com.inet.adhoc.base.model.JoinVO;
import com.inet.adhoc.base.model.NumberVO;
import com.inet.adhoc.base.model.ReportInfoVO;
import com.inet.adhoc.base.model.ReportTypeVO;
import com.inet.adhoc.base.model.ReportTypesMapVO;
import com.inet.adhoc.base.model.SumVO;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.model.filter.Expr;
import com.inet.adhoc.base.model.filter.ExprValue;
import com.inet.adhoc.base.model.filter.FilterVO;
import com.inet.adhoc.base.model.filter.Op;
import com.inet.adhoc.base.page.AHConstants;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableByteArray;
import com.inet.adhoc.base.xml.XMLSerializableString;
import com.inet.adhoc.io.IRequestHandler;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.MissingInitException;
import com.inet.adhoc.io.Request;
import com.inet.adhoc.io.RequestFactory;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.viewer.AdHocRenderData;
import com.inet.adhoc.viewer.AdHocRenderDataCommunicatorImpl;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.host.HostServer;
import com.inet.host.TestHost;
import com.inet.http.servlet.RequestContextForTests;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.RDC;

/**
 * The AdHoc wizard as the UI drives it: the request handler of AHRequestHandlerFactory over an H2
 * data source, from Init to the preview, the downloads, the saved settings and a CSV upload.
 */
public class AdHocWizardTest {

    /**
     * A single factory builds the init, page and table detail requests for all tests.
     */
    private static final RequestFactory REQUESTS = new RequestFactory();

    /**
     * Set once in setUp and shared by every test and session.
     */
    private static AHRequestHandlerFactory factory;

    @BeforeAll
    static void setUp() throws Exception {
        // Builds the database, the data sources, the layout folder and the settings on the first
        // call, before the factory is taken.
        AdHocShop.get();
        factory = AHRequestHandlerFactory.getInstance( false, true );
    }

    /**
     * @return a new wizard session of the example administrator, as the UI creates it inside a request
     */
    private static IRequestHandler newSession() throws Exception {
        // Creates the handler inside a request context of that user, as it happens inside a UI
        // request.
        return RequestContextForTests.callAs( "admin", "adminadmin", () -> factory.createRequestHandler( Locale.ENGLISH ) );
    }

    /**
     * The properties come as key and value pairs: even positions are keys, each followed by its
     * value, which is wrapped as an XMLSerializableString. For example ("KEY_STORE_NAME", "Orders
     * by city") gives one entry; an odd count throws ArrayIndexOutOfBoundsException at the last
     * key.
     */
    private static IResponse send( IRequestHandler handler, AHCommand command, Page page, String... properties ) throws ResponseException {
        HashMap<String, XMLSerializable> props = new HashMap<>();
        for( int i = 0; i < properties.length; i += 2 ) {
            props.put( properties[i], new XMLSerializableString( properties[i + 1] ) );
        }
        return handler.handleRequest( new Request( command, page, props ), false );
    }

    private static IResponse next( IRequestHandler handler, PageType from, VO choices ) throws ResponseException {
        // Asks for the page after the given one and sends that page's choices with the request;
        // the response's current page is the next page.
        return handler.handleRequest( REQUESTS.createPageRequest( from, PageType.Next, choices, false ), false );
    }

    /**
     * Searches every layout group of the Init response by name and returns the id of the first
     * match; with no match it throws AssertionError, which the settings test relies on to show
     * that a removed layout is gone.
     */
    private static int layoutId( IResponse init, String name ) {
        for( List<ReportTypeVO> layouts : ((ReportTypesMapVO)init.getCurrentPage().getPageData()).getReportTypesMap().values() ) {
            for( ReportTypeVO layout : layouts ) {
                if( layout.getName().equals( name ) ) {
                    return layout.getId();
                }
            }
        }
        throw new AssertionError( "no layout " + name );
    }

    private static int darkPixels( BufferedImage image ) {
        int dark = 0;
        for( int x = 0; x < image.getWidth(); x++ ) {
            for( int y = 0; y < image.getHeight(); y++ ) {
                // getRGB returns packed ARGB, so & 0xFF keeps the blue channel, and a value below
                // 128 counts as dark. A blank white page gives 0, so the check of more than 100
                // dark pixels shows that something was drawn.
                dark += (image.getRGB( x, y ) & 0xFF) < 128 ? 1 : 0;
            }
        }
        return dark;
    }

    private static FieldVO field( List<FieldVO> fields, String name ) {
        // The first field with that name wins, and both tables have an ID column, so the order of
        // the list decides which ID the join uses; a missing name throws NoSuchElementException.
        return fields.stream().filter( f -> f.getName().equals( name ) ).findFirst().orElseThrow();
    }

    @Test
    void wizardFromInitToPreviewDownloadsAndSavedSettings() throws Exception {
        IRequestHandler handler = newSession();
        // Init comes first; its current page lists the layouts that layoutId searches.
        IResponse init = handler.handleRequest( REQUESTS.createInitRequest( Locale.ENGLISH ), false );
        int layout = layoutId( init, "Shop" );

        // Choosing a layout by its id leads to the Datasource page, and choosing the shop data
        // source leads to the linking page.
        IResponse page = next( handler, PageType.Report, new NumberVO( layout ) );
        assertEquals( PageType.Datasource, page.getCurrentPage().getPageType() );
        page = next( handler, PageType.Datasource, new DatasourceVO( "AdHocShop", "org.h2.Driver" ) );
        assertEquals( PageType.VisualLinking, page.getCurrentPage().getPageType() );

        // the linking page lists the tables; a dropped table gets its columns
        List<TableSourceVO> tables = ((DatabaseVO)page.getCurrentPage().getPageData()).getTableSourceList();
        JoinListVO links = new JoinListVO();
        for( String name : new String[] { "CUSTOMERS", "ORDERS" } ) {
            TableSourceVO table = tables.stream().filter( t -> t.getAlias().equals( name ) ).findFirst().orElseThrow();
            // Each table is asked for its details on its own, and the table from the detail
            // response is added to the links, not the one from the listing; its fields are what
            // field() searches.
            IResponse details = handler.handleRequest( REQUESTS.createTablesourceDetailRequest( table, tables ), false );
            links.addTableSource( ((JoinListVO)details.getCurrentPage().getUserChoices()).getTableSourceList().get( 0 ) );
        }
        List<FieldVO> fields = new ArrayList<>( links.getTableSourceList().get( 0 ).getFieldList() );
        fields.addAll( links.getTableSourceList().get( 1 ).getFieldList() );
        // Joins the customer ID with the CUSTOMER column of the orders; 1 and 0 are passed as they
        // stand.
        links.addJoin( new JoinVO( field( fields, "ID" ), field( fields, "CUSTOMER" ), 1, 0 ) );
        page = next( handler, PageType.VisualLinking, links );
        assertEquals( PageType.Column, page.getCurrentPage().getPageType() );

        FieldVO name = field( fields, "NAME" ), city = field( fields, "CITY" ), amount = field( fields, "AMOUNT" );
        ColumnVO columns = new ColumnVO();
        // The columns CITY, NAME and AMOUNT, in this order, give the header of the CSV export
        // checked below.
        for( FieldVO column : Arrays.asList( city, name, amount ) ) {
            columns.getColumns().add( new FormattedFieldVO( column, 0 ) );
        }
        page = next( handler, PageType.Column, columns );
        assertEquals( PageType.Filter, page.getCurrentPage().getPageType() );
        FilterVO filter = new FilterVO();
        ExprValue six = new ExprValue();
        six.setValue1( Integer.valueOf( 6 ) );
        // AMOUNT greater than 6 drops the order of 5 and keeps the orders of 20 and 30, which are
        // the rows the CSV export shows.
        filter.add( new Expr( amount, Op.OP_GREATER, six ) );
        page = next( handler, PageType.Filter, filter );
        assertEquals( PageType.Groups, page.getCurrentPage().getPageType() );
        GroupVO byCity = new GroupVO( city );
        // One group on the city field; the same GroupVO is then the group of the summary.
        page = next( handler, PageType.Groups, new VOList<>( new ArrayList<>( Arrays.asList( byCity ) ) ) );
        assertEquals( PageType.Summary, page.getCurrentPage().getPageType() );
        SumVO total = new SumVO( amount, Locale.ENGLISH, false );
        total.setOperation( SumVO.Operation.Sum );
        total.setName( "Total" );
        total.setGroup( byCity );
        // The summary is sent in a request whose target is the Summary page itself; the response
        // is not needed.
        handler.handleRequest( REQUESTS.createPageRequest( PageType.Summary, PageType.Summary, new VOList<>( new ArrayList<>( Arrays.asList( total ) ) ), true ), false );

        // the preview: the viewer client of the UI asks for the pages over the same protocol
        AdHocRenderData preview = new AdHocRenderData( new AdHocRenderDataCommunicatorImpl( handler, REQUESTS ) );
        Properties format = new Properties();
        format.setProperty( "export_fmt", "png" );
        preview.getExportChunkCount( format );
        // With the filter, the grouping and three small rows, the report has exactly one page.
        assertEquals( 1, preview.getPageCount() );
        BufferedImage png = ImageIO.read( new ByteArrayInputStream( preview.getPageData( 1 ) ) );
        assertTrue( darkPixels( png ) > 100 );
        format.setProperty( "export_fmt", "csv" );
        preview.getExportChunkCount( format );
        String rows = new String( preview.getPageData( 1 ), StandardCharsets.UTF_8 );
        // Carriage returns are removed so line ends compare the same everywhere. Only one Berlin
        // row is left, since the filter removed the other Berlin order.
        assertEquals( "CITY,NAME,AMOUNT\nBerlin,Bert,20\nParis,Carl,30\n", rows.replace( "\r", "" ) );
        format.setProperty( "export_fmt", "xml" );
        preview.getExportChunkCount( format );
        // The XML export carries the group sum named Total; for Berlin it is 20, the one order
        // left there.
        assertTrue( new String( preview.getPageData( 1 ), StandardCharsets.UTF_8 ).contains( "<Summary>Total: 20</Summary>" ) );

        // the report as .rpt
        IResponse rpt = send( handler, AHCommand.CreateEngine, null );
        // The engine comes as bytes under KEY_ENGINE_DATA; loading them and finding one group
        // shows the grouping made it into the .rpt.
        Engine engine = RDC.loadEngine( null, new ByteArrayInputStream( ((XMLSerializableByteArray)rpt.getProperties().get( "KEY_ENGINE_DATA" )).getValue() ), "java", null );
        assertEquals( 1, engine.getGroupCount() );

        // the wizard state: downloaded, then loaded into a new session
        ReportInfoVO state = (ReportInfoVO)send( handler, AHCommand.ReportInfo, null ).getCurrentPage().getUserChoices();
        IRequestHandler restored = newSession();
        restored.handleRequest( REQUESTS.createInitRequest( Locale.ENGLISH ), false );
        // A new session, after its own Init, loads the downloaded state; the state goes in as the
        // third argument of the Page.
        IResponse loaded = send( restored, AHCommand.LoadDump, new Page( PageType.ReportInfo, null, state ) );
        // A request from Report straight to Groups with the loaded choices reaches the groups
        // page. Its first group is compared by the field's full name, since the field objects
        // differ between sessions.
        IResponse groups = restored.handleRequest( REQUESTS.createPageRequest( PageType.Report, PageType.Groups, loaded.getCurrentPage().getUserChoices(), false ), false );
        assertEquals( city.getFullName(), ((GroupVO)((VOList<?>)groups.getCurrentPage().getUserChoices()).getVOList().get( 0 )).getField().getFullName() );

        // saved settings appear as a stored layout and can be removed
        send( handler, AHCommand.StoreSettings, null, "KEY_STORE_NAME", "Orders by city" );
        // The stored settings are listed among the layouts under the given name, and
        // LayoutType.getType tells from the id alone that it is a stored layout.
        int stored = layoutId( handler.handleRequest( REQUESTS.createInitRequest( Locale.ENGLISH ), false ), "Orders by city" );
        assertEquals( AHConstants.LayoutType.STORED, AHConstants.LayoutType.getType( stored ) );
        send( handler, AHCommand.RemoveSettings, new Page( PageType.Report, new NumberVO( stored ), null ) );
        IResponse after = handler.handleRequest( REQUESTS.createInitRequest( Locale.ENGLISH ), false );
        // After RemoveSettings a new Init no longer lists the name, so layoutId throws
        // AssertionError.
        assertThrows( AssertionError.class, () -> layoutId( after, "Orders by city" ) );
    }

    @Test
    void csvUploadGivesItsColumns() throws Exception {
        IRequestHandler handler = newSession();
        handler.handleRequest( REQUESTS.createInitRequest( Locale.ENGLISH ), false );
        CSVPropsVO csv = new CSVPropsVO();
        // A header and two data rows separated by ';', with the separator set to match.
        csv.setCsvData( "city;amount\nBerlin;5\nParis;30\n".getBytes( StandardCharsets.UTF_8 ) );
        csv.setSeparator( ';' );
        IResponse answer = send( handler, AHCommand.DataUpload, new Page( PageType.CSVData, csv, null ) );
        // The first upload answers with a request for confirmation in KEY_UPLOAD_LIMIT and already
        // lists the columns: the header name "city" and, for the second column, the type
        // Field.NUMBER found from the values 5 and 30.
        assertEquals( AHConstants.UploadStatus.PLEASE_CONFIRM.name(), ((XMLSerializableString)answer.getProperties().get( "KEY_UPLOAD_LIMIT" )).getValue() );
        List<ColumnDescription> columns = ((CSVPropsVO)answer.getCurrentPage().getUserChoices()).getColumns();
        assertEquals( "city", columns.get( 0 ).getName() );
        assertEquals( Field.NUMBER, columns.get( 1 ).getType() );
        // the confirmation carries no bytes: the cached upload is taken, and the answer lists the wizard's pages
        CSVPropsVO confirm = new CSVPropsVO();
        confirm.setSeparator( ';' );
        // The confirmation sends COMPLETE in KEY_UPLOAD_LIMIT.
        assertNotNull( send( handler, AHCommand.DataUpload, new Page( PageType.CSVData, confirm, null ), "KEY_UPLOAD_LIMIT",
                             AHConstants.UploadStatus.COMPLETE.name() ).getAvailablePageTypes() );
    }

    @Test
    void refusals() throws Exception {
        IRequestHandler handler = newSession();
        // A page request before Init fails, and the ResponseException carries MissingInitException
        // as its cause.
        ResponseException beforeInit = assertThrows( ResponseException.class, () -> next( handler, PageType.Report, null ) );
        assertTrue( beforeInit.getCause() instanceof MissingInitException );

        IResponse init = handler.handleRequest( REQUESTS.createInitRequest( Locale.ENGLISH ), false );
        next( handler, PageType.Report, new NumberVO( layoutId( init, "Shop" ) ) );
        // AdHocSecret has a user but no kept password, so choosing it fails with
        // errorPasswordRequired.
        ResponseException missingPassword = assertThrows( ResponseException.class, () -> next( handler, PageType.Datasource, new DatasourceVO( "AdHocSecret", "org.h2.Driver" ) ) );
        assertEquals( ErrorCodes.errorPasswordRequired.getErrorCode(), missingPassword.getErrorCode() );

        // a wrong password is refused, the right one opens the tables
        assertNotNull( send( handler, AHCommand.SetPassword, null, "KEY_PASSWORD", "Nwrong" ).getProperties().get( "KEY_PASSWORD_REQUIRED" ) );
        // The right password goes the same way; its response is not checked, since the next
        // request shows that it worked.
        send( handler, AHCommand.SetPassword, null, "KEY_PASSWORD", "Nsecret" );
        // The same data source now opens the linking page.
        assertEquals( PageType.VisualLinking, next( handler, PageType.Datasource, new DatasourceVO( "AdHocSecret", "org.h2.Driver" ) ).getCurrentPage().getPageType() );
    }

    /** @return a text property of a request to the remote entry */
    private static String property( String key, String value ) {
        // Builds the XML of one text property as the remote entry reads it; the value is inserted
        // as it stands, so it must hold no characters that XML would read as markup.
        return "<property key=\"" + key + "\"><v c=\"com.inet.adhoc.base.xml.XMLSerializableString\" t=\"value\"><XMLSerializableString>" + value
                        + "</XMLSerializableString></v></property>";
    }

    @Test
    void remoteCommandsThroughTheServlet() throws Exception {
        // a remote client's Init with its locale, then the page after the layout, through the entry that the adhoc plug-in serves; its factory is set once start-up has ended
        HttpClient client = TestHost.newClient();
        String init = "<request command=\"Init\">" + property( "KEY_CLIENT_LOCALE", "de" ) + "</request>";
        HttpResponse<String> answer = TestHost.send( client, TestHost.request( "/adhocserver/" ).POST( HttpRequest.BodyPublishers.ofString( init ) ) );
        // While the entry answers 503, asks again up to 50 times 100 ms apart, about five seconds
        // in all; after that the assertion fails and shows the body.
        for( int i = 0; i < 50 && answer.statusCode() == 503; i++ ) {
            Thread.sleep( 100 );
            answer = TestHost.send( client, TestHost.request( "/adhocserver/" ).POST( HttpRequest.BodyPublishers.ofString( init ) ) );
        }
        // The answers are checked as text: Init leads to the Report page, and GetPage after it,
        // with the layout choice written by hand, leads to the Datasource page.
        assertTrue( answer.body().contains( "<page available=\"true\" type=\"Report\">" ), answer.body() );
        String layout = "<page type=\"Report\"><userChoices><v c=\"com.inet.adhoc.base.model.NumberVO\" t=\"obj\"><v n=\"number\" t=\"i\">1</v></v></userChoices></page>";
        answer = TestHost.send( client, TestHost.request( "/adhocserver/" ).POST( HttpRequest.BodyPublishers.ofString(
            "<request command=\"GetPage\">" + layout + property( "KEY_REQUEST_PAGE_TYPE", "Next" ) + "</request>" ) ) );
        assertTrue( answer.body().contains( "<page available=\"true\" type=\"Datasource\">" ), answer.body() );

        // the other commands of remote clients
        IRequestHandler handler = newSession();
        handler.handleRequest( REQUESTS.createInitRequest( Locale.ENGLISH ), false );
        // The updated data sources come as a VOList under KEY_REQUEST_UPDATED_DATASOURCES and
        // include AdHocShop.
        VOList<?> datasources = (VOList<?>)send( handler, AHCommand.GetUpdatedDatasources, null ).getProperties().get( "KEY_REQUEST_UPDATED_DATASOURCES" );
        assertTrue( datasources.getVOList().stream().anyMatch( d -> ((DatasourceVO)d).getName().equals( "AdHocShop" ) ) );
        VOList<?> viaVL = (VOList<?>)send( handler, AHCommand.VLRequest, null, "VL_CMD", "getAllDatasourceVOs" ).getCurrentPage().getUserChoices();
        // The VLRequest command getAllDatasourceVOs gives a list of the same size; only the sizes
        // are compared.
        assertEquals( datasources.getSize(), viaVL.getSize() );
    }

    @Test
    void configurationAndLayoutLocations() throws Exception {
        // the adhoc plug-in of the host's plug-in list registered its structure provider
        ServerPluginManager spm = ServerPluginManager.getInstance();
        Properties settings = new Properties();
        settings.setProperty( "host.config.adhoc.upload.sizelimit", "5000000" );
        // applyConfig returns one entry for the value 5000000 and none for 2048, and after the
        // second call the stored upload size limit is 2048.
        assertEquals( 1, HostServer.applyConfig( spm, settings ).size() );
        settings.setProperty( "host.config.adhoc.upload.sizelimit", "2048" );
        assertTrue( HostServer.applyConfig( spm, settings ).isEmpty() );
        assertEquals( "2048", ConfigurationManager.getInstance().getCurrent().get( ConfigKey.ADHOC_UPLOAD_SIZELIMIT ) );

        AdhocPermissionChecker checker = new AdhocPermissionChecker();
        // Locations are checked against the root URL of the factory's layout storage.
        URL root = factory.getLayoutStorage().getRootURL();
        // Shop.rpt inside the root passes, a path that leads out of it with ../ is refused, and
        // execute permission is refused for an http URL.
        assertTrue( checker.checkReportLocation( new URL( root, "Shop.rpt" ) ) );
        assertTrue( !checker.checkReportLocation( new URL( root, "../elsewhere.rpt" ) ) );
        assertTrue( !checker.checkExecutePermission( new URL( "http://127.0.0.1/Shop.rpt" ) ) );
    }
}
