package com.inet.adhoc.server.cache.intf;

import java.io.IOException;
import java.util.List;

import com.inet.adhoc.base.page.Page;

/**
 * The wizard settings that a user saved under a name.
 */
public interface IUserStoredSettings {

    /**
     * @return the name under which the settings were saved
     */
    String getName();

    /**
     * @return the path of the layout in the layout store, e.g. "/folder/name" without ".rpt"
     */
    String getLayoutTarget();

    /**
     * @return the saved pages
     * @throws IOException if they cannot be read
     */
    List<Page> getStoredPages() throws IOException;

    /**
     * @return true if the saved settings are removed
     */
    boolean delete();
}
