/*
 * Answers the file chooser's service call by listing one folder of a pluggable file system. invoke
 * casts the request data and passes it to getFolderContent. That method picks a FileSystemService,
 * normalizes the requested path with it and lists the children. It then drops files that do not
 * match the wildcard filter and gathers the parent, the folder itself and its chain of ancestors
 * into one FSFiles result. A missing service, or an access denial raised inside the lookup, yields
 * null instead of a result.
 */
package com.inet.remote.gui.angular.filechooser;

import com.inet.classloader.I18nMessages;
import com.inet.http.ClientMessageException;
import com.inet.permissions.AccessDeniedException;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Service method that lists the content of a folder.
 */
public class FolderContentMethod extends ServiceMethod
{

    /**
     * List with all children of a folder
     *
     * @param req the http request
     * @param response the http response
     * @param filesRequest the folder to list
     * @return the folder with the children of the folder
     * @throws IOException signature
     */
    public FSFiles getFolderContent( HttpServletRequest req, HttpServletResponse response, FSFilesRequest filesRequest ) throws IOException
    {
        // This check runs before the try block, so a request without a logged-in account fails
        // with AccessDeniedException. Access denials raised later by the service are turned into a
        // null result instead.
        if (UserManager.getInstance().getCurrentUserAccount() == null)
        {
            throw new AccessDeniedException();
        }
        String folderPath = filesRequest.getFolder();
        String basePath = filesRequest.getBasePath();
        try
        {
            //find the proper file system.
            FileSystemService responsibleService = null;
            String protocol = filesRequest.getProtocol();
            if (protocol == null)
            {
                // Without an explicit protocol, the services are sorted with the shared comparator
                // and the first one that claims the raw folder path wins. The comparator therefore
                // decides which service gets a path that several services would accept.
                List<FileSystemService> services = (List<FileSystemService>)ServerPluginManager.getInstance().get(
                    FileSystemService.class);
                Collections.sort(services, FileSystemService.FILESYSTEMSERVICE_COMPARATOR);
                for (FileSystemService service : services)
                {
                    if (service.isResponsible(folderPath))
                    {
                        responsibleService = service;
                        break;
                    }
                }
            }
            else
            {
                try
                {
                    // With a protocol, the service is looked up by name. An IllegalStateException
                    // from the lookup is treated like an unknown protocol and leads to the null
                    // result below.
                    responsibleService = (FileSystemService)ServerPluginManager.getInstance().getSingleInstanceByName(FileSystemService.class, protocol,
                        false);
                }
                catch (IllegalStateException e)
                {
                    responsibleService = null;
                }
            }
            if (responsibleService == null)
            {
                return null;
            }

            // normalize the folder path
            folderPath = responsibleService.normalizePath(basePath, folderPath);

            //get all folder content
            List<FSFile> files = responsibleService.getFileSystemFiles(folderPath, filesRequest.isDirectoriesOnly());
            // A null list is how a service reports a folder it cannot read; the local service
            // returns null without the configuration permission or when the directory cannot be
            // listed. It becomes a localized client message naming the normalized path.
            if (files == null)
            {
                I18nMessages i18n = new I18nMessages("com.inet.remote.gui.angular.i18n.LanguageResources", FolderContentMethod.class);
                throw new ClientMessageException(i18n.getMsg("error.filechooser.inaccessable", folderPath));
            }

            // filter the folder content by the file pattern, folders are kept
            String filter = filesRequest.getFilter();
            if (filter != null && filter.length() > 0 && !"*.*".equals(filter))
            {
                // The wildcard becomes a regular expression matched against the whole lowercased
                // label. For example, "*.TXT" becomes ".*\.txt", which accepts "notes.txt" but not
                // "notes.txt.bak". A null, empty or "*.*" filter skips filtering.
                filter = filter.toLowerCase().replace(".", "\\.").replace("*", ".*");
                // The explicit iterator allows entries to be removed while walking the list.
                // Directories are never filtered out.
                for (Iterator<FSFile> iterator = files.iterator(); iterator.hasNext();)
                {
                    FSFile fsFile = iterator.next();
                    if (fsFile.isDir())
                    {
                        continue;
                    }
                    if (!fsFile.getLabel().toLowerCase().matches(filter))
                    {
                        iterator.remove();
                    }
                }
            }

            FSFile parent = responsibleService.getParent(folderPath);

            //get folder
            FSFile base = responsibleService.getFolder(folderPath);

            //load up all folders
            List<FSFile> roots = new ArrayList<FSFile>();
            if (base != null)
            {
                roots.add(0, base); //already loaded
                FSFile currentFile = base;
                // Walks upwards until the service returns null, inserting each ancestor at the
                // front so roots ends up ordered top down. For the local service and "/a/b/" this
                // gives "/", "/a/", "/a/b/".
                while ((currentFile = responsibleService.getParent(currentFile.getPath())) != null)
                {
                    roots.add(0, currentFile);
                }
            }

            // currentFolder is the entry for the path exactly as normalized, while base is its
            // containing folder with a trailing separator. The two differ when the path names a
            // file.
            FSFile currentFolder = responsibleService.getFile(folderPath);

            //generate a wrapper containing all objects
            return new FSFiles(files, currentFolder, parent, base, roots);
        }
        catch (AccessDeniedException ade)
        {
            // Access denials from the service calls end the request quietly with null.
            return null;
        }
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
    public Object invoke( HttpServletRequest req, HttpServletResponse response, Object data ) throws IOException
    {
        // The request data is cast without a check, so a payload of any other type fails with
        // ClassCastException.
        return getFolderContent(req, response, (FSFilesRequest)data);
    }

}
