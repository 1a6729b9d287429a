package com.inet.adhoc.server.cache.intf;

import java.util.List;

import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.server.cache.impl.userstore.UserStoreException;

/**
 * The saved wizard settings of one user.
 */
public interface IUserStore {

    /**
     * @return the saved settings, a list of {@link IUserStoredSettings}
     */
    @SuppressWarnings( "rawtypes" )
    List getStoredFiles();

    /**
     * @param name the name to save under
     * @param layoutTarget the path of the layout
     * @param pages the pages to save
     * @return the saved settings
     * @throws UserStoreException if saving fails
     */
    IUserStoredSettings add( String name, String layoutTarget, List<Page> pages ) throws UserStoreException;

    /**
     * @param settings the saved settings to remove
     */
    void remove( IUserStoredSettings settings );
}
