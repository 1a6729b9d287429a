package com.inet.remote.gui;

import com.inet.classloader.LoaderUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nextapp.echo2.app.Extent;
import nextapp.echo2.app.ResourceImageReference;

/**
 * The {@link StaticImageReference} extends {@link ResourceImageReference} with
 * loading the resource through the updateable class loader as a fallback.
 *
 */
public class StaticImageReference extends ResourceImageReference {

    public StaticImageReference(String resource) {
        super(resource);
    }

    /**
     * @param resourceName the resource name
     * @param contentType the content type
     * @param width the width
     * @param height the height
     */
    public StaticImageReference(String resourceName, String contentType, Extent width, Extent height) {
        super(resourceName, contentType, width, height);
    }

    /**
     * Return a render id for the image reference.
     * 
     * @return the render id
     */
    @Override
    public String getRenderId() {
        // Strips "/" and "_" from the resource path to build the id, so two paths that differ only
        // in those characters share one id.
        return getResource().replace( "/", "" ).replace( "_", "" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void render( OutputStream out ) throws IOException {
        InputStream in = null;
        try {
            byte[] buffer = new byte[4096];
            int length;

            in = Thread.currentThread().getContextClassLoader().getResourceAsStream( getResource() );
            if( in == null ) {
                in = LoaderUtils.getUpdateableClassLoader().getResourceAsStream( getResource() );
            }
            if( in == null ) {
                // Thrown before anything is written, so the output stays empty for a missing
                // resource.
                throw new IllegalArgumentException( "Specified resource does not exist: " + getResource() + "." );
            }
            do {
                // Copies in 4096-byte blocks until read returns -1 at end of stream; a read of 0
                // also ends the loop.
                length = in.read( buffer );
                if( length > 0 ) {
                    out.write( buffer, 0, length );
                }
            } while( length > 0 );
        } finally {
            if( in != null ) {
                try {
                    // A failure while closing is ignored so it cannot hide an exception from the
                    // copy.
                    in.close();
                } catch( IOException ex ) {
                    //ignore
                }
            }
        }
    }
}
