/*
 * Stand-in for the host platform's user avatar renderer.
 * Here: serves the stored avatar of a user scaled to the size, or paints the initials of the display name.
 */
package com.inet.plugin.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import com.inet.field.fieldtypes.FieldTypeFactory;
import com.inet.id.GUID;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.user.BinaryDataKey;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

public class UserAvatar {

    /** The key of the avatar provider that the user has chosen; null for uploaded images. */
    public static final UserField<String> FIELD_AVATAR_PROVIDER =
        new UserField<String>( "avatarprovider", FieldTypeFactory.auto().withoutSearchTag() );

    /** The binary data of the avatar image of a user (PNG). */
    public static final BinaryDataKey BINARYKEY_USERAVATAR = new BinaryDataKey( "useravatar", false, false );

    /** The largest width or height of a stored avatar. */
    private static final int STORED_SIZE = 500;

    /**
     * Same as {@link #getAvatar(GUID, int, boolean, UserManager)} with the plain user manager.
     * @param userID the user
     * @param size the width and height in pixels
     * @param generated whether the painted initials are wanted even if an image is stored
     * @return the PNG, or null for an unknown user unless generated is set
     * @throws IOException if the image cannot be read or written
     */
    public static byte[] getAvatar( GUID userID, int size, boolean generated ) throws IOException {
        return getAvatar( userID, size, generated, UserManager.getInstance() );
    }

    /**
     * @param userID the user
     * @param size the width and height in pixels
     * @param generated whether the painted initials are wanted even if an image is stored
     * @param userManager the user manager to look up the user
     * @return the PNG, or null for an unknown user unless generated is set
     * @throws IOException if the image cannot be read or written
     */
    public static byte[] getAvatar( GUID userID, int size, boolean generated, UserManager userManager )
        throws IOException {
        BufferedImage image = render( userID, size, generated, userManager, false );
        return image == null ? null : ImagePainter.png( image );
    }

    /**
     * The avatar cut to a circle on a transparent background.
     * @param userID the user
     * @param size the width and height in pixels
     * @param userManager the user manager to look up the user
     * @return the PNG, or null for an unknown user
     * @throws IOException if the image cannot be read or written
     */
    public static byte[] getCircleAvatar( GUID userID, int size, UserManager userManager ) throws IOException {
        BufferedImage image = render( userID, size, false, userManager, true );
        return image == null ? null : ImagePainter.png( image );
    }

    /**
     * Cuts the given area out of an uploaded image and scales it down to the stored size.
     * @param in the uploaded image
     * @param width the width of the area, 0 or less for the rest of the image
     * @param height the height of the area, 0 or less for the rest of the image
     * @param left the left edge of the area
     * @param top the top edge of the area
     * @return the PNG, or null if the data is no image
     * @throws IOException if the data cannot be read
     */
    public static byte[] createScaledUserImage( InputStream in, int width, int height, int left, int top )
        throws IOException {
        BufferedImage source = ImageIO.read( in );
        if( source == null ) {
            return null;
        }
        int x = Math.max( 0, Math.min( left, source.getWidth() - 1 ) );
        int y = Math.max( 0, Math.min( top, source.getHeight() - 1 ) );
        int w = width <= 0 ? source.getWidth() - x : Math.min( width, source.getWidth() - x );
        int h = height <= 0 ? source.getHeight() - y : Math.min( height, source.getHeight() - y );
        BufferedImage area = source.getSubimage( x, y, w, h );
        double factor = Math.min( 1, STORED_SIZE / (double)Math.max( w, h ) );
        return ImagePainter.png( ImagePainter.cover( area, (int)Math.round( w * factor ), (int)Math.round( h * factor ), false ) );
    }

    private static BufferedImage render( GUID userID, int size, boolean generated, UserManager userManager,
                                         boolean circle ) throws IOException {
        UserAccount account = userID == null ? null : userManager.getUserAccount( userID );
        if( account != null && !generated ) {
            BufferedImage stored = null;
            try( InputStream in = userManager.getBinaryData( userID, BINARYKEY_USERAVATAR ) ) {
                if( in != null ) {
                    stored = ImageIO.read( in );
                }
            }
            if( stored != null ) {
                return ImagePainter.cover( stored, size, size, circle );
            }
        }
        if( account == null && !generated ) {
            return null;
        }
        String name = account == null ? null : account.getDisplayName();
        return ImagePainter.letters( ImagePainter.initials( name ), ImagePainter.color( String.valueOf( userID ) ), size, circle );
    }
}
