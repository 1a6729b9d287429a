/*
 * Stand-in for the host platform's image reflection renderer. Here it draws the image scaled into
 * the target size with a border, a fading mirror image below it and a label under that, with
 * Java2D.
 */
package com.inet.lib.swing.image;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Renders a picture with its reflection and a label, e.g. the thumbnail of a report.
 */
public class ImageReflection {

    /**
     * Where a smaller image sits in the target area.
     */
    public enum CENTER_MODE {
        /** on the bottom line of the target area, centered horizontally */
        baseline
    }

    private int targetWidth = 96, targetHeight = 96, reflectionSize = 25, borderWidth, labelArc, startAlpha = 255;

    private Color borderColor = Color.GRAY, labelBg, reflectionBg = Color.WHITE;

    private Insets margin = new Insets( 0, 0, 0, 0 );

    private boolean reflectBorder = true;

    public void setTargetSize( int width, int height, boolean percent ) {
        targetWidth = width;
        targetHeight = height;
    }

    public void setReflectionSize( int size, boolean percent ) {
        reflectionSize = size;
    }

    public void setBorder( int width, Color color ) {
        borderWidth = width;
        borderColor = color;
    }

    public void setCenterMode( CENTER_MODE mode ) {
        // baseline is the only mode
    }

    public void setMargin( Insets margin ) {
        this.margin = margin;
    }

    public void setReflectBorder( boolean reflectBorder ) {
        this.reflectBorder = reflectBorder;
    }

    public void setLabelBg( Color color, int arc ) {
        labelBg = color;
        labelArc = arc;
    }

    public void setReflectionBGColor( Color color ) {
        reflectionBg = color;
    }

    public void setStartAlpha( int alpha ) {
        startAlpha = alpha;
    }

    /**
     * Draws the image, its reflection and the label.
     * @param image the image, scaled down to the target size
     * @param label the text below, may be null
     * @param foreground the text color
     * @param font the text font
     * @return the drawn image
     */
    public Image createReflection( Image image, String label, Color foreground, Font font ) {
        int imgW = Math.max( 1, image.getWidth( null ) ), imgH = Math.max( 1, image.getHeight( null ) );
        double scale = Math.min( 1, Math.min( (double)targetWidth / imgW, (double)targetHeight / imgH ) );
        int w = Math.max( 1, (int)(imgW * scale) ), h = Math.max( 1, (int)(imgH * scale) );
        BufferedImage probe = new BufferedImage( 1, 1, BufferedImage.TYPE_INT_ARGB );
        FontMetrics metrics = probe.createGraphics().getFontMetrics( font );
        int labelHeight = label == null ? 0 : metrics.getHeight() + 4;
        int width = margin.left + targetWidth + margin.right;
        int height = margin.top + targetHeight + reflectionSize + labelHeight + margin.bottom;

        BufferedImage result = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
        Graphics2D g = result.createGraphics();
        g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
        g.setColor( reflectionBg );
        g.fillRect( 0, 0, width, height );
        int x = margin.left + (targetWidth - w) / 2, y = margin.top + targetHeight - h;
        g.drawImage( image, x, y, w, h, null );
        g.setColor( borderColor );
        for( int i = 0; i < borderWidth; i++ ) {
            g.drawRect( x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i );
        }
        // the mirror image below, fading from the start alpha to transparent line by line
        int mirror = Math.min( reflectionSize, h );
        int skip = reflectBorder ? 0 : borderWidth;
        for( int line = 0; line < mirror - skip; line++ ) {
            float alpha = startAlpha / 255f * (1f - (float)line / mirror);
            g.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, alpha ) );
            int src = (int)((h - 1 - skip - line) / scale);
            g.drawImage( image, x, y + h + line, x + w, y + h + line + 1, 0, src, imgW, src + 1, null );
        }
        g.setComposite( AlphaComposite.SrcOver );
        if( label != null ) {
            int top = margin.top + targetHeight + reflectionSize;
            if( labelBg != null ) {
                g.setColor( labelBg );
                g.fillRoundRect( margin.left, top, targetWidth, labelHeight, labelArc, labelArc );
            }
            g.setColor( foreground );
            g.setFont( font );
            g.drawString( label, margin.left + Math.max( 0, (targetWidth - metrics.stringWidth( label )) / 2 ), top + 2 + metrics.getAscent() );
        }
        g.dispose();
        return result;
    }
}
