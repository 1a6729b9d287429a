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
 * The start, the start page with one of its service methods, and the licence refusal, over HTTP.
 */
public class HostServerTest {

    private final HttpClient client = TestHost.newClient();

    @Test
    void unknownPathIsNotFound() throws Exception {
        assertEquals( 404, send( client, request( "/no/such/path" ) ).statusCode() );
    }

    @Test
    void rootServesStartPageFromTemplate() throws Exception {
        HttpResponse<String> page = send( client, request( "/" ) );
        assertEquals( 200, page.statusCode() );
        assertTrue( page.body().contains( "<ul id=\"modules\">" ), page.body() );
        assertTrue( page.body().contains( "weblib/startmodule.app.js" ), page.body() );
        assertTrue( page.body().contains( "<base href=\"http://127.0.0.1:" + TestHost.get().getPort() + "/\">" ), page.body() );
    }

    @Test
    void rootWithParameterUnknownToStartPageIsNotServed() throws Exception {
        assertEquals( 404, send( client, request( "/?unknown=1" ) ).statusCode() );
        assertEquals( 200, send( client, request( "/?locale=en" ) ).statusCode() );
    }

    @Test
    void unknownServiceMethodIsNotImplemented() throws Exception {
        HttpResponse<String> answer = send( client, request( "/start/?method=nosuch" ).POST( HttpRequest.BodyPublishers.noBody() ) );
        assertEquals( 501, answer.statusCode() );
        assertTrue( answer.body().contains( "This method is not implemented." ), answer.body() );
    }

    @Test
    void startPageServiceMethodListsModules() throws Exception {
        HttpResponse<String> modules = send( client, request( "/start/?method=loadModules" ).POST( HttpRequest.BodyPublishers.noBody() ) );
        assertEquals( 200, modules.statusCode() );
        assertTrue( modules.body().contains( "\"priorityModules\":[" ), modules.body() );
    }

    @Test
    void invalidLicenseShowsTheRefusal() throws Exception {
        HttpResponse<String> page = send( client, request( "/invalidlicense/" ) );
        assertEquals( 200, page.statusCode() );
        assertTrue( page.body().contains( "No licence key is installed." ), page.body() );
    }
}
