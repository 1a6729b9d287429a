/*
 * Grants execute and report-location permission for a URL only when it names a local file whose
 * normalized path lies under the root URL of the layout storage held by the static request handler
 * factory. Both checks share one test, and any step that fails refuses the URL rather than raising
 * an error.
 */
package com.inet.adhoc.server;

import com.inet.adhoc.io.IRequestHandlerFactory;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.url.PluginPermissionChecker;

import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Implementation of {@link PluginPermissionChecker} that only allow read or execution if the file is inside the root
 * folder
 *
 */
public class AdhocPermissionChecker implements PluginPermissionChecker {

    @Override
    public boolean checkExecutePermission(URL url) throws AccessDeniedException {
        return isInsideRoot(url);
    }

    private boolean isInsideRoot(URL url) {
        if (url == null) {
            return false;
        }
        if (url.getProtocol() != null && !"file".equals(url.getProtocol().toLowerCase())) {
            return false;
        }
        AHRequestHandlerFactory factory = (AHRequestHandlerFactory)IRequestHandlerFactory.getStaticInstance();
        if (factory == null) {
            return false;
        }
        URL rootURL = factory.getLayoutStorage().getRootURL();
        if (rootURL == null) {
            return false;
        }
        try {
            // Normalizing removes '.' and '..' segments before the prefix test, so root
            // /data/layouts and file /data/layouts/../x.rpt give /data/x.rpt, which is refused.
            // Whole name elements are compared, so /data/layouts2 is not inside /data/layouts.
            Path path = Paths.get(url.toURI()).toAbsolutePath().normalize();
            Path rootPath = Paths.get(rootURL.toURI()).toAbsolutePath().normalize();
            return path.startsWith(rootPath);
        } catch (URISyntaxException | IllegalArgumentException | FileSystemNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean checkReportLocation(URL url) throws AccessDeniedException {
        return isInsideRoot(url);
    }
}
