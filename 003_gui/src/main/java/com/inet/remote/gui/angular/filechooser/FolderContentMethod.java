/*
 * Lists a folder for the file chooser. It picks a file system service either by the requested
 * protocol name or, when none is given, as the first service in comparator order that accepts the
 * path. It then normalizes the path against the base path, loads the entries and drops plain files
 * that do not match the extension filter. The parent, the folder itself, the chain of ancestors
 * from the top down and the entry for the exact path are packed into one FSFiles result. A null
 * result means no service applies or access was denied, while a folder that cannot be listed
 * becomes a client-facing error message.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Method to load all file descriptions for the folder content or an file
 * information.
 */
public class FolderContentMethod extends ServiceMethod<FSFilesRequest, FSFiles>
{
    /**
     * Returns the content of the requested folder, filtered by the request's
     * filter, together with the folder, its parent and the chain of parents.
     *
     * @param req The servlet request
     * @param res The servlet response
     * @param foldersRequest the request containing all settings
     * @return the folder content or null if no service is responsible or access is denied
     * @throws IOException if the folder is not accessible
     */
    public FSFiles getFolderContent(@Nonnull HttpServletRequest req, @Nonnull HttpServletResponse res, FSFilesRequest foldersRequest) throws IOException
    {
        // Requests without a current user account are rejected before any file system is touched.
        if (UserManager.getInstance().getCurrentUserAccount() == null)
        {
            throw new AccessForbiddenException();
        }
        String folder = foldersRequest.getFolder();
        String basePath = foldersRequest.getBasePath();
        try
        {
            FileSystemService service = null;
            final String protocol = foldersRequest.getProtocol();
            if (protocol == null)
            {
                List<FileSystemService> services = ServerPluginManager.getInstance().get(FileSystemService.class);
                // Sorting first makes the choice repeatable: when several services accept the same
                // path, the one ranked first by the comparator wins.
                Collections.sort(services, FileSystemService.FILESYSTEMSERVICE_COMPARATOR);
                for (FileSystemService fService : services)
                {
                    if (fService.isResponsible(folder))
                    {
                        service = fService;
                        break;
                    }
                }
            }
            else
            {
                try
                {
                    // An unknown protocol name raises IllegalStateException, which is caught so
                    // that service stays null and null is returned below.
                    service = ServerPluginManager.getInstance().getSingleInstanceByName(FileSystemService.class, protocol, false);
                }
                catch (IllegalStateException e)
                {
                    //no service found for the requested protocol, stop here
                }
            }
            if (service == null)
            {
                return null;
            }

            folder = service.normalizePath(basePath, folder);
            // The local service returns null here when the permission check fails or the directory
            // cannot be listed, and that null becomes a translated error naming the folder.
            List<FSFile> files = service.getFileSystemFiles(folder, foldersRequest.isDirectoriesOnly());
            if (files == null)
            {
                throw new ClientMessageException(AngularApplicationServlet.I18N.getMsg("error.filechooser.inaccessable", folder));
            }

            String filter = foldersRequest.getFilter();
            // A null, empty or "*.*" filter keeps every entry.
            if (filter != null && filter.length() > 0 && !"*.*".equals(filter))
            {
                filter = filter.toLowerCase();

                if (filter.contains(","))
                {
                    // Worked example: "*.PNG,*.jpg" is lowercased to "*.png,*.jpg", joined to
                    // "(*.png|*.jpg)", then dots are escaped and stars widened, giving
                    // "(.*\.png|.*\.jpg)".
                    filter = "(" + String.join("|", filter.split(",")) + ")";
                }

                filter = filter.replace(".", "\\.");
                filter = filter.replace("*", ".*");

                for (Iterator<FSFile> iterator = files.iterator(); iterator.hasNext();)
                {
                    FSFile file = iterator.next();
                    // Directories are never filtered out, so the user can still navigate into
                    // them.
                    if (!file.isDir())
                    {
                        String filename = file.getLabel().toLowerCase();
                        // String.matches must match the whole lowercase label, so "*.txt" keeps
                        // "a.txt" but drops "a.txt.bak".
                        if (!filename.matches(filter))
                        {
                            iterator.remove();
                        }
                    }
                }
            }
            FSFile parent = service.getParent(folder);
            FSFile folderFile = service.getFolder(folder);
            List<FSFile> parentFiles = new ArrayList<FSFile>();
            if (folderFile != null)
            {
                parentFiles.add(0, folderFile);
                FSFile nextParent = folderFile;
                // Each ancestor is inserted at index 0, so parentFiles runs from the topmost
                // ancestor down to the folder itself; the loop stops when getParent returns null
                // at a root.
                while ((nextParent = service.getParent(nextParent.getPath())) != null)
                {
                    parentFiles.add(0, nextParent);
                }
            }
            // selectedFile describes the exact path, which may be a file, whereas folderFile is
            // the directory that contains it.
            FSFile selectedFile = service.getFile(folder); // the file as file
            return new FSFiles(files, selectedFile, parent, folderFile, parentFiles);
        }
        catch (AccessDeniedException e)
        {
            // no access
        }
        return null;
    }


    @Override
    public String getMethodName()
    {
        return "filesystem_foldercontent";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public FSFiles invoke(@Nonnull HttpServletRequest req, @Nonnull HttpServletResponse resp, FSFilesRequest payload) throws IOException
    {
        // The payload is handed straight on, so the null and exception rules of getFolderContent
        // apply unchanged.
        return getFolderContent(req, resp, payload);
    }
}
