/*
 * Lists and creates stored settings as resources of the current user's repository store folder,
 * obtained through the shared factory.
 */
package com.inet.adhoc.server.cache.impl.userstore;

import com.inet.report.repository.CCFolder;
import com.inet.report.repository.CCResource;

import java.util.ArrayList;
import java.util.List;

/**
 * A RepositoryUserStore stores the given layouts as ressources to the user
 * repository perspective.
 * 
 */
public class RepositoryUserStore extends AbstractUserStore
{

    private final RepositoryUserStoreFactory factory;

    /**
     * Create a isntance.
     * 
     * @param factory to access the folder.
     */
    public RepositoryUserStore( RepositoryUserStoreFactory factory )
    {
        this.factory = factory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<AbstractStoredFile> createStoredFiles()
    {
        List<AbstractStoredFile> list = new ArrayList<>();
        try
        {
            CCFolder folder = factory.getStoreFolder();
            // No folder, or a folder error caught below, yields an empty list rather than an
            // exception.
            if( folder == null )
            {
                return list;
            }
            List<CCResource> resources = folder.getResources();
            if( resources != null )
            {
                // Every resource in the folder becomes an entry, without filtering by name or
                // extension.
                for( CCResource resource : resources )
                {
                    list.add( new RepositoryStoredFile( resource.getName(), factory ) );
                }
            }
        }
        catch( UserStoreException e )
        {
            // ignore
        }
        return list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AbstractStoredFile createStoredFile()
    {
        // Entries are named by the current millisecond plus .xml, for example 1700.xml.
        return new RepositoryStoredFile( Long.toString( System.currentTimeMillis() ) + ".xml", factory );
    }

}
