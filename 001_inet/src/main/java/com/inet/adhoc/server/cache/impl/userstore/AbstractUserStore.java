/*
 * Keeps a lazily loaded, in-memory list of a user's stored settings on top of subclasses that
 * enumerate existing entries and create new ones, and keeps that list in step with add and remove.
 */
package com.inet.adhoc.server.cache.impl.userstore;

import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.server.cache.intf.IUserStore;
import com.inet.adhoc.server.cache.intf.IUserStoredSettings;

import java.util.List;

/**
 * A implementation of a user store.
 * 
 */
public abstract class AbstractUserStore implements IUserStore
{

    /**
     * Null until first requested; the list from createStoredFiles is later added to and removed
     * from, so it must be mutable.
     */
    private List<AbstractStoredFile> storedFiles;

    /**
     * Creates a new StoredFile instances.
     */
    protected abstract List<AbstractStoredFile> createStoredFiles();

    /**
     * Create a new stored file with the right context.
     * 
     * @return new file instance.
     */
    protected abstract AbstractStoredFile createStoredFile();

    @Override
    public List<? extends IUserStoredSettings> getStoredFiles()
    {
        if( storedFiles == null )
        {
            storedFiles = createStoredFiles();
        }

        return storedFiles;
    }

    @Override
    public IUserStoredSettings add( String name, String layoutTarget, List<Page> pages ) throws UserStoreException
    {
        // A null name stores nothing and returns null.
        if( name != null )
        {
            AbstractStoredFile file = createStoredFile();
            try
            {
                file.save( name, layoutTarget, pages );
            }
            catch( UserStoreException e )
            {
                throw e;
            }
            // Makes sure the list is loaded before the new entry is appended, since storedFiles
            // may still be null here.
            getStoredFiles();
            storedFiles.add( file );
            return file;
        }

        return null;
    }

    @Override
    public void remove( IUserStoredSettings savedFile )
    {
        if( savedFile == null )
        {
            return;
        }

        // The list entry goes only after the backing data was deleted; it is matched by name
        // rather than identity, and at most one entry is removed.
        if( savedFile.delete() )
        {
            for( IUserStoredSettings store : getStoredFiles() )
            {
                if( store.getName().equals( savedFile.getName() ) )
                {
                    storedFiles.remove( store );
                    break;
                }
            }
        }
    }

}
