/*
 * Exposes one ResourceFile as the root of an ad hoc store: the constructor wraps it in a root
 * folder and resolves its URL once, and getRootFolder hands back that root only while the file is
 * an existing directory, otherwise a placeholder folder named "---", logging the failure once per
 * instance.
 */
package com.inet.adhoc.server.cache.impl.resourcestore;

import com.inet.adhoc.server.cache.impl.NullAdHocFolder;
import com.inet.adhoc.server.cache.intf.AdHocFolder;
import com.inet.adhoc.server.cache.intf.IStore;
import com.inet.plugin.fs.ResourceFile;
import com.inet.report.BaseUtils;
import com.inet.report.i18n.Msg;
import com.inet.report.i18n.ReportErrorCode;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Provides access to an GenericResourceStore.
 *
 */
public class ResourceFileStore implements IStore {

    private final ResourceFile resourceFile;

    private AdHocFolder rootFolder;

    private AdHocFolder emptyFolder = new NullAdHocFolder("---");

    /**
     * Set after the first logged failure, so repeated getRootFolder calls on a broken store log
     * only once.
     */
    private boolean errorReported = false;

    private URL rootURL;

    /**
     * @param resourceFile the resourceFile to use as store
     */
    public ResourceFileStore(ResourceFile resourceFile) {
        this.resourceFile = resourceFile;
        if (resourceFile != null) {
            this.rootFolder = new ResourceStoreFolder(resourceFile, null);
            try {
                // On a malformed URL the error is logged and rootURL stays null, which getRootURL
                // then returns.
                rootURL = resourceFile.getURL();
            } catch (MalformedURLException e) {
                if (BaseUtils.isError()) {
                    BaseUtils.error(e);
                }
            }
        }
    }

    @Override
    public URL getRootURL() {
        return rootURL;
    }

    @Override
    public AdHocFolder getRootFolder() {
        // Checked on every call, so a store whose directory appears later starts returning the
        // real root folder.
        if (resourceFile == null || !resourceFile.isDirectory()) {
            if (BaseUtils.isError() && !errorReported) {
                BaseUtils.error(Msg.getMsg(ReportErrorCode.errorCreatingStoreHD.name()));
                errorReported = true;
            }
            return emptyFolder;
        }
        return rootFolder;
    }
}
