/*
 * Runs requests over HTTP against the shared host from TestHost, started once on a free port. They
 * check three things: the start page rendered from its template, that only known query parameters
 * are accepted on it, and the 501 answer to a service method that does not exist.
 */
package com.inet.host;

import static com.inet.host.TestHost.request;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The start, the start page and the answer to an unknown service method, over HTTP.
 */
public class HostServerTest {

    /**
     * JUnit creates a new instance for each test method by default, so each test gets a new client
     * and cookie store.
     */
    private final HttpClient client = TestHost.newClient();

    @Test
    void rootServesStartPageFromTemplate() throws Exception {
        HttpResponse<String> page = send( client, request( "/" ) );
        assertEquals( 200, page.statusCode() );
        assertTrue( page.body().contains( "<ul id=\"modules\">" ), page.body() );
        assertTrue( page.body().contains( "weblib/startmodule.app.js" ), page.body() );
        // The base href must carry the port the host actually bound, since it starts on port 0.
        assertTrue( page.body().contains( "<base href=\"http://127.0.0.1:" + TestHost.get().getPort() + "/\">" ), page.body() );
    }

    @Test
    void rootWithParameterUnknownToStartPageIsNotServed() throws Exception {
        // A query parameter the start page does not know yields 404, while locale is accepted.
        assertEquals( 404, send( client, request( "/?unknown=1" ) ).statusCode() );
        assertEquals( 200, send( client, request( "/?locale=en" ) ).statusCode() );
    }

    @Test
    void unknownServiceMethodIsNotImplemented() throws Exception {
        // Service methods are called by POST with their name in the method parameter, here with an
        // empty body.
        HttpResponse<String> answer = send( client, request( "/start/?method=nosuch" ).POST( HttpRequest.BodyPublishers.noBody() ) );
        assertEquals( 501, answer.statusCode() );
        assertTrue( answer.body().contains( "This method is not implemented." ), answer.body() );
    }
}
