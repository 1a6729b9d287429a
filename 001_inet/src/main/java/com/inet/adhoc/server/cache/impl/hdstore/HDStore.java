/*
 * Provides a store rooted at one directory on disk. The root folder and its URL are built once in
 * the constructor, and each request for the root folder checks again whether the directory is
 * readable.
 */
package com.inet.adhoc.server.cache.impl.hdstore;

import com.inet.adhoc.server.cache.impl.NullAdHocFolder;
import com.inet.adhoc.server.cache.intf.AdHocFolder;
import com.inet.adhoc.server.cache.intf.IStore;
import com.inet.report.BaseUtils;
import com.inet.report.i18n.ReportErrorCode;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The implementation of the IStore for the HDStore
 *
 */
public class HDStore implements IStore {

    private final File root;

    private URL rootURL;

    private AdHocFolder rootFolder;

    private AdHocFolder emptyFolder = new NullAdHocFolder("---");

    private boolean errorReported = false;

    /**
     * Create a new Store based on HD and a root file
     *
     * @param root the root folder of the store
     */
    public HDStore(File root) {
        this.root = root;
        rootFolder = new HDFolder(root, null);
        try {
            if (root.canRead()) {
                // The URL stays null if the directory is unreadable at construction, so getRootURL
                // keeps returning null even after it becomes readable.
                rootURL = root.toURI().toURL();
            }
        } catch (MalformedURLException e) {
            if (BaseUtils.isError()) {
                BaseUtils.error(e);
            }
        }
    }

    @Override
    public URL getRootURL() {
        return rootURL;
    }

    @Override
    public AdHocFolder getRootFolder() {
        // An unreadable root yields the placeholder empty folder named ---, and the error is
        // logged at most once per store so repeated requests do not flood the log.
        if (!root.canRead()) {
            if (BaseUtils.isError() && !errorReported) {
                BaseUtils.error(ReportErrorCode.errorCreatingStoreHD.getMsg());
                errorReported = true;
            }
            return emptyFolder;
        }
        return rootFolder;
    }

}
