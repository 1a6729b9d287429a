/*
 * Tells the avatar editor which avatar providers apply to a user or group and which one is
 * currently selected. getAvatarProvider first checks the login and permissions, then resolves the
 * account or group. It collects the provider map and the selection inside an Executable handed to
 * runIfPluginLoaded for the "avatar" plugin. The map of provider key to display name becomes a
 * list of LocalizedKey objects. If the Executable does not run, the response carries an empty list
 * and a null selection. invoke only delegates to getAvatarProvider.
 */
package com.inet.remote.gui.angular.changeavatar;

import com.inet.authentication.AccessForbiddenException;
import com.inet.classloader.I18nMessages;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.http.ClientMessageException;
import com.inet.id.GUID;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.Executable;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * Service for retrieving the possible avatar providers.
 */
public class GetAvatarProviderService extends ServiceMethod<GetAvatarProviderRequestData, GetAvatarProviderResponseData>
{
    /**
     * Error texts come from the changeavatar resource bundle, loaded relative to this class.
     */
    private static final I18nMessages messages = new I18nMessages(
            "com.inet.remote.gui.angular.changeavatar.i18n.LanguageResources", GetAvatarProviderService.class );

    @Override
    public String getMethodName()
    {
        return "changeavatar.getavatarprovider";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    /**
     * Determines every avatar provider for an entity and the currently selected provider key for the requested entity.
     *
     * @param request  {@link HttpServletRequest}
     * @param response {@link HttpServletResponse}
     * @param input    POJO of type {@link GetAvatarProviderRequestData} providing the user or group id
     * @return POJO of type {@link GetAvatarProviderResponseData} containing the named values of all providers
     *         and the selected provider
     * @throws IOException thrown if an I/O error occurs
     */
    public GetAvatarProviderResponseData getAvatarProvider( @Nonnull HttpServletRequest request,
                                                            @Nonnull HttpServletResponse response,
                                                            GetAvatarProviderRequestData input ) throws IOException
    {
        GUID userOrGroupId = input.getUserOrGroupId();
        // The user must have an account and requesting user must have the permission or be the target user
        // Therefore the user is never null if the checks suceed
        GUID accountID = UserManager.getInstance().getCurrentUserAccountID();
        if( accountID == null || userOrGroupId == null )
        {
            // No login or no target id ends the call before any permission check or lookup.
            throw new AccessForbiddenException();
        }
        else if( !"group".equalsIgnoreCase( input.getTargetType() ) && !accountID.equals( userOrGroupId ) //
                && !SystemPermissionChecker.checkAccess( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER_CREATEUSERS ) )
        {
            // Only user targets are checked here: access is allowed for the caller's own account
            // or with the create-users permission. Group targets skip this test and are checked in
            // the next branch.
            throw new AccessForbiddenException( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER_CREATEUSERS );
        }
        else if( "group".equalsIgnoreCase( input.getTargetType() ) )
        {
            // Groups need the admin permission even when the caller could edit user accounts.
            if( !SystemPermissionChecker.checkAccess( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER_ADMIN ) )
            {
                throw new AccessForbiddenException( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER_ADMIN );
            }
            UserGroupInfo userGroup = UserGroupManager.getRecoveryEnabledInstance().getGroup( userOrGroupId );

            // An inactive group is rejected exactly like a missing one, using the same message key
            // as a missing user account.
            if( userGroup == null || !userGroup.isActive() )
            {
                throw new ClientMessageException( messages.getMsg( "changeavatar.error.nouseraccount" ) );
            }

            Map<String, String> providers = new HashMap<>();
            // The Executable can only write to effectively final holders, so the map and the
            // AtomicReference collect its results.
            AtomicReference<String> selectedProvider = new AtomicReference<>( null );
            ServerPluginManager.getInstance().runIfPluginLoaded( "avatar", new Executable()
            {
                @Override
                public void execute()
                {
                    // For a group without an email address this adds nothing, and the selection
                    // below is null as well.
                    providers.putAll( ChangeAvatarUtils.getAvailableProvidersForGroup( userGroup ) );
                    selectedProvider.set( ChangeAvatarUtils.getGroupAvatarProvider( userGroup ) );
                }
            } );

            // Each map entry becomes a LocalizedKey of provider key and display name. The order
            // follows HashMap iteration, so the list is not sorted.
            return new GetAvatarProviderResponseData( providers.entrySet().stream()
                                                               .map( entry -> new LocalizedKey( entry.getKey(),
                                                                                                entry.getValue() ) )
                                                               .collect( Collectors.toList() ),
                                                      selectedProvider.get() );

        }

        // Any target type other than "group", compared ignoring case, lands here, including the
        // default "user" from a missing targetType.
        UserManager userManager = UserManager.getInstance();
        UserAccount userAccount = userManager.getUserAccount( userOrGroupId );

        // The message reuses the same key as the inactive-group case.
        if( userAccount == null )
        {
            throw new ClientMessageException( messages.getMsg( "changeavatar.error.nouseraccount" ) );
        }

        Map<String, String> providers = new HashMap<>();
        AtomicReference<String> selectedProvider = new AtomicReference<>( null );
        ServerPluginManager.getInstance().runIfPluginLoaded( "avatar", new Executable()
        {
            @Override
            public void execute()
            {
                // A user without a valid email address gets an empty map and a null selection,
                // because both helpers check the address first.
                providers.putAll( ChangeAvatarUtils.getAvailableProvidersForUser( userAccount ) );
                selectedProvider.set( ChangeAvatarUtils.getUserAvatarProvider( userAccount ) );
            }
        } );

        // The user branch builds its response the same way as the group branch, so clients get one
        // shape for both target types.
        return new GetAvatarProviderResponseData( providers.entrySet().stream()
                                                           .map( entry -> new LocalizedKey( entry.getKey(),
                                                                                            entry.getValue() ) )
                                                           .collect( Collectors.toList() ),
                                                  selectedProvider.get() );
    }

    @Override
    public GetAvatarProviderResponseData invoke( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response,
                                                 GetAvatarProviderRequestData input ) throws IOException
    {
        return getAvatarProvider( request, response, input );
    }

}
