/*
 * Answers the "takeoutdata" call with a summary of one user account's stored data. It requires a
 * signed-in caller who either asks about their own account or holds the users-and-groups manager
 * admin permission. It then loads the account and asks every registered takeout provider for its
 * data. Each data item becomes one description block of label, values and type entries, ordered by
 * provider priority and then by item priority.
 */
package com.inet.remote.gui.takeout;

import com.inet.authentication.AccessForbiddenException;
import com.inet.http.ClientMessageException;
import com.inet.id.GUID;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.takeout.TakeoutData;
import com.inet.usersandgroups.api.takeout.TakeoutDataEntry;
import com.inet.usersandgroups.api.takeout.TakeoutDataProvider;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Service for GDPR Takeout.
 */
public class TakeoutDataServiceMethod extends ServiceMethod<TakeoutDataRequestData, TakeoutDataResponseData> {

    /*
     * (non-Javadoc)
     * @see com.inet.remote.gui.angular.ServiceMethod#getMethodName()
     */
    @Override
    public String getMethodName()
    {
        return "takeoutdata";
    }

    /*
     * (non-Javadoc)
     * @see com.inet.remote.gui.angular.ServiceMethod#getMethodType()
     */
    @Override
    public short getMethodType()
    {
        return 1;
    }

    public TakeoutDataResponseData buildResponse( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, TakeoutDataRequestData requestData ) throws IOException
    {

        // A null id means no one is signed in, so the call is refused before any request data is
        // read.
        GUID me = UserManager.getInstance().getCurrentUserAccountID();
        if( me == null )
        {
            throw new AccessForbiddenException();
        }

        // The requested id is parsed into a GUID so the ownership check below compares GUIDs
        // rather than raw strings.
        GUID userAccountGuid = new GUID( requestData.getUserid() );
        //user can see his own data, users with the users and groups manager permission can see all data
        if( !SystemPermissionChecker.checkAccess( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER_ADMIN )
                && !Objects.equals( me, userAccountGuid ) )
        {
            // The wording matches the missing-account case, so a caller without the permission
            // gets the same answer whether or not the account exists.
            throw new ClientMessageException("User could not be found or you don't have the permisson to see user's data.");
        }

        // The account is read through the recovery-enabled user manager, not the plain instance
        // used above for the caller's id.
        UserAccount userAccount = UserManager.getRecoveryEnabledInstance().getUserAccount( userAccountGuid );
        if ( userAccount == null ) {
            throw new ClientMessageException("User could not be found or you don't have the permisson to see user's data.");
        }

        ServerPluginManager serverMgr = ServerPluginManager.getInstance();

        TakeoutDataResponseData takeoutData = new TakeoutDataResponseData(userAccount.getDisplayName());

        List<TakeoutDataProvider> providers = serverMgr.get( TakeoutDataProvider.class );
        // Providers run in ascending priority, so one with priority 5 contributes its blocks
        // before one with priority 10.
        providers.sort( Comparator.comparingInt( TakeoutDataProvider::getPriority ) );
        for( TakeoutDataProvider provider : providers )
        {
            List<TakeoutData> dataList = provider.getTakeoutData(userAccount);
            // A provider that returns null or an empty list adds no blocks.
            if (dataList == null || dataList.isEmpty()) {
                continue;
            }
            // Within one provider, items are likewise ordered by ascending priority before being
            // turned into blocks.
            dataList.sort( Comparator.comparingInt( TakeoutData::getPriority ) );
            for (TakeoutData data : dataList) {
                TakeoutDataDescription takeoutDataDescription = new TakeoutDataDescription(data.getDisplayName());
                List<? extends TakeoutDataEntry> summary = data.getSummary();
                for (TakeoutDataEntry entry : summary) {
                    // The entry type goes out as its enum constant name, so the client receives a
                    // plain string.
                    takeoutDataDescription.addSummaryEntry(entry.getLabel(), entry.getData(), entry.getType().name());
                }
                takeoutData.addDataDescription(takeoutDataDescription);
            }
        }

        return takeoutData;
    }

    /*
     * (non-Javadoc)
     * @see com.inet.remote.gui.angular.ServiceMethod#invoke(jakarta.servlet.http.HttpServletRequest, jakarta.servlet.http.HttpServletResponse, java.lang.Object)
     */
    @Override
    public TakeoutDataResponseData invoke( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, TakeoutDataRequestData requestData ) throws IOException
    {
        // All the work happens in buildResponse.
        return buildResponse(request, response, requestData);
    }

}
