/*
 * Runs the forgotten-password flow from end to end. requestLink posts a reset request for admin,
 * opens the last mail file in the host's mail folder, checks the recipient and cuts the token out
 * of the body. saveNew posts that token with a new password twice, and loginAs checks the outcome
 * from a fresh client through the userid that init returns. The order in resetByMailLink matters:
 * the token is used once, then reused to show that it is refused, and a second link restores
 * "adminadmin" so that the last login check passes.
 */
package com.inet.remote.gui.modules.passwordreset;

import static com.inet.host.TestHost.postJson;
import static com.inet.host.TestHost.request;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.http.HttpClient;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.inet.host.TestHost;

import jakarta.mail.internet.MimeMessage;

/**
 * Reset a forgotten password over HTTP against the started host: the link comes in the mail file,
 * the new password logs in, an unknown token and a used link are refused. Admin's password is set
 * back at the end, with a new link, for the other tests of the JVM.
 */
public class PasswordResetJobTest {

    private static String saveNew( HttpClient client, String token, String password ) throws Exception {
        return postJson( client, "/passwordreset/?method=resetpassword.savenew",
                         "{\"token\":\"" + token + "\",\"password\":\"" + password + "\",\"repeat\":\"" + password + "\"}" );
    }

    private static String loginAs( String user, String password ) throws Exception {
        HttpClient client = TestHost.newClient();
        TestHost.login( client, user, password );
        return postJson( client, "/start/?method=init", "" ).replaceAll( ".*\"userid\":\"([^\"]*)\".*", "$1" );
    }

    private static String requestLink( HttpClient browser ) throws Exception {
        postJson( browser, "/passwordreset/?method=resetpassword.requestlink", "{\"name\":\"admin\"}" );
        File[] mails = new File( System.getProperty( "host.data" ), "mail" ).listFiles();
        // After sorting by path, the last file is taken as the mail of this request.
        Arrays.sort( mails );
        try( InputStream in = new FileInputStream( mails[mails.length - 1] ) ) {
            // Parsing a stored message needs no mail session, so null is passed. The content is
            // cast to String, so the mail must be a plain text part.
            MimeMessage mail = new MimeMessage( null, in );
            assertEquals( "admin@localhost", mail.getAllRecipients()[0].toString() );
            // (?s) lets .* span lines, and the token is the run of hex digits after
            // /passwordreset/ up to a single quote.
            return ( (String)mail.getContent() ).replaceAll( "(?s).*/passwordreset/([0-9a-f]+)'.*", "$1" );
        }
    }

    @Test
    void resetByMailLink() throws Exception {
        HttpClient browser = TestHost.newClient();
        String token = requestLink( browser );

        assertTrue( send( browser, request( "/passwordreset/" + token ) ).body().contains( "data-token=\"" + token + "\"" ) );
        // A well-formed but unknown token is refused with the invalid-link text.
        assertTrue( saveNew( browser, "0123456789abcdef0123456789abcdef", "newsecret1" ).contains( "This link to reset the password is not valid or has expired." ) );
        saveNew( browser, token, "newsecret1" );
        // After the save, the old password gives an empty id and the new one logs in as admin.
        assertEquals( "", loginAs( "admin", "adminadmin" ) );
        assertEquals( "5f3419f8bac720b9888703da62a2c051", loginAs( "admin", "newsecret1" ) );
        // The token that was already used is refused a second time.
        assertTrue( saveNew( browser, token, "adminadmin" ).contains( "This link to reset the password is not valid or has expired." ) );
        saveNew( browser, requestLink( browser ), "adminadmin" );
        assertEquals( "5f3419f8bac720b9888703da62a2c051", loginAs( "admin", "adminadmin" ) );
    }

    @Test
    void resetByAddressOfTheExampleAccount() throws Exception {
        TestHost.get();
        File folder = new File( System.getProperty( "host.data" ), "mail" );
        // Counts the files before the request, with a folder that does not exist yet counting as
        // zero.
        int before = folder.exists() ? folder.list().length : 0;
        postJson( TestHost.newClient(), "/passwordreset/?method=resetpassword.requestlink", "{\"name\":\"admin@localhost\"}" );
        // Exactly one new file shows that a request by e-mail address found the account and sent
        // one mail.
        assertEquals( before + 1, folder.list().length );
    }
}
