/*
 * Asks for user details with one client, before and after an admin login. The same request first
 * fails with 401, then answers with the administrator's name and email. An id that no account has
 * yields an entry marked as deleted instead of an error.
 */
package com.inet.remote.gui.angular.userdetails;

import static com.inet.host.TestHost.login;
import static com.inet.host.TestHost.post;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.Test;

import com.inet.host.TestHost;

/**
 * The details of a user, and of an id that no account has, for a logged in user only, over HTTP
 * against the started host.
 */
public class UserDetailsTest {

    @Test
    void detailsOfAUserAndOfAnUnknownId() throws Exception {
        HttpClient client = TestHost.newClient();
        assertEquals( 401, send( client, post( "/start/?method=usersandgroups.userdetails", "{\"id\":\"5f3c6a0e2b7d4c19a8e1f0b2c3d4e5f6\"}" ) ).statusCode() );
        login( client, "admin", "adminadmin" );
        String admin = send( client, post( "/start/?method=usersandgroups.userdetails", "{\"id\":\"5f3c6a0e2b7d4c19a8e1f0b2c3d4e5f6\"}" ) ).body();
        assertTrue( admin.contains( "\"displayName\":\"Administrator\"" ) && admin.contains( "\"email\":\"admin@localhost\"" ), admin );
        // An id with no account still gets a normal answer, flagged deleted:true and with "Deleted
        // user" as its display name.
        String unknown = send( client, post( "/start/?method=usersandgroups.userdetails", "{\"id\":\"0000000000000000000000000000abcd\"}" ) ).body();
        assertTrue( unknown.contains( "\"deleted\":true" ) && unknown.contains( "\"displayName\":\"Deleted user\"" ), unknown );
    }
}
