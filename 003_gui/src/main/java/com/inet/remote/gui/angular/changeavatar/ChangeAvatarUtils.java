package com.inet.remote.gui.angular.changeavatar;

import com.inet.avatar.server.AvatarUtils;
import com.inet.avatar.server.providers.AvatarProvider;
import com.inet.http.ClientMessageException;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.image.GroupAvatar;
import com.inet.plugin.image.UserAvatar;
import com.inet.remote.gui.RemoteGuiServerPlugin;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.ui.fields.EmailAddressHelper;
import com.inet.usersandgroups.api.user.UserAccount;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Server Logic for changing the avatar on the edit User or edit Group Page
 */
public class ChangeAvatarUtils
{

    /**
     * Determines every avatar provider for this user.
     * If the user did not provide a valid mail address, no provider is available and the user will
     * be stuck with the default provider (manually upload picture)
     *
     * @param account the user in question
     * @return a List of all available avatar providers for that user.
     */
    public static @Nonnull Map<String, String> getAvailableProvidersForUser( UserAccount account )
    {
        String userMailAddress = account.getValue( UsersAndGroups.FIELD_EMAIL );

        // User avatar editing is only possible if the user has a valid mail address
        if( EmailAddressHelper.get().getFirstEmailAddress( userMailAddress ) == null )
            return new HashMap<>();

        // Maps each provider key to its display name.
        return AvatarUtils.getAvailableProviders().entrySet().stream()
                          .collect( Collectors.toMap( Entry::getKey, entry -> entry.getValue().getDisplayName() ) );
    }

    /**
     *
     * @param account the user in question
     * @return the user's current avatar provider key or null if no provider is selected
     */
    public static @Nullable String getUserAvatarProvider( UserAccount account )
    {
        String userMailAddress = account.getValue( UsersAndGroups.FIELD_EMAIL );

        // User avatar can only be updated if the user has a valid mail address
        if( EmailAddressHelper.get().getFirstEmailAddress( userMailAddress ) == null )
            return null;

        String providerKey = account.getValue( UserAvatar.FIELD_AVATAR_PROVIDER );

        // A stored key whose provider is no longer installed is reported as no selection.
        if( !AvatarUtils.getAvailableProviders().containsKey( providerKey ) )
            // The provider might not be installed on the server so null is returned manually
            return null;

        return providerKey;
    }

    public static void switchToManualUserAvatarUpdates( UserAccount account )
    {
        AvatarUtils.switchToManualAvatarUpdates( account.getID() );
    }

    /**
     * Sets the providerKey inside the user avatar binary data if the provider is not empty
     * before also requesting a new avatar picture.
     *
     * @param providerKey the provider the user has selected
     * @param account     the user in question
     */
    public static void setUserAvatarProvider( String providerKey, UserAccount account )
    {
        String userMailAddress = account.getValue( UsersAndGroups.FIELD_EMAIL );

        // User avatar can only be updated if the user has a valid mail address
        String email = EmailAddressHelper.get().getFirstEmailAddress( userMailAddress );
        // Without a usable address no provider can be asked, so the account is put back to manual
        // updates instead of failing.
        if( email == null )
        {
            switchToManualUserAvatarUpdates( account );
            return;
        }

        AvatarProvider provider = AvatarUtils.getAvailableProviders().get( providerKey );

        if( provider == null )
        {
            // The provider could not be found, fall back to manual avatar updates
            switchToManualUserAvatarUpdates( account );
            return;
        }

        byte[] avatar;
        try
        {
            avatar = provider.requestAvatar( email );
        }
        catch( ClientMessageException ex )
        {
            // logging the client message just in case it contains useful diagnostic information
            RemoteGuiServerPlugin.LOGGER.debug( ex );
            // Rethrown unchanged so the message for the client is kept; only the debug log is
            // added.
            throw ex;
        }
        catch( Exception e )
        {
            RemoteGuiServerPlugin.LOGGER.debug( e );
            // Any other failure is turned into a ClientMessageException carrying a user-friendly
            // text.
            throw new ClientMessageException( StringFunctions.getUserFriendlyErrorMessage( e ) );
        }

        // Stores the picture and the provider key together only after the request succeeded, so a
        // failure keeps the previous avatar.
        AvatarUtils.updateUserAvatarAndProviderMetaData( account.getID(), providerKey, avatar );
    }

    /**
     * Determines every avatar provider for this user group.
     * If the user group did not provide a valid mail address, the user group will
     * be stuck with the manual provider (manually upload picture)
     *
     * @param groupInfo the group in question
     * @return a List of all available avatar providers for that user group.
     */
    public static @Nonnull Map<String, String> getAvailableProvidersForGroup( UserGroupInfo groupInfo )
    {
        String groupMailAddress = AvatarUtils.getGroupEmailAddress( groupInfo );
        if( groupMailAddress != null )
        {
            return AvatarUtils.getAvailableProviders().entrySet().stream()
                              .collect( Collectors.toMap( Entry::getKey, entry -> entry.getValue().getDisplayName() ) );
        }
        else
        {
            // Group avatar editing is only possible if the group has a valid email address.
            // In that case the group avatar has no provider and will hence default
            // to manually uploading a picture.
            return new HashMap<>();
        }
    }

