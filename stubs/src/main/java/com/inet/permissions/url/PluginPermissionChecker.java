/*
 * Stand-in for the host platform's URL permission checker that a plug-in registers: whether a
 * report at a URL may be read or run. The host asks no checker here; the plug-in's checker is
 * registered and can be asked.
 */
package com.inet.permissions.url;

import java.net.URL;

import com.inet.permissions.AccessDeniedException;

public interface PluginPermissionChecker {

    /**
     * @param url the URL of a report
     * @return true if the report may be run
     * @throws AccessDeniedException if the access is denied
     */
    boolean checkExecutePermission( URL url ) throws AccessDeniedException;

    /**
     * @param url the URL of a report
     * @return true if a report may lie there
     * @throws AccessDeniedException if the access is denied
     */
    boolean checkReportLocation( URL url ) throws AccessDeniedException;
}
