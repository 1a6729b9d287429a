/*
 * Serves a file's icon as a PNG image to a logged-in user. The "id" parameter is an icon key
 * handed out earlier by a file system service, and "protocol" picks that service by name,
 * defaulting to the local "file" service. The service turns the key back into image bytes, which
 * are streamed as static content, and every lookup failure ends in a 404.
 */
package com.inet.remote.gui.angular.filechooser;

import com.inet.authentication.AccessForbiddenException;
import com.inet.permissions.AccessDeniedException;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;

/**
 * A method to get the icon for file.
 */
public class FileIconMethod extends ServiceMethod<Void, Void>
{

    @Override
    public Void invoke(@Nonnull HttpServletRequest req, @Nonnull HttpServletResponse resp, Void payload) throws IOException
    {
        // Requests without a current user account are rejected before any service is looked up.
        if (UserManager.getInstance().getCurrentUserAccount() == null)
        {
            throw new AccessForbiddenException();
        }
        String urlString = req.getParameter("id");
        String protocol = req.getParameter("protocol");
        if (protocol == null)
        {
            protocol = "file";
        }
        byte[] image = null;
        try
        {
            // A denied permission and an unknown protocol both leave image null, so they end in
            // the same 404 as an unknown key.
            FileSystemService fsService = ServerPluginManager.getInstance().getSingleInstanceByName(FileSystemService.class, protocol, false);
            image = fsService.getFileImage(urlString);
        }
        catch (AccessDeniedException e)
        {
            // no access to the service
        }
        catch (IllegalStateException e)
        {
            // no service found
        }

        if (image == null)
        {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        InputStream input = new ByteArrayInputStream(image);
        // The bytes are always sent with the PNG content type, which matches what the local
        // service renders.
        AngularContentService.serveStaticContent(req, resp, input, System.currentTimeMillis(), "image/png", true);
        return null;
    }

    @Override
    public String getMethodName()
    {
        return "getfilesystemicon";
    }

    @Override
    public short getMethodType()
    {
        return 2;
    }
}
