/*
 * Resolves a class-path PNG icon for a file name or extension and streams it back through
 * AngularContentService.serveStaticContent. getImage is public and static, so the same lookup is
 * usable without a request.
 */
package com.inet.remote.gui.angular.mimetypes;

import com.inet.annotations.InternalApi;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URL;

import javax.annotation.Nonnull;

/**
 * Returns the mimetype image depending on parameter 'name'.
 *
 * If no image is found for a specific mime type (png images), a default 'file' icon is returned.
 */
@InternalApi
public class GetMimeTypeImage extends ServiceMethod<Void, Void>
{

    @Override
    public Void invoke( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, Void input ) throws IOException
    {
        // The size parameter is optional: a missing or non-numeric value makes parseInt throw,
        // which is caught, so 32 remains.
        int iconSize = 32;
        try
        {
            iconSize = Integer.parseInt( request.getParameter( "size" ) );
        }
        catch( Exception e )
        {
            // iconSize is still 32
        }

        String name = request.getParameter( "name" );
        URL resource = getImage( iconSize, name );

        AngularContentService.serveStaticContent( request, response, resource, "", true );
        return null;
    }

    public static @Nonnull URL getImage( int iconSize, String name )
    {
        String imageLocation = "/com/inet/remote/gui/images/mimetypes/";
        // Lookups try the requested size first and then 32, so a size with no matching icon falls
        // back to the 32-pixel variant.
        int[] sizes = new int[]{iconSize, 32};
        URL resource = null;
        if( !StringFunctions.isEmpty( name ) )
        {
            int point = name.lastIndexOf( '.' );
            // For "Report.PDF" the last dot gives "pdf", tried as pdf_<size>.png. A name without a
            // dot, or whose only dot is its first character, is used whole and not lower-cased, so
            // "PDF" looks for PDF_<size>.png.
            String extension = point > 0 ? name.substring( point + 1 ).toLowerCase() : name;
            for( int size : sizes )
            {
                resource = GetMimeTypeImage.class.getResource( imageLocation + extension + "_" + size + ".png" );
                if( resource != null )
                {
                    break;
                }
            }
        }
        // Reached for an empty name or for an extension with no icon at either size; the generic
        // file icon is then tried in the same size order.
        if( resource == null )
        {
            // take 'file' icon
            for( int size : sizes )
            {
                resource = GetMimeTypeImage.class.getResource( imageLocation + "file_" + size + ".png" );
                if( resource != null )
                {
                    break;
                }
            }
        }
        if( resource == null )
        {
            // in the very worst case we return the file_32.png image.
            resource = GetMimeTypeImage.class.getResource( imageLocation + "file_32.png" );
        }
        return resource;
    }

    @Override
    public String getMethodName()
    {
        return "mimetypes.getmimetypeimage";
    }

    @Override
    public short getMethodType()
    {
        return 2;
    }

}
