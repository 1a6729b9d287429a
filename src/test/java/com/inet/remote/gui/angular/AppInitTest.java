package com.inet.remote.gui.angular;

import static com.inet.host.TestHost.login;
import static com.inet.host.TestHost.post;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.Test;

import com.inet.host.TestHost;

/**
 * The call of every page after it is loaded: init with the stored view settings of the user, over
 * HTTP against the started host.
 */
public class AppInitTest {

    @Test
    void initReturnsSavedViewSettings() throws Exception {
        HttpClient client = TestHost.newClient();
        login( client, "admin", "adminadmin" );
        // The settings are a JSON string inside the JSON payload, so the quotes are escaped twice.
        send( client, post( "/start/?method=saveglobaluserviewsettings", "{\"globalUserViewSettings\":\"{\\\"density\\\":\\\"compact\\\"}\"}" ) );
        String init = send( client, post( "/start/?method=init", null ) ).body();
        // init must return the stored settings as the same escaped string.
        assertTrue( init.contains( "\"globalUserViewSettings\":\"{\\\"density\\\":\\\"compact\\\"}\"" ), init );
    }
}
