package com.inet.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the host with the program's plug-in list on a free port and calls it over HTTP.
 */
public class HostServerTest {

    static HostServer host;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty( "host.data", "target/test-data" );
        host = HostServer.start( 0 );
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    static HttpResponse<String> send( HttpRequest.Builder request ) throws Exception {
        return HttpClient.newHttpClient().send( request.build(), HttpResponse.BodyHandlers.ofString() );
    }

    static HttpRequest.Builder request( String path ) {
        return HttpRequest.newBuilder( URI.create( "http://127.0.0.1:" + host.getPort() + path ) );
    }

    @Test
    void unknownPathIsNotFound() throws Exception {
        assertEquals( 404, send( request( "/no/such/path" ) ).statusCode() );
    }

    @Test
    void rootServesStartPageFromTemplate() throws Exception {
        HttpResponse<String> page = send( request( "/" ) );
        assertEquals( 200, page.statusCode() );
        assertTrue( page.body().contains( "<ul id=\"modules\">" ), page.body() );
        assertTrue( page.body().contains( "weblib/startmodule.app.js" ), page.body() );
        assertTrue( page.body().contains( "<base href=\"http://127.0.0.1:" + host.getPort() + "/\">" ), page.body() );
    }

    @Test
    void startPageServiceMethodListsModules() throws Exception {
        HttpResponse<String> modules = send( request( "/start/?method=loadModules" ).POST( HttpRequest.BodyPublishers.noBody() ) );
        assertEquals( 200, modules.statusCode() );
        assertTrue( modules.body().contains( "\"priorityModules\":[" ), modules.body() );
    }

    @Test
    void invalidLicenseShowsTheRefusal() throws Exception {
        HttpResponse<String> page = send( request( "/invalidlicense/" ) );
        assertEquals( 200, page.statusCode() );
        assertTrue( page.body().contains( "No licence key is installed." ), page.body() );
    }
}
