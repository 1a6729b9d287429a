/*
 * Calls the library's API for other plug-ins as such a plug-in would. A global banner is
 * registered and read back through the applicationready service call on the shared host. Product
 * download data is filtered by WebsiteDownloadHandler from a JSON file named in a system property.
 * A folder tree of widgets is exported to an in-memory zip and imported back. The servlet objects
 * involved are dynamic proxies that answer by method name only.
 */
package com.inet.remote.gui;

import static com.inet.host.TestHost.request;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.junit.jupiter.api.Test;

import com.inet.host.TestHost;
import com.inet.http.upload.AttachmentDescription;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.remote.gui.globalbanner.GlobalBanner;
import com.inet.remote.gui.globalbanner.GlobalBannerManager;
import com.inet.remote.gui.modules.importexport.ExportableWidget;
import com.inet.remote.gui.modules.importexport.GenericExportHandler;
import com.inet.remote.gui.modules.importexport.GenericImportHandler;
import com.inet.remote.gui.modules.website.WebsiteDownloadHandler;
import com.inet.remote.gui.modules.website.data.WebsiteDownloadRequestProductData;

/**
 * The library API for other plug-ins, called as such a plug-in calls it: global banners, the
 * product download data and the widget export and import.
 */
public class PluginApiTest {

    @Test
    void registeredBannerShowsInApplicationReady() throws Exception {
        // The banner is visible only in the app "/kytos", which is why the applicationready call
        // below passes modulepath=/kytos.
        GlobalBannerManager.getInstance().registerGlobalBanner( new GlobalBanner() {
            public String getExtensionName() { return "updatebanner"; }
            public String getText() { return "An update is ready."; }
            public BannerType getBannerType() { return BannerType.warning; }
            public boolean isAvailableForUser( GUID accountID ) { return true; }
            public boolean isVisibleInApp( String appIdentifier ) { return "/kytos".equals( appIdentifier ); }
            public BannerLink getLink() { return new BannerLink( "https://example.org/update", "Details" ); }
        } );
        try {
            String ready = send( TestHost.newClient(), request( "/kytos/?method=applicationready&modulepath=/kytos" ).POST( HttpRequest.BodyPublishers.noBody() ) ).body();
            // The answer lists the banner with its extension name as id, followed by type, text
            // and the link's href and text.
            assertEquals( "{\"banners\":[{\"id\":\"updatebanner\",\"type\":\"warning\",\"text\":\"An update is ready.\",\"linkHref\":\"https://example.org/update\",\"linkText\":\"Details\"}]}", ready );
        } finally {
            // Unregistered in finally, because the manager is a singleton and the host is shared
            // with other tests.
            GlobalBannerManager.getInstance().unregisterGlobalBanner( "updatebanner" );
        }
    }

    @Test
    void downloadDataComesThroughTheConnector() throws Exception {
        Path data = Files.createTempFile( "website", ".json" );
        // The top-level key apitest_server pairs the two names given to the handler below; one
        // download link is a normal build, the other a beta.
        Files.writeString( data, "{\"apitest_server\":{\"version\":\"24.4.1\",\"downloadLinks\":[{\"link\":\"https://example.org/24.4/setup.zip\"},"
                                 + "{\"link\":\"https://example.org/beta/24.4/setup.zip\"}]}}" );
        // Set before the handler is built, pointing it at the temporary data file.
        System.setProperty( "host.website.data", data.toString() );
        WebsiteDownloadHandler handler = new WebsiteDownloadHandler( "apitest", "server", true );
        assertEquals( "websitedownload_getdata_apitest_server", handler.getMethodName() );
        Json json = new Json();
        // With beta true and major version 24.4.1, only the beta link comes back, alongside the
        // version.
        String beta = json.toJson( handler.invoke( null, null, json.fromJson( "{\"majorVersion\":\"24.4.1\",\"beta\":true}", WebsiteDownloadRequestProductData.class ) ) );
        assertEquals( "{\"downloadLinks\":[{\"link\":\"https://example.org/beta/24.4/setup.zip\"}],\"version\":\"24.4.1\"}", beta );
        // A major version with no matching data gives an empty object.
        assertEquals( "{}", json.toJson( handler.invoke( null, null, json.fromJson( "{\"majorVersion\":\"23.10\"}", WebsiteDownloadRequestProductData.class ) ) ) );
    }

