/*
 * Stand-in for the host platform's avatar plug-in utilities.
 * Here: lists the registered avatar providers and stores a user's provider choice and provider image.
 */
package com.inet.avatar.server;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import com.inet.avatar.server.providers.AvatarProvider;
import com.inet.id.GUID;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.image.UserAvatar;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.ui.fields.EmailAddressHelper;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserManager;

public class AvatarUtils {

    /**
     * @return the registered providers by their key
     */
    public static Map<String, AvatarProvider> getAvailableProviders() {
        Map<String, AvatarProvider> providers = new LinkedHashMap<>();
        for( AvatarProvider provider : ServerPluginManager.getInstance().get( AvatarProvider.class ) ) {
            providers.put( provider.getKey(), provider );
        }
        return providers;
    }

    /**
     * Removes the provider choice of a user, so the avatar is only changed by uploads.
     * @param userID the user
     */
    public static void switchToManualAvatarUpdates( GUID userID ) {
        MutableUserData data = new MutableUserData();
        data.put( UserAvatar.FIELD_AVATAR_PROVIDER, null );
        UserManager.getInstance().updateUserData( userID, data );
    }

    /**
     * Stores the image of a provider as the user's avatar together with the provider choice.
     * @param userID the user
     * @param providerKey the key of the provider
     * @param avatar the image data
     */
    public static void updateUserAvatarAndProviderMetaData( GUID userID, String providerKey, byte[] avatar ) {
        UserManager userManager = UserManager.getInstance();
        userManager.storeBinaryData( userID, UserAvatar.BINARYKEY_USERAVATAR, new ByteArrayInputStream( avatar ),
                                     avatar.length );
        MutableUserData data = new MutableUserData();
        data.put( UserAvatar.FIELD_AVATAR_PROVIDER, providerKey );
        userManager.updateUserData( userID, data );
    }

    /**
     * @param group the group
     * @return the first valid email address of the group, or null
     */
    public static String getGroupEmailAddress( UserGroupInfo group ) {
        return EmailAddressHelper.get().getFirstEmailAddress( group.getEmail() );
    }
}
