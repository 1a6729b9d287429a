/*
 * Drives the data source module by finding its Echo2 components in the component tree and acting
 * on them as a user would. The outcome is checked by reading the configuration straight through
 * DataSourceConfigurationManager. Before each test the embedded module is opened over the host and
 * its application made active. Tests that save a data source first open the module again so its
 * table shows the new entry. Buttons are told apart by their text and, for buttons that occur once
 * per scope, by the scope number at the end of their render id. Only the licence test uses plain
 * HTTP.
 */
package com.inet.remote.gui.modules.datasource;

import static com.inet.host.TestHost.request;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.inet.host.TestHost;
import com.inet.maintenance.server.MaintenanceServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.MainRemoteApplication;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

import echopointng.table.SortableTable;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Command;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.SelectField;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.filetransfer.Download;
import nextapp.echo2.app.filetransfer.UploadSelect;
import nextapp.echo2.extras.app.TabPane;

/**
 * The data source module's jobs, driven through its Echo2 components in an application as the
 * Echo servlet creates it; the embedded module and the licence check of the tile over HTTP.
 */
public class DataSourceJobsTest {

    /**
     * The application of the module that is open now, replaced on each call of openModule.
     */
    private MainRemoteApplication app;

    /**
     * Opens /datasource.embedded as admin, as the browser does, and takes the Echo application
     * that the servlet created for it.
     */
    @BeforeEach
    void openModule() throws Exception {
        // The callback stores the application that the servlet built for this request.
        TestHost.inEcho( "/datasource.embedded", application -> app = (MainRemoteApplication)application );
        // Echo2 resolves the active application per thread, so the components changed from the
        // test thread need it set here.
        ApplicationInstance.setActive( app );
    }

    /**
     * Walks the tree depth-first from root and adds each component of the type that passes the
     * filter before visiting its children. The caller passes in the list to fill and gets the same
     * list back.
     */
    private static <T extends Component> List<T> all( Component root, Class<T> type, Predicate<T> filter, List<T> found ) {
        if( type.isInstance( root ) && filter.test( type.cast( root ) ) ) {
            found.add( type.cast( root ) );
        }
        for( Component child : root.getComponents() ) {
            all( child, type, filter, found );
        }
        return found;
    }

    /** @return the last (newest) component of the type that passes the filter */
    private <T extends Component> T find( Class<T> type, Predicate<T> filter ) {
        // The walk adds parents before children and children in order, so the last hit is the one
        // that comes latest in the tree. The assertion fails the test when nothing matches.
        List<T> found = all( app.getDefaultWindow(), type, filter, new ArrayList<>() );
        assertFalse( found.isEmpty(), "no " + type.getSimpleName() );
        return found.get( found.size() - 1 );
    }

    /**
     * Only enabled buttons count, so a disabled button with the same text is passed over.
     */
    private void click( String text ) {
        find( Button.class, b -> text.equals( b.getText() ) && b.isEnabled() ).doAction();
    }

    /**
     * For buttons that occur once per scope, the scope number at the end of the render id picks
     * one. Buttons without a render id are skipped.
     */
    private void click( String text, int scope ) {
        find( Button.class, b -> text.equals( b.getText() ) && b.getRenderId() != null && b.getRenderId().endsWith( String.valueOf( scope ) ) ).doAction();
    }

    /**
     * Joins the text of every label, one per line, so messages shown in dialogs can be checked
     * with contains.
     */
    private String texts() {
        StringBuilder text = new StringBuilder();
        all( app.getDefaultWindow(), Label.class, l -> true, new ArrayList<>() ).forEach( l -> text.append( l.getText() ).append( '\n' ) );
        return text.toString();
    }

    /** Selects the row of the name in the table of the active tab. */
    private void select( String name ) {
        // Both the table and its grandparent must be visible, which keeps out the tables of
        // inactive tabs.
        SortableTable table = find( SortableTable.class, t -> t.isVisible() && t.getParent().getParent().isVisible() );
        for( int row = 0; row < table.getModel().getRowCount(); row++ ) {
            // Echo2 table models take the column first, so this reads column 0, the name, of each
            // row. Every matching row is selected.
            if( name.equals( table.getModel().getValueAt( 0, row ) ) ) {
                table.getSelectionModel().setSelectedIndex( row, true );
            }
        }
    }

