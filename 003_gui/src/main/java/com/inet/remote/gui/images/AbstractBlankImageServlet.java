package com.inet.remote.gui.images;

import com.inet.http.PluginServlet;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * Abstract class to show a blank image
 *
 */
public abstract class AbstractBlankImageServlet implements PluginServlet
{
    /**
     * Shared by all subclasses and keyed by size such as "16x16"; access is guarded by
     * synchronizing on the map itself.
     */
    private static HashMap<String, byte[]> imageCache = new HashMap<String, byte[]>();


    @Override
    public void init( ServletConfig config )
        throws ServletException
    {
        // not needed
    }

    @Override
    public void destroy()
    {
        // not needed
    }

    /**
     * Create and transfer a blank image to the client. This method is thread safe.
     *
     * @param req the request from the client
     * @param res the response
     * @throws IOException if an I/O error occurs
     */
    protected void serveDefaultImage( HttpServletRequest req, HttpServletResponse res ) throws IOException
    {
        serveImage( req, res, 16, 16 );
    }

    /**
     * Create and transfer a blank image to the client. This method is thread safe.
     *
     * @param req the request from the client
     * @param res the response
     * @param w width of the image
     * @param h height of the image
     * @throws IOException if an I/O error occurs
     */
    protected void serveImage( HttpServletRequest req, HttpServletResponse res, int w, int h )
        throws IOException
    {
        byte[] content;
        // Generation and insertion happen under one lock, so each size is rendered at most once.
        synchronized( imageCache )
        {
            String key = w + "x" + h;
            content = imageCache.get( key );
            if( content == null )
            {
                // If PNG encoding fails, the empty array is cached and served for that size from
                // then on.
                content = new byte[0];
                // A fresh ARGB image is fully transparent, which gives the blank image.
                BufferedImage image = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );

                try
                {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    ImageIO.write( image, "png", os );
                    os.flush();
                    content = os.toByteArray();
                }
                catch( IOException e )
                {
                    AngularApplicationServlet.LOGGER.error( e );
                }

                imageCache.put( key, content );
            }
        }

        AngularContentService.serveStaticContent( req, res, new ByteArrayInputStream( content ),
                                                  System.currentTimeMillis(), "image/png", true );
    }
}
