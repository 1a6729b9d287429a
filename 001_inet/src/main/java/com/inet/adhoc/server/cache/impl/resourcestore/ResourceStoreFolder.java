/*
 * Adapts a directory ResourceFile to AdHocFolder, building ResourceStoreFile and
 * ResourceStoreFolder children on demand with this folder as their parent, so a tree is walked
 * lazily from the root without caching listings. The folder also answers permission checks itself:
 * canAccess loads a permission file from the directory and keeps the parsed result until that
 * file's timestamp moves forward.
 */
package com.inet.adhoc.server.cache.impl.resourcestore;

import com.inet.adhoc.server.cache.intf.AdHocFile;
import com.inet.adhoc.server.cache.intf.AdHocFolder;
import com.inet.adhoc.server.cache.intf.IPermissionAccess;
import com.inet.logging.LogManager;
import com.inet.permissions.url.FilePermissions;
import com.inet.permissions.url.PermissionUrlObject;
import com.inet.plugin.fs.ResourceFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the files from an GenericResourceStore.
 */
public class ResourceStoreFolder implements AdHocFolder, IPermissionAccess {

    private final ResourceFile resourceFile;

    private final AdHocFolder parent;

    /**
     * @param resourceFile the resource file
     * @param parent the parent folder
     */
    public ResourceStoreFolder(ResourceFile resourceFile, AdHocFolder parent) {
        this.resourceFile = resourceFile;
        this.parent = parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AdHocFile getFile(String fileName) {
        // Returns null when the named child is a directory; otherwise the child is wrapped as a
        // file with this folder as parent.
        ResourceFile file = resourceFile.createChild(fileName);
        if (!file.isDirectory()) {
            return new ResourceStoreFile(this, file);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<AdHocFile> getFiles() {
        List<AdHocFile> files = new ArrayList<>();
        // The directory is listed again on each call; a null listing gives an empty list, and
        // subdirectories are skipped here because getFolders returns them.
        ResourceFile[] fs = resourceFile.listFiles();
        if (fs != null) {
            for (ResourceFile file : fs) {
                if (!file.isDirectory()) {
                    files.add(new ResourceStoreFile(this, file));
                }
            }
        }
        return files;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<AdHocFolder> getFolders() {
        List<AdHocFolder> folders = new ArrayList<>();
        ResourceFile[] fs = resourceFile.listFiles();
        if (fs != null) {
            for (ResourceFile file : fs) {
                if (file.isDirectory()) {
                    folders.add(new ResourceStoreFolder(file, this));
                }
            }
        }
        return folders;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return resourceFile.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AdHocFolder getParent() {
        return parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long lastModified() {
        return resourceFile.lastModified();
    }

    @Override
    public boolean canAccess(String permission) {
        PermissionUrlObject po = loadPermissions();
        if (po == null) {
            // no permissions are defined => deny access
            return false;
        }
        // The requested permission name is not consulted; the answer comes from the loaded
        // permission object alone.
        return po.checkAccess(1);
    }

    /**
     * Cached parse result, replaced only when the permission file's lastModified exceeds
     * lastPermissionsModified, which starts at 0.
     */
    private PermissionUrlObject permissions;

    private long lastPermissionsModified;

    /**
     * Loads the permissions of this folder, reloading them only if the permission file was modified.
     * @return the permissions or null if none were loaded
     */
    private PermissionUrlObject loadPermissions() {
        // The dot file takes precedence; the second name is tried only when the first file is
        // missing.
        ResourceFile file = resourceFile.createChild(".inet.permissions");
        if (file == null || !file.exists()) {
            file = resourceFile.createChild("reportPermissions.xml");
        }
        if (file != null) {
            long lastModified = file.lastModified();
            if (lastPermissionsModified < lastModified) {
                try {
                    permissions = FilePermissions.getPermission(file.getInputStream());
                } catch (Exception e) {
                    LogManager.getApplicationLogger().error(e);
                }
                // The timestamp is stored even when parsing fails, so a broken file is not read
                // again until it changes, and the previously loaded permissions stay in effect.
                lastPermissionsModified = lastModified;
            }
        }
        return permissions;
    }

    /**
     * Nothing to release; listings and permissions are read directly from the resource file.
     */
    @Override
    public void done() {
    }

    @Override
    public IPermissionAccess getPermissionsAccess() {
        // The folder is its own permission access object, so callers of getPermissionsAccess share
        // the cached permissions used by canAccess.
        return this;
    }
}
