package com.inet.adhoc.server.cache.impl.userstore;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.server.cache.intf.IUserStore;
import com.inet.adhoc.server.cache.intf.IUserStoreFactory;
import com.inet.report.repository.CCFolder;
import com.inet.report.repository.Repository;
import com.inet.report.repository.RepositoryManager;
import com.inet.report.repository.abstracts.AbstractFolder;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * A factory to access a new RepositoryUserStoreFactory. A repository userstore
 * can be unlocked, when there is a user perspective, provided or created.
 * 
 */
public class RepositoryUserStoreFactory implements IUserStoreFactory
{

    /**
     * {@inheritDoc}
     */
    @Override
    public IUserStore getUserStoreAccess()
    {
        Repository repo = RepositoryManager.getInstance().getActiveRepository();
        if( repo == null )
        {
            return null;
        }
        try
        {
            // Checked here so that a missing, unwritable or uncreatable folder gives no store, not
            // a later failure.
            getStoreFolder();
        }
        catch( UserStoreException e )
        {
            return null;
        }
        return repo.hasHomeFolder() ? new RepositoryUserStore( this ) : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean operational()
    {
        // Always true; whether a store is available is decided per call by getUserStoreAccess.
        return true;
    }

    /**
     * Get write access to the user folder.
     * 
     * @return the user folder
     * @throws UserStoreException thrown if no folder can shown
     */
    public CCFolder getStoreFolder() throws UserStoreException
    {
        Repository repository = RepositoryManager.getInstance().getActiveRepository();
        if( repository == null )
        {
            throw new UserStoreException( ErrorCodes.errorUserStoreNoRepo, true );
        }

        UserAccount currentUserAccount = UserManager.getInstance().getCurrentUserAccount();
        // The display name is used only as a parameter of the error messages below.
        String userName = currentUserAccount != null ? currentUserAccount.getDisplayName() : "unauthenticated user";
        if( !repository.hasHomeFolder() )
        {
            throw new UserStoreException( ErrorCodes.errorUserStoreHomeInactive, true, userName );
        }
        CCFolder homeFolder = repository.getHomeFolder();
        if( homeFolder == null )
        {
            throw new UserStoreException( ErrorCodes.errorUserStoreHomeCouldNotBeCreated, true, userName );
        }

        // be sure, that we can create a sub folder
        if( !homeFolder.isWritable() )
        {
            throw new UserStoreException( ErrorCodes.errorUserStoreHomeNotWritable, true, userName );
        }

        // create sub folder for the ad hoc settings
        CCFolder sub = homeFolder.getFolder( ".adhoc" );
        if( sub == null )
        {
            // Created through the folder implementation, which assumes the home folder is an
            // AbstractFolder.
            if( ( (AbstractFolder)homeFolder ).getCCFolderImpl().createFolderImpl( ".adhoc" ) == null )
            {
                throw new UserStoreException( ErrorCodes.errorUserStoreCouldNotCreateSubfolder, true, userName );
            }
            // Fetched again because a result of null still means there is no folder to return.
            sub = homeFolder.getFolder( ".adhoc" );
        }

        if( sub == null )
        {
            // we need a store folder.
            throw new UserStoreException( ErrorCodes.errorUserStoreHomeNotWritable, true, userName );
        }

        return sub;
    }

}