    @Test
    void exportedWidgetsImportBack() throws Exception {
        Folder root = new Folder( "Dashboard" );
        Folder sub = new Folder( "Sales" );
        // Folder serves as both folder and widget, giving the tree Dashboard with widget Chart and
        // subfolder Sales, which holds widget Table.
        root.widgets.add( new Folder( "Chart" ) );
        sub.widgets.add( new Folder( "Table" ) );
        root.folders.add( sub );
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        Widgets widgets = new Widgets();
        // The response proxy answers getOutputStream with a stream that copies each byte into the
        // in-memory zip buffer.
        widgets.writeFullZip( proxy( HttpServletResponse.class, Map.of( "getOutputStream", new ServletOutputStream() {
            public void write( int b ) { zip.write( b ); }
            public boolean isReady() { return true; }
            public void setWriteListener( WriteListener listener ) { }
        } ) ), "export", root, true );

        // The part replays the exported bytes as an upload of type application/zip.
        Part part = proxy( Part.class, Map.of( "getContentType", "application/zip", "getInputStream", new ByteArrayInputStream( zip.toByteArray() ) ) );
        List<String> failed = new ArrayList<>();
        AtomicInteger imported = new AtomicInteger();
        // The import targets importRoot, looked up by id through byId so it is the same object the
        // assertions read.
        widgets.iterateParts( proxy( HttpServletRequest.class, Map.of( "getPart", part ) ),
                              List.of( new Json().fromJson( "{\"name\":\"Dashboard.zip\"}", AttachmentDescription.class ) ), failed,
                              new ArrayList<>(), imported, false, false, widgets.byId.get( widgets.importRoot.getId() ) );
        assertEquals( List.of(), failed );
        // Two widgets are imported: Chart and Table.
        assertEquals( 2, imported.get() );
        // The import rebuilds the exported root's content under Imported: Chart directly, and
        // Sales as a subfolder holding Table.
        assertEquals( "[Chart, Sales: [Table]]", widgets.importRoot.toString() );
    }

    @SuppressWarnings( "unchecked" )
    private static <T> T proxy( Class<T> type, Map<String, Object> answers ) {
        return (T)Proxy.newProxyInstance( type.getClassLoader(), new Class<?>[] { type }, ( p, method, args ) -> answers.get( method.getName() ) );
    }

    /**
     * A folder or widget of another plug-in.
     */
    static class Folder implements ExportableWidget {

        private final GUID id = GUID.generateNew();

        private final String name;

        private final transient List<Folder> widgets = new ArrayList<>();

        private final transient List<Folder> folders = new ArrayList<>();

        Folder( String name ) {
            this.name = name;
        }

        public GUID getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            // Lists widget names first, then each subfolder as "name: " followed by its own
            // content, recursively, for example "[Chart, Sales: [Table]]".
            List<String> content = new ArrayList<>();
            widgets.forEach( w -> content.add( w.name ) );
            folders.forEach( f -> content.add( f.name + ": " + f ) );
            return content.toString();
        }
    }

    /**
     * The export and import of another plug-in's folders and widgets.
     */
    static class Widgets implements GenericExportHandler<Folder, Folder>, GenericImportHandler<Folder, Folder> {

        private final Folder importRoot = new Folder( "Imported" );

        /**
         * Seeded with the import root so getFolderById can resolve it before anything is imported.
         */
        private final Map<GUID, Folder> byId = new HashMap<>( Map.of( importRoot.getId(), importRoot ) );

        public List<Folder> getWidgetsFromFolder( Folder folder ) {
            return folder.widgets;
        }

        public List<Folder> getSubFoldersFromFolder( Folder folder ) {
            return folder.folders;
        }

        public GUID importFolder( boolean validateFirst, ZipFile zip, String name, Folder currentFolder, String path ) {
            // A subfolder of the current folder with the same name is reused, so importing twice
            // does not duplicate folders.
            for( Folder folder : currentFolder.folders ) {
                if( folder.name.equals( name ) ) {
                    return folder.getId();
                }
            }
            Folder folder = new Folder( name );
            currentFolder.folders.add( folder );
            // New folders are registered by id so later lookups through getFolderById find them.
            byId.put( folder.getId(), folder );
            return folder.getId();
        }

        public void importWidget( InputStream in, Folder currentFolder, List<String> importedFolders, boolean validateFirst, boolean forceOverwrite ) throws IOException {
            // Each widget entry is read whole as JSON into a new Folder and appended to the
            // current folder.
            currentFolder.widgets.add( new Json().fromJson( new String( in.readAllBytes(), StandardCharsets.UTF_8 ), Folder.class ) );
        }

        public Folder getFolderById( GUID id ) {
            return byId.get( id );
        }

        public List<String> listOfFilesForFolder() {
            return List.of();
        }
    }
}
