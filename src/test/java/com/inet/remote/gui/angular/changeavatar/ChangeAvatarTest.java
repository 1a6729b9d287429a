/*
 * Checks the avatar upload and removal of the admin account end to end over HTTP. A multipart
 * request carries a crop box and a PNG, and the avatar URL is then sampled at one pixel to tell
 * the uploaded picture from the default one. The image is red all over, so a red centre means the
 * upload took effect. The sample is taken again after a refused removal and after an accepted one,
 * and the refused removal comes from a fresh client with no login.
 */
package com.inet.remote.gui.angular.changeavatar;

import static com.inet.host.TestHost.login;
import static com.inet.host.TestHost.post;
import static com.inet.host.TestHost.request;
import static com.inet.host.TestHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.inet.host.TestHost;

/**
 * A user uploads an image as the avatar, sees it at /images/user/&lt;id&gt; and removes it again (a
 * client without login may not), over HTTP against the started host.
 */
public class ChangeAvatarTest {

    /**
     * The account id used both in the avatar URL and as userOrGroupId in the upload and removal
     * requests.
     */
    private static final String ADMIN = "5f3c6a0e2b7d4c19a8e1f0b2c3d4e5f6";

    private final HttpClient client = TestHost.newClient();

    /**
     * Fetches the avatar at size 20 and reads pixel (10, 10), the middle of a 20-pixel image. The
     * body is taken as bytes because ImageIO needs the raw image data.
     */
    private int centerOfAvatar() throws Exception {
        HttpResponse<byte[]> avatar = client.send( request( "/images/user/" + ADMIN + "?size=20" ).build(), HttpResponse.BodyHandlers.ofByteArray() );
        return ImageIO.read( new ByteArrayInputStream( avatar.body() ) ).getRGB( 10, 10 );
    }

    @Test
    void uploadedImageBecomesTheAvatarUntilRemoved() throws Exception {
        login( client, "admin", "adminadmin" );
        BufferedImage red = new BufferedImage( 8, 8, BufferedImage.TYPE_INT_RGB );
        Graphics graphics = red.getGraphics();
        graphics.setColor( Color.RED );
        graphics.fillRect( 0, 0, 8, 8 );
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body is written by hand with boundary B. First comes a json part with a 4 by 4 crop
        // at (2, 2), which lies wholly inside the 8 by 8 red square. Then comes the image part,
        // whose PNG bytes follow directly and are closed by the --B-- delimiter.
        body.write( ("--B\r\nContent-Disposition: form-data; name=\"json\"\r\n\r\n{\"userOrGroupId\":\"" + ADMIN
                     + "\",\"width\":4,\"height\":4,\"left\":2,\"top\":2}\r\n--B\r\n"
                     + "Content-Disposition: form-data; name=\"image\"; filename=\"red.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes( StandardCharsets.UTF_8 ) );
        ImageIO.write( red, "png", body );
        body.write( "\r\n--B--\r\n".getBytes( StandardCharsets.UTF_8 ) );
        send( client, request( "/start/?method=changeavatar.savecurrentuserimage" ).header( "Content-Type", "multipart/form-data; boundary=B" )
                                                                               .POST( HttpRequest.BodyPublishers.ofByteArray( body.toByteArray() ) ) );
        assertEquals( Color.RED.getRGB(), centerOfAvatar() );

        String remove = "{\"userOrGroupId\":\"" + ADMIN + "\",\"removeImage\":true}";
        // A client without a login gets 403, and the next sample shows the avatar unchanged.
        assertEquals( 403, send( TestHost.newClient(), post( "/start/?method=changeavatar.savecurrentuserimage", remove ) ).statusCode() );
        assertEquals( Color.RED.getRGB(), centerOfAvatar() );
        send( client, post( "/start/?method=changeavatar.savecurrentuserimage", remove ) );
        assertNotEquals( Color.RED.getRGB(), centerOfAvatar() );
    }
}