    /**
     * Stores an H2 data source with user sa in the given scope directly, without the UI.
     */
    private static void save( String name, String url, int scope ) {
        DataSourceConfiguration config = new DataSourceConfiguration( name, "org.h2.Driver" );
        config.setUrl( url );
        config.addProperty( "user", "sa" );
        DataSourceConfigurationManager.saveDataSourceConfiguration( config, scope );
    }

    /**
     * Builds an H2 URL for a database file under the db folder of the host.data directory, so each
     * name gets its own file.
     */
    private static String h2( String name ) {
        return "jdbc:h2:" + Path.of( System.getProperty( "host.data" ), "db", name ).toAbsolutePath();
    }

    @Test
    void tileBehindLicence() throws Exception {
        HttpClient client = TestHost.newClient();
        TestHost.login( client, "admin", "adminadmin" );
        assertTrue( send( client, request( "/datasource/" ) ).body().contains( "No licence key is installed." ) );
    }

    @Test
    void createWithDriverAndTestConnection() {
        // The name field of the add dialog holds the text datasourceName, which is how it is found
        // on the next line.
        click( "Add", 1 );
        find( TextField.class, f -> "datasourceName".equals( f.getText() ) ).setText( "created" );
        click( "OK" );
        // After the name dialog, the driver table is the last sortable table in the tree. Column 1
        // holds the driver class.
        SortableTable drivers = find( SortableTable.class, t -> true );
        for( int row = 0; row < drivers.getModel().getRowCount(); row++ ) {
            if( "org.h2.Driver".equals( drivers.getModel().getValueAt( 1, row ) ) ) {
                drivers.getSelectionModel().setSelectedIndex( row, true );
            }
        }
        click( "OK" );
        find( TextField.class, f -> "url".equals( f.getRenderId() ) ).setText( h2( "created" ) );
        find( TextField.class, f -> "user".equals( f.getRenderId() ) ).setText( "sa" );
        click( "Test Connection" );
        assertTrue( texts().contains( "The connection works." ) );
        click( "OK" );
        // Port 1 on the loopback address, which the test expects to refuse the connection. The OK
        // after each connection test closes the message.
        find( TextField.class, f -> "url".equals( f.getRenderId() ) ).setText( "jdbc:h2:tcp://127.0.0.1:1/none" );
        click( "Test Connection" );
        assertTrue( texts().contains( "Connection refused" ), texts() );
        click( "OK" );
        find( TextField.class, f -> "url".equals( f.getRenderId() ) ).setText( h2( "created" ) );
        click( "OK" );
        // The final OK saves into scope 1 with the working URL put back.
        assertEquals( h2( "created" ), DataSourceConfigurationManager.getDataSourceConfiguration( "created", 1 ).getUrl() );
        assertTrue( texts().contains( "Data sources are kept per scope." ) );
    }

    @Test
    void editDataSource() throws Exception {
        save( "toedit", h2( "toedit" ), 1 );
        // Opened again so the module's table includes the entry saved above.
        openModule();
        select( "toedit" );
        click( "Edit", 1 );
        find( TextField.class, f -> "url".equals( f.getRenderId() ) ).setText( h2( "edited" ) );
        click( "OK" );
        assertEquals( h2( "edited" ), DataSourceConfigurationManager.getDataSourceConfiguration( "toedit", 1 ).getUrl() );
    }

    @Test
    void duplicateIntoUserScope() throws Exception {
        save( "original", h2( "original" ), 1 );
        openModule();
        select( "original" );
        click( "Duplicate", 1 );
        // closed with the window's close control: no copy
        find( WindowPane.class, w -> true ).userClose();
        assertFalse( DataSourceConfigurationManager.exists( "Copy of original", 1 ) );
        click( "Duplicate", 1 );
        // Index 1 of the scope list; the assertion below expects this choice to save the copy in
        // scope 2.
        find( SelectField.class, f -> "cmbScope".equals( f.getRenderId() ) ).setSelectedIndex( 1 );
        click( "OK" );
        assertEquals( h2( "original" ), DataSourceConfigurationManager.getDataSourceConfiguration( "Copy of original", 2 ).getUrl() );
        // After the copy, the module has switched to its second tab.
        assertEquals( 1, find( TabPane.class, t -> true ).getActiveTabIndex() );
    }

