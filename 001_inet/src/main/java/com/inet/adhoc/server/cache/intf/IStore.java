package com.inet.adhoc.server.cache.intf;

import java.net.URL;

/**
 * The store of the layouts and data views.
 */
public interface IStore {

    /**
     * @return the root folder; a placeholder folder while the store cannot be read
     */
    AdHocFolder getRootFolder();

    /**
     * @return the URL of the root folder, null if it is unknown
     */
    URL getRootURL();
}