    /**
     * Computes the current selected avatar provider for an user group.
     *
     * @param groupInfo the group to be checked
     * @return the group's current avatar provider key or null if no provider is selected
     */
    public static @Nullable String getGroupAvatarProvider( UserGroupInfo groupInfo )
    {
        String groupMailAddress = AvatarUtils.getGroupEmailAddress( groupInfo );

        // Checking for a valid mail address to determine if the provider can be resolved
        if( groupMailAddress == null )
            return null;

        // The stream is closed by try-with-resources on every path, including the early null
        // return.
        try (InputStream is = UserGroupManager.getRecoveryEnabledInstance().getBinaryData( groupInfo.getID(),
                                                                                           GroupAvatar.BINARYKEY_AVATAR_PROVIDER ))
        {
            // No provider key stored
            if( is == null )
                return null;

            String readKey = new String( is.readAllBytes(), StandardCharsets.UTF_8 );

            // Check if provider is actually available before returning the key
            // in case the avatar provider was uninstalled
            return AvatarUtils.getAvailableProviders().containsKey( readKey ) ? readKey : null;
        }
        catch( IOException e )
        {
            // the provider key could not be read, treat it as not set
        }

        // Reached only when reading the key failed.
        return null;
    }

    /**
     * Sets the providerKey inside the group avatar binary data if the provider is not empty
     * before also requesting a new avatar picture.
     *
     * @param providerKey the provider the user has selected
     * @param groupInfo   the group in question
     */
    public static void setGroupAvatarProvider( String providerKey, UserGroupInfo groupInfo )
    {
        String groupMailAddress = AvatarUtils.getGroupEmailAddress( groupInfo );

        AvatarProvider provider = AvatarUtils.getAvailableProviders().get( providerKey );

        // Checking for a valid mail address to determine if the provider can be resolved and provider itself is valid
        if( groupMailAddress == null || provider == null )
        {
            // Without mail address or provider manual avatar upload is assumed

            // Removing provider allows for manual editing
            resetGroupAvatar( groupInfo );
            return;
        }

        try
        {
            byte[] avatar = provider.requestAvatar( groupMailAddress );

            if( avatar == null )
            {
                // The provider cannot find any avatar, return to manual editing
                resetGroupAvatar( groupInfo );
                return;
            }

            // Overwrite groups avatar picture values
            UserGroupManager recoveryEnabledInstance = UserGroupManager.getRecoveryEnabledInstance();

            // The old metadata is deleted before the new picture and provider key are written.
            recoveryEnabledInstance.deleteBinaryData( groupInfo.getID(), GroupAvatar.BINARYKEY_AVATAR_METADATA );

            recoveryEnabledInstance.storeBinaryData( groupInfo.getID(), GroupAvatar.BINARYKEY_GROUPAVATAR,
                                                     new ByteArrayInputStream( avatar ), avatar.length );
            byte[] providerBytes = providerKey.getBytes( StandardCharsets.UTF_8 );
            recoveryEnabledInstance.storeBinaryData( groupInfo.getID(), GroupAvatar.BINARYKEY_AVATAR_PROVIDER,
                                                     new ByteArrayInputStream( providerBytes ), providerBytes.length );
        }
        catch( Exception e )
        {
            // This also wraps failures from storing the binary data, not only from the provider
            // request.
            throw new ClientMessageException( StringFunctions.getUserFriendlyErrorMessage( e ) );
        }
    }

    public static void resetGroupAvatar( UserGroupInfo groupInfo )
    {
        // deleting the provider key allows for manual editing of the avatar
        UserGroupManager.getRecoveryEnabledInstance().deleteBinaryData( groupInfo.getID(),
                                                                        GroupAvatar.BINARYKEY_AVATAR_PROVIDER );
    }

    /**
     * Returns null without a group address or with an unknown provider; provider errors become a
     * ClientMessageException. Nothing is stored.
     */
    public static @Nullable byte[] requestGroupAvatar( String providerKey, UserGroupInfo groupInfo )
    {
        String groupMailAddress = AvatarUtils.getGroupEmailAddress( groupInfo );

        AvatarProvider provider = AvatarUtils.getAvailableProviders().get( providerKey );

        // Checking for a valid mail address to determine if the provider can be resolved and provider itself is valid
        if( groupMailAddress == null || provider == null )
            return null;

        try
        {
            return provider.requestAvatar( groupMailAddress );
        }
        catch( Exception e )
        {
            throw new ClientMessageException( StringFunctions.getUserFriendlyErrorMessage( e ) );
        }
    }

    /**
     * Like requestGroupAvatar, but it uses the user's first valid address and logs failures at
     * debug level before rethrowing.
     */
    public static @Nullable byte[] requestUserAvatar( String providerKey, UserAccount account )
    {
        String userMailAddress = account.getValue( UsersAndGroups.FIELD_EMAIL );

        // User avatar editing is only possible if the user has a valid mail address
        String email = EmailAddressHelper.get().getFirstEmailAddress( userMailAddress );
        if( email == null )
            return null;

        AvatarProvider provider = AvatarUtils.getAvailableProviders().get( providerKey );

        if( provider == null )
            return null;

        try
        {
            return provider.requestAvatar( email );
        }
        catch( ClientMessageException ex )
        {
            // logging the client message just in case it contains useful diagnostic information
            RemoteGuiServerPlugin.LOGGER.debug( ex );
            throw ex;
        }
        catch( Exception e )
        {
            RemoteGuiServerPlugin.LOGGER.debug( e );
            throw new ClientMessageException( StringFunctions.getUserFriendlyErrorMessage( e ) );
        }
    }

}
