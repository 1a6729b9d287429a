/*
 * Collects the root entries of every file system protocol the logged-in caller asks for into one
 * FSRoots, in the order the protocols are listed. Each protocol name is resolved to a
 * FileSystemService plugin and its roots are appended. A protocol whose plugin is not loaded, or
 * which the user may not access, is skipped, so the result can be partial or empty instead of
 * failing.
 */
package com.inet.remote.gui.angular.filechooser;

import com.inet.authentication.AccessForbiddenException;
import com.inet.permissions.AccessDeniedException;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Provides the roots of the requested file system protocols.
 */
public class FileSystemRootsMethod extends ServiceMethod<FSRootsRequest, FSRoots>
{

    public FSRoots listRoots( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, FSRootsRequest rootsRequest )
      throws IOException
    {
        if( UserManager.getInstance().getCurrentUserAccount() == null )
        {
            throw new AccessForbiddenException();
        }
        ServerPluginManager pm = ServerPluginManager.getInstance();
        List<FSFile> roots = new ArrayList<>();

        ArrayList<String> protocols = rootsRequest.getProtocols();
        // Without a protocol list only the "file" protocol is queried; an empty list instead
        // yields an empty FSRoots.
        if( protocols == null )
        {
            protocols = new ArrayList<>();
            protocols.add( "file" );
        }
        for( String protocol : protocols )
        {
            try
            {
                FileSystemService fileSystemService = pm.getSingleInstanceByName( FileSystemService.class, protocol, false );
                List<FSFile> serviceRoots = fileSystemService.getRoots();
                // A service may return null for its roots, which counts as contributing nothing.
                if( serviceRoots != null )
                {
                    roots.addAll( serviceRoots );
                }
            }
            catch( AccessDeniedException e )
            {
                // if the current user has not access to a protocol the protocol is ignored
            }
            catch( IllegalStateException e )
            {
                // if the protocol is not loaded the protocol is ignored
            }
        }
        return new FSRoots( roots );
    }

    @Override
    public String getMethodName()
    {
        return "filesystem_roots";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public FSRoots invoke( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, FSRootsRequest input ) throws IOException
    {
        // Only forwards to listRoots, so invoke carries the same login check and skipping rules.
        return listRoots( request, response, input );
    }

}
