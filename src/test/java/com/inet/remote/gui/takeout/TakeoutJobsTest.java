/*
 * Creates a Standard account, logs it in, and checks the take-out page, its script and the
 * takeoutdata method, which takes the target user id as JSON. That user then asks for admin's
 * data, and a logged-in admin asks for the new user's data, to show whose data each may read.
 */
package com.inet.remote.gui.takeout;

import static com.inet.host.TestHost.post;
import static com.inet.host.TestHost.request;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.Test;

import com.inet.host.TestHost;
import com.inet.id.GUID;
import com.inet.lib.util.PasswordHashing;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * The take-out page and its data over HTTP: a user takes out their own data, an administrator
 * anyone's, and a user is refused another's.
 */
public class TakeoutJobsTest {

    @Test
    void takeOutOwnDataOrAsAdministrator() throws Exception {
        // Called before the user manager is used directly, so that the host is there.
        TestHost.get();
        GUID taker = GUID.generateNew();
        UserManager.getInstance().createUserAccount( taker, UserAccountType.Standard, "Taker",
                                                     new LoginSettings( "product", "taker", PasswordHashing.hash( "takerpass".toCharArray() ) ) );
        HttpClient user = TestHost.newClient();
        TestHost.login( user, "taker", "takerpass" );
        String page = send( user, request( "/takeout/" ) ).body();
        // The page embeds the id of the logged-in user, the GUID generated above.
        assertTrue( page.contains( "id=\"takeout-data\"" ) && page.contains( "data-userid=\"" + taker + "\"" ), page );
        assertTrue( send( user, request( "/takeout/weblib/takeoutdata.js" ) ).body().contains( "?method=takeoutdata" ) );

        String own = send( user, post( "/takeout/?method=takeoutdata", "{\"userid\":\"" + taker + "\"}" ) ).body();
        // The reply holds the display name and a login entry written as provider, colon and login
        // name.
        assertTrue( own.contains( "\"displayName\":\"Taker\"" ) && own.contains( "\"product: taker\"" ), own );
        String admins = "{\"userid\":\"5f3c6a0e2b7d4c19a8e1f0b2c3d4e5f6\"}";
        // The id of admin asked for by a plain user comes back as a permission error in the body.
        assertTrue( send( user, post( "/takeout/?method=takeoutdata", admins ) ).body().contains( "the permisson to see user" ) );

        HttpClient admin = TestHost.newClient();
        TestHost.login( admin, "admin", "adminadmin" );
        // Logged in as admin, the same request for the other user's id returns that user's login
        // entry.
        assertTrue( send( admin, post( "/takeout/?method=takeoutdata", "{\"userid\":\"" + taker + "\"}" ) ).body().contains( "\"product: taker\"" ) );
    }
}
