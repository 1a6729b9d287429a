/*
 * Requests a set of public pages and scripts and checks that each answers 200 with a telling piece
 * of its body, then checks that loading the offline page keeps a login. The second test sends a
 * service call with an unknown key. It checks that the error reaches the client in both forms: as
 * JSON by default, and as an HTML page when the request asks for HTML.
 */
package com.inet.remote.gui.modules;

import static com.inet.host.TestHost.request;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.inet.host.TestHost;

/**
 * The status pages, the PWA files and the default font from the start, and an error of a service
 * method on its way to the client.
 */
public class StatusPagesTest {

    private final HttpClient client = TestHost.newClient();

    @Test
    void statusPagesServeWithTheirServletsValues() throws Exception {
        // Each pair is a path and a fragment its body must contain.
        String[][] pages = { { "/vetomessage/", "id=\"veto-message\"" }, { "/outdatedbrowser", "Browser not supported" },
                             { "/pwaoffline", "<meta name=\"theme-color\" content=\"#" }, { "/weblib/pwa.js", "beforeinstallprompt" },
                             { "/start/weblib/manifest.webmanifest", "\"short_name\": \"Remote Interface\"" }, { "/weblib/defaultfont.css", ".mce-content-body" } };
        for( String[] page : pages ) {
            HttpResponse<String> response = send( client, request( page[0] ) );
            assertEquals( 200, response.statusCode(), page[0] );
            assertTrue( response.body().contains( page[1] ), response.body() );
        }
        // the offline page keeps the login of the session
        TestHost.login( client, "admin", "adminadmin" );
        send( client, request( "/pwaoffline" ) );
        // The init answer still names the logged-in user after the offline page was loaded.
        assertTrue( TestHost.postJson( client, "/start/?method=init", "" ).contains( "\"userid\":\"5f3c6a0e2b7d4c19a8e1f0b2c3d4e5f6\"" ) );
    }

    @Test
    void errorOfServiceMethodReachesTheClient() throws Exception {
        // The builder is reused below, so the second request is the same call plus an Accept
        // header.
        HttpRequest.Builder call = request( "/kytos/?method=settingsui.selectoptions" ).POST( HttpRequest.BodyPublishers.ofString( "{\"key\":\"missing\"}" ) );
        HttpResponse<String> json = send( client, call );
        // Without an Accept header, the error comes back as JSON with its own content type and the
        // unknown key in the message.
        assertEquals( "application/error-json", json.headers().firstValue( "Content-Type" ).orElse( "" ) );
        assertTrue( json.body().contains( "missing" ), json.body() );
        HttpResponse<String> page = send( client, call.header( "Accept", "text/html" ) );
        assertTrue( page.body().contains( "<h1 id=\"error-message\">" ) && page.body().contains( "missing" ), page.body() );
    }
}