    @Test
    void deleteDataSource() throws Exception {
        save( "todelete", h2( "todelete" ), 1 );
        openModule();
        select( "todelete" );
        click( "Remove", 1 );
        click( "Yes" );
        assertFalse( DataSourceConfigurationManager.exists( "todelete", 1 ) );
    }

    @Test
    void exportDeleteImportWithConflict() throws Exception {
        save( "exported", h2( "exported" ), 1 );
        openModule();
        select( "exported" );
        click( "Export", 1 );
        Download download = null;
        // The export is queued as a Download command on the server update manager; the loop keeps
        // the last one found.
        for( Command command : app.getUpdateManager().getServerUpdateManager().getCommands() ) {
            download = command instanceof Download ? (Download)command : download;
        }
        assertNotNull( download );
        assertEquals( "exported.xml", download.getProvider().getFileName() );
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        // The provider writes the XML into memory, and the source is then removed, so the first
        // import restores it.
        download.getProvider().writeFile( xml );
        DataSourceConfigurationManager.removeDatasourceConfiguration( "exported", 1 );

        click( "Import", 1 );
        find( UploadSelect.class, u -> true ).upload( "exported.xml", "text/xml", xml.toByteArray() );
        assertEquals( h2( "exported" ), DataSourceConfigurationManager.getDataSourceConfiguration( "exported", 1 ).getUrl() );
        // The second import of the same file meets the existing name, and Rename stores it as
        // exported 2.
        click( "Import", 1 );
        find( UploadSelect.class, u -> true ).upload( "exported.xml", "text/xml", xml.toByteArray() );
        assertTrue( texts().contains( "A data source named exported exists already." ) );
        click( "Rename" );
        assertTrue( DataSourceConfigurationManager.exists( "exported 2", 1 ) );
    }

    @Test
    void takenNameAndUploadOfOtherTypeAreRefused() throws Exception {
        save( "taken", h2( "taken" ), 1 );
        openModule();
        click( "Add", 1 );
        // Matched here by prefix, not by equal text as in the create test.
        find( TextField.class, f -> f.getText() != null && f.getText().startsWith( "datasourceName" ) ).setText( "taken" );
        click( "OK" );
        assertTrue( texts().contains( "A data source of this name exists already" ) );
        click( "Import", 1 );
        // A text file holding an empty datasources element is accepted as an upload but refused as
        // holding nothing to import.
        find( UploadSelect.class, u -> true ).upload( "taken.txt", "text/plain", "<datasources/>".getBytes() );
        assertTrue( texts().contains( "The file holds no data sources that can be imported." ) );
    }

    @Test
    void backupAndRestoreThroughMaintenance() throws Exception {
        save( "backedup", h2( "backedup" ), 1 );
        save( "userbackedup", h2( "userbackedup" ), 2 );
        Path folder = Files.createTempDirectory( "backup" );
        MaintenanceServerPlugin.backup( ServerPluginManager.getInstance(), folder );
        // "backedup" is also part of "userbackedup", so this check passes if either name is in
        // system.xml.
        assertTrue( Files.readString( folder.resolve( "report.datasources/system.xml" ) ).contains( "backedup" ) );
        DataSourceConfigurationManager.removeDatasourceConfiguration( "backedup", 1 );
        DataSourceConfigurationManager.removeDatasourceConfiguration( "userbackedup", 2 );
        // Both scopes' entries were removed, so the restore must bring each back in its own scope.
        MaintenanceServerPlugin.restore( ServerPluginManager.getInstance(), folder );
        assertTrue( DataSourceConfigurationManager.exists( "backedup", 1 ) );
        assertTrue( DataSourceConfigurationManager.exists( "userbackedup", 2 ) );
    }
}
