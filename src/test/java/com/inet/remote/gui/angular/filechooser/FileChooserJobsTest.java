/*
 * Builds a temporary folder holding one PNG and one text file, then queries the file chooser
 * methods over HTTP, first without a login and then with an admin login. The folder content
 * request carries a name filter, and the answer is checked for which files pass it. The icon id of
 * the PNG is then cut out of that answer to fetch its icon.
 */
package com.inet.remote.gui.angular.filechooser;

import static com.inet.host.TestHost.post;
import static com.inet.host.TestHost.request;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.inet.host.TestHost;

/**
 * The file chooser over HTTP: roots, folder content, preview and icon for an administrator, and
 * refusal without a login.
 */
public class FileChooserJobsTest {

    @Test
    void browseAFolderAndPreviewAnImage() throws Exception {
        Path folder = Files.createTempDirectory( "filechooser" );
        ImageIO.write( new BufferedImage( 2, 2, BufferedImage.TYPE_INT_RGB ), "png", folder.resolve( "picture.png" ).toFile() );
        Files.writeString( folder.resolve( "notes.txt" ), "text" );
        // The folder path gets a trailing slash, and the filter keeps only *.png, so notes.txt
        // must be absent from the answer.
        String content = "{\"folder\":\"" + folder + "/\",\"filter\":\"*.png\"}";
        String preview = "{\"path\":\"" + folder.resolve( "picture.png" ) + "\"}";

        HttpClient anonymous = TestHost.newClient();
        // Each method answers a client without a login with a message body instead of data.
        assertTrue( send( anonymous, post( "/start/?method=filesystem_roots", "{}" ) ).body().contains( "A login is required." ) );
        assertTrue( send( anonymous, post( "/start/?method=filesystem_foldercontent", content ) ).body().contains( "A login is required." ) );
        assertTrue( send( anonymous, post( "/start/?method=filesystem_previewdata", preview ) ).body().contains( "A login is required." ) );

        HttpClient client = TestHost.newClient();
        TestHost.login( client, "admin", "adminadmin" );
        assertTrue( send( client, post( "/start/?method=filesystem_roots", "{}" ) ).body().contains( "\"path\":\"/\"" ) );
        String files = send( client, post( "/start/?method=filesystem_foldercontent", content ) ).body();
        assertTrue( files.contains( "\"label\":\"picture.png\"" ) && !files.contains( "notes.txt" ), files );
        // The filter takes a comma-separated list of patterns. *.TXT must still match notes.txt,
        // so this assertion relies on case not mattering in the pattern.
        String both = send( client, post( "/start/?method=filesystem_foldercontent", content.replace( "*.png", "*.TXT,*.png" ) ) ).body();
        assertTrue( both.contains( "picture.png" ) && both.contains( "notes.txt" ), both );
        assertTrue( send( client, post( "/start/?method=filesystem_previewdata", preview ) ).body().contains( "\"previewurl\":\"data:image/png;base64," ) );
        // The regex has no DOTALL flag, so it needs the JSON on one line. It takes the first hex
        // iconid after the picture.png label. If nothing matches, replaceAll returns the whole
        // body, and the icon request would then fail the Content-Type check.
        String iconId = files.replaceAll( ".*\"label\":\"picture.png\".*?\"iconid\":\"([0-9a-f]+)\".*", "$1" );
        assertEquals( "image/png", send( client, request( "/start/?method=getfilesystemicon&id=" + iconId ) ).headers().firstValue( "Content-Type" ).orElse( "" ) );
    }
}
