package com.inet.adhoc.server.cache.intf;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A file of a layout store: a layout (.rpt), a data view (.dataview) or a folder's name file.
 */
public interface AdHocFile {

    /**
     * @return the folder that holds this file
     */
    AdHocFolder getParent();

    /**
     * @return the content; the caller closes it. null if the file cannot be read.
     */
    InputStream getContent();

    /**
     * @return the file name with its extension
     */
    String getName();

    /**
     * @return the time of the last change in milliseconds
     */
    long lastModified();

    /**
     * @return the URL from which the layout is loaded
     * @throws MalformedURLException if the file has no URL
     */
    URL toURL() throws MalformedURLException;

    /**
     * @return true if the file is not to be listed
     */
    boolean isHidden();
}
