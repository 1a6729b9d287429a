/*
 * Tests the login module over HTTP, reading the login state back by posting to the start page's
 * init method and pulling the userid field out of the reply. An empty id means no one is logged
 * in. A login on a client carries over to the later requests of that client, as the id checks
 * show. The master password test first sets the password through HostServer and then posts the
 * login form to the root path.
 */
package com.inet.remote.gui.modules.login;

import static com.inet.host.TestHost.post;
import static com.inet.host.TestHost.request;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.inet.host.HostServer;
import com.inet.host.TestHost;
import com.inet.plugin.ServerPluginManager;

/**
 * Log in, master password login, log out, the login page on 401 and the login error page, over
 * HTTP against the started host.
 */
public class LoginJobsTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own client and
     * starts out logged out.
     */
    private final HttpClient client = TestHost.newClient();

    /**
     * Builds a URL-encoded form POST, the form that the root path takes for the master password
     * login.
     */
    private static HttpRequest.Builder postForm( String path, String form ) throws Exception {
        return request( path ).header( "Content-Type", "application/x-www-form-urlencoded" )
                              .POST( HttpRequest.BodyPublishers.ofString( form ) );
    }

    private String login( String user, String password ) throws Exception {
        return TestHost.login( client, user, password );
    }

    private String currentUserId() throws Exception {
        String init = send( client, post( "/start/?method=init", null ) ).body();
        // The regex replaces the whole body with the captured id. If no userid field matches,
        // replaceAll returns the body unchanged, so the checks compare against an exact id or the
        // empty string.
        return init.replaceAll( ".*\"userid\":\"([^\"]*)\".*", "$1" );
    }

    @Test
    void loginWithUserNameAndPassword() throws Exception {
        // A wrong password puts the error text in the login reply and leaves the client without a
        // user, as the next line checks.
        assertTrue( login( "admin", "wrongpassword" ).contains( "The user name or password is not correct." ) );
        assertEquals( "", currentUserId() );
        login( "admin", "adminadmin" );
        // This is the fixed id that the tests expect for the admin account.
        assertEquals( "5f3c6a0e2b7d4c19a8e1f0b2c3d4e5f6", currentUserId() );
    }

    @Test
    void loggedInUserIsSentOnFromLoginPage() throws Exception {
        login( "admin", "adminadmin" );
        HttpResponse<String> page = send( client, request( "/login/" ) );
        // A client that is already logged in is redirected rather than shown the login form.
        assertEquals( 302, page.statusCode() );
    }

    @Test
    void loginPageListsTheLogins() throws Exception {
        HttpResponse<String> page = send( client, request( "/login/" ).header( "Accept", "text/html" ) );
        assertTrue( page.body().contains( "id=\"login-form\"" ) && page.body().contains( "weblib/loginmodule.app.js" ), page.body() );
        // The login choices come back as JSON, and the product login must be among them.
        String logins = send( client, post( "/login/?method=login_getauthenticationdescriptions", null ) ).body();
        assertTrue( logins.contains( "\"provider\":\"product\"" ), logins );
    }

    @Test
    void masterPasswordLogin() throws Exception {
        ServerPluginManager spm = ServerPluginManager.getInstance();
        // "short" is refused with at least one message, while "mastersecret" is accepted with
        // none.
        assertFalse( HostServer.applyMasterPassword( spm, "short" ).isEmpty() );
        assertTrue( HostServer.applyMasterPassword( spm, "mastersecret" ).isEmpty() );

        HttpResponse<String> page = send( client, request( "/login/master/" ) );
        assertTrue( page.body().contains( "name=\"inputPassword\"" ), page.body() );
        // "master", a prefix of the real password, fails just as a wrong password does, with the
        // failure marker and no user.
        assertTrue( send( client, postForm( "/", "inputPassword=master" ) ).body().contains( "data-failure=\"true\"" ) );
        assertTrue( send( client, postForm( "/", "inputPassword=wrongsecret" ) ).body().contains( "data-failure=\"true\"" ) );
        assertEquals( "", currentUserId() );
        // Only the exact password redirects, and the session then carries the fixed id that the
        // test expects for the master login.
        assertEquals( 302, send( client, postForm( "/", "inputPassword=mastersecret" ) ).statusCode() );
        assertEquals( "00000000000000000000000000000001", currentUserId() );
    }

    @Test
    void logout() throws Exception {
        login( "admin", "adminadmin" );
        HttpResponse<String> logout = send( client, post( "/logout/?method=logout", null ) );
        // The logout reply marks itself with the X-Logout header, and afterwards init reports no
        // user.
        assertEquals( "true", logout.headers().firstValue( "X-Logout" ).orElse( "" ) );
        assertEquals( "", currentUserId() );
    }

    @Test
    void browserGetsLoginPageOnUnauthorized() throws Exception {
        // An Accept of text/html on a request that needs a login gets a 401 whose body is the
        // login form.
        HttpResponse<String> page = send( client, request( "/start/?method=getfilesystemicon" ).header( "Accept", "text/html" ) );
        assertEquals( 401, page.statusCode() );
        assertTrue( page.body().contains( "id=\"login-form\"" ), page.body() );
    }

    @Test
    void loginErrorShowsItsError() throws Exception {
        HttpResponse<String> page = send( client, request( "/loginerror/" ) );
        // Called with no parameters, the error page shows error code 1513.
        assertTrue( page.body().contains( "<span id=\"error-code\">1513</span>" ), page.body() );
    }
}
