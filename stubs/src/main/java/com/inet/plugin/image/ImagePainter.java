/*
 * Stand-in helper for the host platform's image renderers (not a host class itself).
 * Here: paints letters on colored squares or circles, scales images and encodes them as PNG.
 */
package com.inet.plugin.image;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

class ImagePainter {

    /**
     * @param seed any text
     * @return a color that always is the same for the same text
     */
    static Color color( String seed ) {
        float hue = (seed.hashCode() & 0xffff) / (float)0x10000;
        return Color.getHSBColor( hue, 0.55f, 0.75f );
    }

    /**
     * @param name a display name
     * @return the first letters of the first and the last word, upper case; "?" for no name
     */
    static String initials( String name ) {
        if( name == null || name.isBlank() ) {
            return "?";
        }
        String[] words = name.trim().split( "\\s+" );
        String result = words[0].substring( 0, 1 );
        if( words.length > 1 ) {
            result += words[words.length - 1].substring( 0, 1 );
        }
        return result.toUpperCase();
    }

    /**
     * @param text the letters
     * @param background the color behind the letters
     * @param size the width and height in pixels
     * @param circle whether the color fills a circle instead of the square
     * @return the image
     */
    static BufferedImage letters( String text, Color background, int size, boolean circle ) {
        size = Math.max( size, 1 );
        BufferedImage image = new BufferedImage( size, size, BufferedImage.TYPE_INT_ARGB );
        Graphics2D g = graphics( image );
        g.setColor( background );
        if( circle ) {
            g.fill( new Ellipse2D.Double( 0, 0, size, size ) );
        } else {
            g.fillRect( 0, 0, size, size );
        }
        g.setColor( Color.WHITE );
        g.setFont( new Font( Font.SANS_SERIF, Font.BOLD, Math.max( 1, size * 2 / (text.length() > 1 ? 5 : 3) ) ) );
        FontMetrics metrics = g.getFontMetrics();
        int x = (size - metrics.stringWidth( text )) / 2;
        int y = (size - metrics.getHeight()) / 2 + metrics.getAscent();
        g.drawString( text, x, y );
        g.dispose();
        return image;
    }

    /**
     * Scales the image so that it covers the area and cuts off what is outside.
     * @param source the image
     * @param width the width in pixels
     * @param height the height in pixels
     * @param circle whether only a circle of the area is painted
     * @return the new image
     */
    static BufferedImage cover( BufferedImage source, int width, int height, boolean circle ) {
        width = Math.max( width, 1 );
        height = Math.max( height, 1 );
        double factor = Math.max( width / (double)source.getWidth(), height / (double)source.getHeight() );
        int w = (int)Math.ceil( source.getWidth() * factor );
        int h = (int)Math.ceil( source.getHeight() * factor );
        BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
        Graphics2D g = graphics( image );
        if( circle ) {
            g.setClip( new Ellipse2D.Double( 0, 0, width, height ) );
        }
        g.drawImage( source, (width - w) / 2, (height - h) / 2, w, h, null );
        g.dispose();
        return image;
    }

    /**
     * @param image the image
     * @return the image as PNG
     * @throws IOException if encoding fails
     */
    static byte[] png( BufferedImage image ) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write( image, "png", out );
        return out.toByteArray();
    }

    static Graphics2D graphics( BufferedImage image ) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
        g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
        return g;
    }
}
