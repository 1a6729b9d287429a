/*
 * Hands out a FileUserStore over a fixed directory for the current user, or null when the
 * directory is missing or not writable or there is no current user.
 */
package com.inet.adhoc.server.cache.impl.userstore;

import com.inet.adhoc.server.cache.intf.IUserStore;
import com.inet.adhoc.server.cache.intf.IUserStoreFactory;
import com.inet.report.BaseUtils;

import java.io.File;

/**
 * A factory to create a new FileUserStore access.
 * 
 */
public class FileUserStoreFactory implements IUserStoreFactory
{

    private File directory;

    /**
     * Create a instance.
     * 
     * @param directory the storage place to store the settings.
     */
    public FileUserStoreFactory( File directory )
    {
        this.directory = directory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IUserStore getUserStoreAccess()
    {
        if( operational() )
        {
            try
            {
                return new FileUserStore( directory );
            }
            catch( IllegalArgumentException e )
            {
                // FileUserStore throws IllegalArgumentException when there is no current user; it
                // is logged at debug level and the store is reported as unavailable by returning
                // null.
                if( BaseUtils.isDebug() )
                {
                    BaseUtils.debug( "Ad hoc reporting storage disabled for an anonymous user" );
                }
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean operational()
    {
        // Checked on every call, so a directory that appears later makes the factory usable.
        return directory.exists() && directory.canWrite();
    }

}
