/*
 * Registers a search-suggestion extension and a select-options extension with the server plug-in
 * manager, both under the key "colors", and then calls the test page's HTTP methods against them
 * with one client. The page must name the suggestion method and the icon URL pattern. Each later
 * request passes the "colors" key so that the host answers from the anonymous classes here. Each
 * result is checked as an exact JSON string or a status code.
 */
package com.inet.remote.gui.modules.kytos;

import static com.inet.host.TestHost.request;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.inet.field.SelectOptionResult;
import com.inet.host.TestHost;
import com.inet.lib.ui.SelectOptionsRequest;
import com.inet.lib.ui.UISearchSuggestions;
import com.inet.lib.ui.UISelectOptions;
import com.inet.plugin.ServerPluginManager;

/**
 * The settings UI test page and its service methods, with the select options and search
 * suggestions that another plug-in registers.
 */
public class KytosTestPageTest {

    /**
     * Both extensions answer from this list only: a term or icon name counts as known only when it
     * is listed here.
     */
    private static final List<String> COLORS = List.of( "red", "green", "orange" );

    @Test
    void settingsUiTestPageCallsItsMethods() throws Exception {
        ServerPluginManager spm = ServerPluginManager.getInstance();
        spm.register( UISearchSuggestions.class, new UISearchSuggestions() {
            public String getExtensionName() { return "colors"; }
            // Null means no warning, and any unlisted term gets a message, so "blue" gives
            // "unknown color blue".
            public String getWarning( String term ) { return COLORS.contains( term ) ? null : "unknown color " + term; }
            public LoadSuggestionsResponse getSuggestions( String term, int page ) {
                // A substring filter kept in list order, with hasMore always false: for "re" it
                // keeps "red" and "green" and drops "orange", which has "ra" but no "re".
                return new LoadSuggestionsResponse( COLORS.stream().filter( c -> c.contains( term ) ).collect( Collectors.toList() ), false );
            }
        } );
        spm.register( UISelectOptions.class, new UISelectOptions() {
            public String getExtensionName() { return "colors"; }
            public SelectOptionResult getSelectValues( SelectOptionsRequest request ) { return new SelectOptionResult(); }
            // Every listed name maps to the same bundled image and every other name to null, which
            // pairs with the 404 expected for "blue" below.
            public URL getIcon( String name ) { return COLORS.contains( name ) ? getClass().getResource( "/com/inet/plugin/image/noimage.png" ) : null; }
        } );
        HttpClient client = TestHost.newClient();
        String page = send( client, request( "/kytos/" ) ).body();
        // The page body is passed as the failure message, so a failed check shows what was served.
        assertTrue( page.contains( "\"settingsui.search.loadsuggestions\"" ) && page.contains( "?method=settingsui.icon&selectoptions=" ), page );
        String suggestions = send( client, request( "/kytos/?method=settingsui.search.loadsuggestions" )
                        .POST( HttpRequest.BodyPublishers.ofString( "{\"suggestionsKey\":\"colors\",\"searchTerm\":\"re\"}" ) ) ).body();
        // An exact string match also fixes the field order and the list order that the filter
        // above produced.
        assertEquals( "{\"suggestions\":[\"red\",\"green\"],\"hasMore\":false}", suggestions );
        String warning = send( client, request( "/kytos/?method=settingsui.search.checkterm" )
                        .POST( HttpRequest.BodyPublishers.ofString( "{\"suggestionsKey\":\"colors\",\"searchTerm\":\"blue\"}" ) ) ).body();
        assertEquals( "{\"warning\":\"unknown color blue\"}", warning );
        // "red" is in COLORS and gets 200, while "blue" on the next line is not and gets 404.
        assertEquals( 200, send( client, request( "/kytos/?method=settingsui.icon&selectoptions=colors&name=red" ) ).statusCode() );
        assertEquals( 404, send( client, request( "/kytos/?method=settingsui.icon&selectoptions=colors&name=blue" ) ).statusCode() );
    }
}
