/*
 * Maps the current user's stored settings to .store files in one directory. New file names carry a
 * prefix built from the user's ID. Files carrying a prefix from the user's first login ID are
 * listed as well. The user is fixed when the store is constructed, and construction fails with
 * IllegalArgumentException when there is no current user.
 */
package com.inet.adhoc.server.cache.impl.userstore;

import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * A FileUserStore stores the users settings in a folder of this server at the
 * file system.
 * 
 */
public class FileUserStore extends AbstractUserStore
{

    private String userKey;

    /**
     * Null when the account has no login settings; the file filter then matches on the user ID
     * prefix only.
     */
    private String loginKey;

    private final File directory;

    /**
     * Create a new instance.
     * 
     * @param directory the directory to store the data.
     */
    public FileUserStore( File directory )
    {
        this.directory = directory;

        UserAccount userAccount = UserManager.getInstance().getCurrentUserAccount();
        if( userAccount == null )
        {
            throw new IllegalArgumentException( "Cannot create a storage for an unknown user" );
        }
        List<LoginSettings> loginSettings = userAccount.getLoginSettings();
        // Only the first login setting is used.
        if( loginSettings != null && loginSettings.size() > 0 )
        {
            // we have a login key
            loginKey = loginSettings.get( 0 ).getLoginID();
            loginKey = loginKey.replaceAll( "[/\\\\:*?\"<>|]", "" ); // remove
                                                                     // all
                                                                     // forbidden
                                                                     // chars in
                                                                     // linux
                                                                     // and
                                                                     // windows
        }
        // Always set, so files created by this store are always named after the user ID.
        userKey = userAccount.getID().toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<AbstractStoredFile> createStoredFiles()
    {
        List<AbstractStoredFile> list = new ArrayList<>();
        // listFiles returns null when the directory cannot be listed, which yields an empty list.
        File[] files = directory.listFiles( new UserStoreFileFilter() );
        if( files != null )
        {
            for( File file : files )
            {
                list.add( new FileStoredFile( file ) );
            }
        }
        return list;
    }

    private String userFilePrefix()
    {
        return "adhoc_" + userKey + "_";
    }

    private String loginFilePrefix()
    {
        return "adhoc_" + loginKey + "_";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AbstractStoredFile createStoredFile()
    {
        // For userKey "42" at millisecond 1700 this gives adhoc_42_1700.store; the timestamp
        // separates entries of the same user.
        File file = new File( directory, userFilePrefix() + System.currentTimeMillis() + ".store" );
        return new FileStoredFile( file );
    }

    /**
     * Accepts a file only when it ends in .store and starts with the user ID prefix or, if a login
     * key exists, with the login key prefix.
     */
    private class UserStoreFileFilter implements FileFilter
    {

        @Override
        public boolean accept( File pathname )
        {
            String fileName = pathname.getName();

            if( !fileName.endsWith( ".store" ) )
            {
                return false;
            }

            if( fileName.startsWith( userFilePrefix() ) )
            {
                return true;
            }

            if( loginKey != null )
            {
                return fileName.startsWith( loginFilePrefix() );
            }

            return false;
        }
    }

}
