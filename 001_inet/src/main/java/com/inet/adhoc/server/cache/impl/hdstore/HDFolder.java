/*
 * Presents a directory on disk as an ad hoc folder tree. Each listing call reads the directory
 * anew, wrapping readable files as HDFile and readable subdirectories as child HDFolder objects
 * with this folder as parent. The object also acts as its own permission access. It loads the
 * folder's permission settings through FilePermissions when a permission file exists, and caches
 * them until that file's modification time advances.
 */
package com.inet.adhoc.server.cache.impl.hdstore;

import com.inet.adhoc.server.cache.intf.AdHocFile;
import com.inet.adhoc.server.cache.intf.AdHocFolder;
import com.inet.adhoc.server.cache.intf.IPermissionAccess;
import com.inet.logging.LogManager;
import com.inet.permissions.url.FilePermissions;
import com.inet.permissions.url.PermissionUrlObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * AdHocFolder directly implemented by a java.io.File
 *
 */
public class HDFolder implements AdHocFolder, IPermissionAccess {

    private final File root;

    private final AdHocFolder parent;

    /**
     * The permission file's modification time at the last load. It is 0 until a file is first
     * seen, so the first existing file triggers a load.
     */
    private long lastPermissionModified;

    private PermissionUrlObject permissionUrlObject;

    public HDFolder(File root, AdHocFolder parent) {
        this.root = root;
        this.parent = parent;
    }

    @Override
    public AdHocFile getFile(String filename) {
        File file = new File(root, filename);
        if (file.exists() && !file.isDirectory() && file.canRead()) {
            return new HDFile(this, file);
        }
        return null;
    }

    @Override
    public List<AdHocFile> getFiles() {
        List<AdHocFile> newFiles = new ArrayList<AdHocFile>();
        // listFiles returns null when root is not a readable directory or an I/O error occurs, and
        // the result is then an empty list.
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory() && file.canRead()) {
                    newFiles.add(new HDFile(this, file));
                }
            }
        }
        return newFiles;
    }

    @Override
    public List<AdHocFolder> getFolders() {
        List<AdHocFolder> newFolder = new ArrayList<AdHocFolder>();
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && file.canRead()) {
                    newFolder.add(new HDFolder(file, this));
                }
            }
        }
        return newFolder;
    }

    @Override
    public String getName() {
        return root.getName();
    }

    @Override
    public AdHocFolder getParent() {
        return parent;
    }

    @Override
    public long lastModified() {
        return root.lastModified();
    }

    @Override
    public boolean canAccess(String user) {
        // If no permission settings have been loaded, access is refused.
        PermissionUrlObject obj = loadPermissions();
        if (obj == null) {
            return false;
        }
        return obj.checkAccess(1);
    }

    private PermissionUrlObject loadPermissions() {
        // The .inet.permissions file takes precedence, and reportPermissions.xml is used only when
        // it is absent.
        File permissionFile = new File(root, ".inet.permissions");
        if (!permissionFile.isFile()) {
            permissionFile = new File(root, "reportPermissions.xml");
        }
        if (permissionFile.isFile()) {
            long lastModified = permissionFile.lastModified();
            // reload only if the permission file has changed
            if (lastPermissionModified < lastModified) {
                try {
                    permissionUrlObject = FilePermissions.getPermission(root.toURI().toURL());
                } catch (Exception e) {
                    LogManager.getApplicationLogger().error(e);
                }
                lastPermissionModified = lastModified;
            }
        }

        return permissionUrlObject;
    }

    @Override
    public IPermissionAccess getPermissionsAccess() {
        return this;
    }

    @Override
    public void done() {
    }
}
