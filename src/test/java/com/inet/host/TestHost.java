package com.inet.host;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webrender.Connection;
import nextapp.echo2.webrender.Service;
import nextapp.echo2.webrender.WebRenderServlet;

/**
 * The host, started once for all tests with the program's plug-in list on a free port and a new
 * data folder, HTTP clients that keep their session cookie, and the Echo2 modules as a browser opens them.
 */
public class TestHost {

    /**
     * One host for every test class in the JVM; it is created only in get, under the class lock.
     */
    private static HostServer host;

    /**
     * @return the started host
     * @throws Exception if the start fails
     */
    public static synchronized HostServer get() throws Exception {
        if( host == null ) {
            // Set before the start so the host uses a new empty data folder; later calls reuse the
            // first host and its folder.
            System.setProperty( "host.data", Files.createTempDirectory( "host-data" ).toString() );
            // Port 0 lets the system choose a free port; getPort gives the one bound.
            host = HostServer.start( 0 );
        }
        return host;
    }

    /**
     * @return a new client with its own cookies, as one browser
     */
    public static HttpClient newClient() {
        // A CookieManager of its own keeps each client's session apart, so two clients never share
        // a login.
        return HttpClient.newBuilder().cookieHandler( new CookieManager() ).build();
    }

    /**
     * @param path the path of the request
     * @return a request builder for the path
     * @throws Exception if the start fails
     */
    public static HttpRequest.Builder request( String path ) throws Exception {
        return HttpRequest.newBuilder( URI.create( "http://127.0.0.1:" + get().getPort() + path ) );
    }

    /**
     * @param client the client
     * @param request the request
     * @return the response
     * @throws Exception if the request fails
     */
    public static HttpResponse<String> send( HttpClient client, HttpRequest.Builder request ) throws Exception {
        return client.send( request.build(), HttpResponse.BodyHandlers.ofString() );
    }

    /**
     * @param path the path of the service method call, e.g. "/start/?method=init"
     * @param json the JSON payload, or null for none
     * @return a POST request builder with the JSON payload
     * @throws Exception if the start fails
     */
    public static HttpRequest.Builder post( String path, String json ) throws Exception {
        // A null payload still sends a POST, with an empty body.
        return request( path ).header( "Content-Type", "application/json" )
                              .POST( json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString( json ) );
    }

    /**
     * Logs the client in through the login page's service method login_execute.
     * @param client the client
     * @param user the login name
     * @param password the password
     * @return the answer of login_execute
     * @throws Exception if the request fails
     */
    public static String login( HttpClient client, String user, String password ) throws Exception {
        // Basic style token: Base64 of "user:password" in UTF-8, e.g. "a:b" gives "YTpi".
        String token = Base64.getEncoder().encodeToString( (user + ":" + password).getBytes( StandardCharsets.UTF_8 ) );
        return send( client, post( "/login/?method=login_execute", "{\"loginAuthToken\":\"" + token + "\"}" ) ).body();
    }

    /**
     * @param client the client
     * @param path the path of a service method, e.g. "/login/?method=login_execute"
     * @param json the payload
     * @return the body of the answer
     * @throws Exception if the request fails
     */
    public static String postJson( HttpClient client, String path, String json ) throws Exception {
        return send( client, post( path, json ) ).body();
    }

    /**
     * Opens an Echo2 module as the example administrator in a browser (the page, then the client
     * engine's first synchronization, which initializes the application), and runs the steps inside
     * a later request of that client, with its application active, as the container runs an Echo2
     * service.
     * @param path the path of the module, e.g. "/datasource.embedded"
     * @param steps the steps, given the application
     * @throws Exception if a request fails; an AssertionError if a step fails
     */
    public static void inEcho( String path, Consumer<ApplicationInstance> steps ) throws Exception {
        HttpClient client = newClient();
        login( client, "admin", "adminadmin" );
        String page = send( client, request( path ) ).body();
        // Without the client engine's init call for this path the module did not open, for
        // instance after a failed login; the page is the failure message.
        if( !page.contains( "EchoClientEngine.init('" + path + "'" ) ) {
            throw new AssertionError( page );
        }
        // The first synchronization, of type initialize, sets up the application that the steps
        // below take from the container.
        send( client, request( path + "?serviceId=Echo.Synchronize" ).header( "Content-Type", "text/xml" ).POST( HttpRequest.BodyPublishers.ofString(
            "<client-message xmlns='http://www.nextapp.com/products/echo2/climsg' trans-id='0' type='initialize'><message-part xmlns='' processor='EchoClientAnalyzer'>"
            + "<property type='text' name='navigatorPlatform' value='Linux'/></message-part></client-message>" ) ) );
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Service service = new Service() {
            @Override
            public String getId() {
                return "TestHost.Steps";
            }

            @Override
            public int getVersion() {
                // The answer of this service is never cached.
                return DO_NOT_CACHE;
            }

            @Override
            public void service( Connection conn ) {
                ApplicationInstance app = ((ContainerInstance)conn.getUserInstance()).getApplicationInstance();
                // The steps run with the application active, as in a real Echo2 service; clearing
                // it in finally keeps the server thread from holding it after the request.
                ApplicationInstance.setActive( app );
                try {
                    steps.accept( app );
                } catch( Throwable t ) {
                    // A failure on the server thread would only end the HTTP request, so it is
                    // kept and thrown again in the test thread.
                    failure.set( t );
                } finally {
                    ApplicationInstance.setActive( null );
                }
            }
        };
        // The registry is shared by all applications, so the service is there only for this one
        // request and removed even when the request fails.
        WebRenderServlet.getServiceRegistry().add( service );
        try {
            send( client, request( path + "?serviceId=TestHost.Steps" ) );
        } finally {
            WebRenderServlet.getServiceRegistry().remove( service );
        }
        if( failure.get() != null ) {
            throw new AssertionError( failure.get() );
        }
    }
}
