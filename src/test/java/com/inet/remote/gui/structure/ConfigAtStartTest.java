/*
 * Feeds settings in the host.config.KEY form into HostServer.applyConfig. It checks both the
 * validation messages that come back, where an empty list means accepted, and what the pages
 * render afterwards. apply wraps one key and value in Properties after TestHost.get. The tests
 * switch the cookie banner, the prompt filter and master hiding back at the end. The master
 * password test also checks that the password keys are absent from the configuration while the
 * master login still works.
 */
package com.inet.remote.gui.structure;

import static com.inet.host.TestHost.post;
import static com.inet.host.TestHost.request;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.inet.config.ConfigurationManager;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.host.HostServer;
import com.inet.host.TestHost;
import com.inet.id.GUID;
import com.inet.lib.util.PasswordHashing;
import com.inet.plugin.ServerPluginManager;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * Configuration values set at start (-Dhost.config.KEY=VALUE) through the host's method: the
 * structure provider of the field validates and saves them, and the pages show them.
 */
public class ConfigAtStartTest {

    private static List<ConfigValidationMsg> apply( String key, String value ) throws Exception {
        // Called first so that the host is there before applyConfig runs.
        TestHost.get();
        Properties settings = new Properties();
        // The prefix is added here, so callers pass the bare key.
        settings.setProperty( "host.config." + key, value );
        return HostServer.applyConfig( ServerPluginManager.getInstance(), settings );
    }

    @Test
    void valuesGoThroughTheirProviderToThePages() throws Exception {
        HttpClient client = TestHost.newClient();
        assertTrue( apply( "cookiebanner.active", "true" ).isEmpty() );
        assertTrue( apply( "cookiebanner.link", "https://example.org/privacy" ).isEmpty() );
        String page = send( client, request( "/kytos/" ) ).body();
        // Both values show up in the kytos page, as a class and as a link target.
        assertTrue( page.contains( "class=\"cookiebanner-true\"" ) && page.contains( "href=\"https://example.org/privacy\"" ), page );

        // A non-http URL comes back as the first message, and the link stored earlier stays in
        // place, as the next line checks.
        assertEquals( "Not a valid http or https URL: ftp://example.org", apply( "cookiebanner.link", "ftp://example.org" ).get( 0 ).getMsg() );
        assertEquals( "https://example.org/privacy", ConfigurationManager.getInstance().getCurrent().get( "cookiebanner.link" ) );
        assertTrue( apply( "cookiebanner.active", "false" ).isEmpty() );

        // the prompt is for Standard accounts
        UserManager.getInstance().createUserAccount( GUID.generateNew(), UserAccountType.Standard, "PWA user",
                                                     new LoginSettings( "product", "pwauser", PasswordHashing.hash( "pwauser1".toCharArray() ) ) );
        // The new Standard account logs in, and its start page then carries the prompt flag as
        // true.
        TestHost.login( client, "pwauser", "pwauser1" );
        assertTrue( send( client, request( "/start/" ) ).body().contains( "data-pwaprompt=\"true\"" ) );
        // The filter "none" turns the prompt off, and the last line sets the filter back to empty.
        assertTrue( apply( "pwa.promptfilter", "none" ).isEmpty() );
        assertTrue( send( client, request( "/start/" ) ).body().contains( "data-pwaprompt=\"false\"" ) );
        assertTrue( apply( "pwa.promptfilter", "" ).isEmpty() );
    }

    @Test
    void masterPasswordIsKeptByTheMasterLoginNotInPlainText() throws Exception {
        TestHost.get();
        Properties settings = new Properties();
        settings.setProperty( "host.config.master.password", "BarMaster10x" );
        settings.setProperty( "host.config.master.confirm", "BarMaster10x" );
        // Password and confirmation match, so no messages come back.
        assertTrue( HostServer.applyConfig( ServerPluginManager.getInstance(), settings ).isEmpty() );
        // Neither the password nor the confirmation is in the current configuration afterwards.
        assertNull( ConfigurationManager.getInstance().getCurrent().get( "master.password" ) );
        assertNull( ConfigurationManager.getInstance().getCurrent().get( "master.confirm" ) );

        HttpClient client = TestHost.newClient();
        assertEquals( 200, send( client, request( "/login/master/" ) ).statusCode() );
        HttpRequest.Builder login = request( "/" ).header( "Content-Type", "application/x-www-form-urlencoded" )
                                                  .POST( HttpRequest.BodyPublishers.ofString( "inputPassword=BarMaster10x" ) );
        // The form login with the password set at start redirects, so the master login holds that
        // password.
        assertEquals( 302, send( client, login ).statusCode() );

        // hidden: left out of the login choices, still at /login/master/
        assertTrue( descriptions().contains( "\"provider\":\"master\"" ) );
        // Hiding the master login removes it from the login choices checked below.
        assertTrue( apply( "master.hidden", "true" ).isEmpty() );
        // Applying the password again while hidden is also accepted without messages.
        assertTrue( HostServer.applyMasterPassword( ServerPluginManager.getInstance(), "BarMaster10x" ).isEmpty() );
        String hidden = descriptions();
        assertTrue( hidden.contains( "\"provider\":\"product\"" ) && !hidden.contains( "\"provider\":\"master\"" ), hidden );
        // A fresh client, so the 302 below comes from a new login and not from the earlier
        // session.
        client = TestHost.newClient();
        assertEquals( 200, send( client, request( "/login/master/" ) ).statusCode() );
        assertEquals( 302, send( client, login ).statusCode() );
        // Unhiding brings the master choice back into the list.
        assertTrue( apply( "master.hidden", "false" ).isEmpty() );
        assertTrue( descriptions().contains( "\"provider\":\"master\"" ) );
    }

    private static String descriptions() throws Exception {
        // Uses a fresh client on each call, so the list is the one a visitor who is not logged in
        // sees.
        return send( TestHost.newClient(), post( "/login/?method=login_getauthenticationdescriptions", null ) ).body();
    }
}
