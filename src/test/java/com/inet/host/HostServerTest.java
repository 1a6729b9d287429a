package com.inet.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
        host = HostServer.start( 0 );
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    static HttpResponse<String> get( String path ) throws Exception {
        HttpRequest request = HttpRequest.newBuilder( URI.create( "http://127.0.0.1:" + host.getPort() + path ) ).build();
        return HttpClient.newHttpClient().send( request, HttpResponse.BodyHandlers.ofString() );
    }

    @Test
    void unknownPathIsNotFound() throws Exception {
        assertEquals( 404, get( "/no/such/path" ).statusCode() );
    }
}
