/*
 * Logs in as admin, checks the theme permissions and the offered themes, then saves a predefined
 * theme and a user-defined one, reading the generated stylesheet after each save. The stylesheet
 * follows the theme of the user who asks for it: a client without a login gets no --base-color in
 * it.
 */
package com.inet.remote.gui.angular.theme;

import static com.inet.host.TestHost.post;
import static com.inet.host.TestHost.request;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.Test;

import com.inet.host.TestHost;

/**
 * Themes over HTTP: the permissions, the themes on offer, and the CSS of the saved theme.
 */
public class ThemeJobsTest {

    @Test
    void savedThemeChangesTheStyles() throws Exception {
        HttpClient client = TestHost.newClient();
        TestHost.login( client, "admin", "adminadmin" );
        assertTrue( send( client, post( "/start/?method=theme_permissions", null ) ).body().contains( "\"predefined\":true" ) );
        assertTrue( send( client, post( "/start/?method=theme_availablethemes", null ) ).body().contains( "{\"key\":\"Dark\",\"name\":\"Dark\"}" ) );

        send( client, post( "/start/?method=theme_save", "{\"theme\":\"Dark\"}" ) );
        assertTrue( send( client, request( "/start/weblib/remotegui.styles.css" ) ).body().contains( "--base-color: #1e1e1e;" ) );
        // The user-defined marker serves as the theme, with a colors map whose @base-color key
        // shows up in the CSS as the --base-color custom property.
        send( client, post( "/start/?method=theme_save", "{\"theme\":\"{?USERDEFINED?}\",\"colors\":{\"@base-color\":\"#123456\"}}" ) );
        assertTrue( send( client, request( "/start/weblib/remotegui.styles.css" ) ).body().contains( "--base-color: #123456;" ) );
        assertFalse( send( TestHost.newClient(), request( "/start/weblib/remotegui.styles.css" ) ).body().contains( "--base-color" ) );
        // Saving an empty object ends the test, replacing the user-defined theme that the admin
        // would otherwise keep for later requests.
        send( client, post( "/start/?method=theme_save", "{}" ) );
    }
}
