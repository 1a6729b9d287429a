/*
 * Serves a logged-in user's request for the preview data of one file. It picks a FileSystemService
 * in one of two ways: by the protocol named in the request, or, without one, by asking each
 * registered service in comparator order whether it is responsible for the path. That service then
 * joins the base path and path and builds the preview. A missing service or an
 * AccessDeniedException yields null, while a service that returns no preview data becomes a
 * ClientMessageException naming the complete path.
 */
package com.inet.remote.gui.angular.filechooser;

import com.inet.authentication.AccessForbiddenException;
import com.inet.http.ClientMessageException;
import com.inet.permissions.AccessDeniedException;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Provides the preview data of a file for the angular file chooser
 *
 */
public class FileSystemPreviewMethod extends ServiceMethod<FSPreviewRequest, FSPreview>
{

    public FSPreview preview( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, FSPreviewRequest previewRequest )
      throws IOException
    {
        // The login check sits outside the try block, so an anonymous caller gets
        // AccessForbiddenException rather than the null that is returned for denied access further
        // down.
        if( UserManager.getInstance().getCurrentUserAccount() == null )
        {
            throw new AccessForbiddenException();
        }
        final String path = previewRequest.getPath();
        final String basePath = previewRequest.getBasePath();
        try
        {
            FileSystemService fileSystemService = null;
            String protocol = previewRequest.getProtocol();
            if( protocol == null )
            {
                // Sorting first makes the choice depend only on the comparator: the first service
                // in that order whose isResponsible accepts the path wins, and later services are
                // never asked.
                List<FileSystemService> fsServices = ServerPluginManager.getInstance().get( FileSystemService.class );
                Collections.sort( fsServices, FileSystemService.FILESYSTEMSERVICE_COMPARATOR );

                for( FileSystemService fs : fsServices )
                {
                    if( fs.isResponsible( path ) )
                    {
                        fileSystemService = fs;
                        break;
                    }
                }
            }
            else
            {
                try
                {
                    // A protocol that no loaded plugin provides raises IllegalStateException here;
                    // it is swallowed, so fileSystemService stays null and the method returns
                    // null.
                    fileSystemService = ServerPluginManager.getInstance().getSingleInstanceByName( FileSystemService.class, protocol, false );
                }
                catch( IllegalStateException ex )
                {
                    // plugin not available
                }
            }
            // Reached both when no service claims the path and when the named protocol is unknown;
            // in both cases the client receives null, not an error.
            if( fileSystemService == null )
            {
                return null;
            }
            // The combined path is what the service previews and what the error message below
            // shows to the user.
            String completePath = fileSystemService.normalizePath( basePath, path );
            FSPreview previewData = fileSystemService.getPreviewData( completePath );
            if( previewData == null )
            {
                throw new ClientMessageException( AngularApplicationServlet.I18N.getMsg( "error.filechooser.inaccessable", completePath ) );
            }
            return previewData;
        }
        catch( AccessDeniedException ex )
        {
            // the user has no access to the folder or file, return null
            return null;
        }
    }

    @Override
    public String getMethodName()
    {
        return "filesystem_previewdata";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public FSPreview invoke( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, FSPreviewRequest input ) throws IOException
    {
        // Only forwards to preview, so both entry points share the same checks and results.
        return preview( request, response, input );
    }

}
