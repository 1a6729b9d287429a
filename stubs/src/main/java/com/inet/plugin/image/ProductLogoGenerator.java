/*
 * Stand-in for the host platform's logo generator.
 * Here: paints the logo as an icon with the first letter of the title, followed by the title unless only the icon is wanted.
 */
package com.inet.plugin.image;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ProductLogoGenerator {

    private static final String PRODUCT_NAME = "Remote GUI";

    private static final String VENDOR_NAME = "i-net software";

    private static final Map<List<Object>, byte[]> CACHE = new ConcurrentHashMap<>();

    /**
     * Same as the method with all parameters, with a logo URL being loaded.
     * @param logoURL the URL of a logo image to use, or null
     * @param title the title to paint, or null for the product or vendor name
     * @param height the height in pixels
     * @param iconOnly whether only the icon is painted
     * @param inverse whether light colors for a dark background are used
     * @param vendorLogo whether the vendor logo instead of the product logo is wanted
     * @param useDefault whether a logo is painted if no logo URL is given; false gives null then
     * @param cache whether the result is kept for the next call with the same parameters
     * @return the PNG, or null
     * @throws IOException if the image cannot be written
     */
    public static byte[] getLogo( String logoURL, String title, int height, boolean iconOnly, boolean inverse,
                                  boolean vendorLogo, boolean useDefault, boolean cache ) throws IOException {
        return getLogo( logoURL, title, height, iconOnly, inverse, vendorLogo, useDefault, cache, true );
    }

    /**
     * @param logoURL the URL of a logo image to use, or null
     * @param title the title to paint, or null for the product or vendor name
     * @param height the height in pixels
     * @param iconOnly whether only the icon is painted
     * @param inverse whether light colors for a dark background are used
     * @param vendorLogo whether the vendor logo instead of the product logo is wanted
     * @param useDefault whether a logo is painted if no logo URL is given; false gives null then
     * @param cache whether the result is kept for the next call with the same parameters
     * @param loadURL whether a given logo URL is loaded
     * @return the PNG, or null
     * @throws IOException if the image cannot be written
     */
    public static byte[] getLogo( String logoURL, String title, int height, boolean iconOnly, boolean inverse,
                                  boolean vendorLogo, boolean useDefault, boolean cache, boolean loadURL )
        throws IOException {
        List<Object> key = Arrays.asList( logoURL, title, height, iconOnly, inverse, vendorLogo, useDefault, loadURL );
        byte[] logo = cache ? CACHE.get( key ) : null;
        if( logo == null ) {
            logo = createLogo( logoURL, title, Math.max( height, 1 ), iconOnly, inverse, vendorLogo, useDefault, loadURL );
            if( cache && logo != null ) {
                CACHE.put( key, logo );
            }
        }
        return logo;
    }

    private static byte[] createLogo( String logoURL, String title, int height, boolean iconOnly, boolean inverse,
                                      boolean vendorLogo, boolean useDefault, boolean loadURL ) throws IOException {
        if( logoURL != null && loadURL ) {
            BufferedImage image;
            try {
                image = ImageIO.read( new URL( logoURL ) );
            } catch( IOException e ) {
                image = null;
            }
            if( image != null ) {
                int width = Math.max( 1, image.getWidth() * height / image.getHeight() );
                return ImagePainter.png( ImagePainter.cover( image, width, height, false ) );
            }
        }
        if( !useDefault ) {
            return null;
        }
        String text = title != null && !title.isBlank() ? title : vendorLogo ? VENDOR_NAME : PRODUCT_NAME;
        BufferedImage icon = ImagePainter.letters( text.trim().substring( 0, 1 ).toUpperCase(), ImagePainter.color( text ),
                                                   height, false );
        if( iconOnly ) {
            return ImagePainter.png( icon );
        }
        Font font = new Font( Font.SANS_SERIF, Font.PLAIN, Math.max( 1, height / 2 ) );
        Graphics2D measure = icon.createGraphics();
        FontMetrics metrics = measure.getFontMetrics( font );
        measure.dispose();
        int gap = Math.max( 1, height / 4 );
        BufferedImage logoImage = new BufferedImage( height + gap + metrics.stringWidth( text ) + gap, height,
                                                     BufferedImage.TYPE_INT_ARGB );
        Graphics2D g = ImagePainter.graphics( logoImage );
        g.drawImage( icon, 0, 0, null );
        g.setFont( font );
        g.setColor( inverse ? Color.WHITE : Color.DARK_GRAY );
        g.drawString( text, height + gap, (height - metrics.getHeight()) / 2 + metrics.getAscent() );
        g.dispose();
        return ImagePainter.png( logoImage );
    }
}
