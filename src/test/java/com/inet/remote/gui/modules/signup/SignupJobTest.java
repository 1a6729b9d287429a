/*
 * Drives sign-up through JSON posts from one browser client. Sign-up is turned on in the current
 * configuration between the first refused attempt and the rest. createAccount sends the password
 * twice, as password and repeat. currentUserId reads the session's id from init. A second client
 * then checks that the name is taken regardless of case, and that logging in gives the same id.
 */
package com.inet.remote.gui.modules.signup;

import static com.inet.host.TestHost.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.Test;

import com.inet.config.ConfigurationManager;
import com.inet.host.TestHost;

/**
 * Sign up a new account over HTTP against the started host: refused while sign-up is off, then
 * made with a good password and logged in with; the same name again and a short password are
 * refused.
 */
public class SignupJobTest {

    private static String createAccount( HttpClient client, String name, String password ) throws Exception {
        return postJson( client, "/signup/?method=signup_createaccount",
                         "{\"name\":\"" + name + "\",\"password\":\"" + password + "\",\"repeat\":\"" + password + "\",\"createAccount\":true}" );
    }

    private static String currentUserId( HttpClient client ) throws Exception {
        return postJson( client, "/start/?method=init", "" ).replaceAll( ".*\"userid\":\"([^\"]*)\".*", "$1" );
    }

    @Test
    void signUpThenLogIn() throws Exception {
        HttpClient browser = TestHost.newClient();
        assertTrue( createAccount( browser, "alice", "alicesecret" ).contains( "Signing up is not allowed on this server." ) );
        // Only after this put are sign-up choices and new accounts accepted in the steps below.
        ConfigurationManager.getInstance().getCurrent().put( "login.product.userCanRegister", "true" );
        assertTrue( postJson( browser, "/signup/?method=login_getsignupauthenticationdescriptions", "{}" ).contains( "\"logintype\":\"product\"" ) );
        // A password under 8 characters is refused before the account is made.
        assertTrue( createAccount( browser, "alice", "short" ).contains( "The password must be at least 8 characters long." ) );
        createAccount( browser, "alice", "alicesecret" );
        String alice = currentUserId( browser );
        // The new account's id has 32 characters, the same length as the fixed admin id.
        assertEquals( 32, alice.length() );

        HttpClient other = TestHost.newClient();
        // "Alice" differs from "alice" only in case and is still refused as taken.
        assertTrue( createAccount( other, "Alice", "othersecret" ).contains( "This login name is already in use." ) );
        TestHost.login( other, "alice", "alicesecret" );
        // Logging in on another client gives back the same id, so the account was stored, not only
        // the session.
        assertEquals( alice, currentUserId( other ) );
    }
}
