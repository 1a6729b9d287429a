package com.inet.remote.gui.angular.changeavatar;

import com.inet.avatar.server.AvatarUtils;
import com.inet.avatar.server.providers.AvatarProvider;
import com.inet.http.ClientMessageException;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.image.UserAvatar;
import com.inet.remote.gui.RemoteGuiServerPlugin;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.ui.fields.EmailAddressHelper;
import com.inet.usersandgroups.api.user.UserAccount;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helper methods for changing the avatar of a user
 */
public class ChangeAvatarHelper {

  /**
   * Collect available providers
   * @param account account
   * @return Map of the available provider keys to their display names
   */
  @Nonnull
  public static Map<String, String> getAvatarProviders(UserAccount account) {
    // Without a usable email address no provider can look up an avatar, so an empty map is
    // returned and the user is offered no providers at all.
    String email = account.getValue(UsersAndGroups.FIELD_EMAIL);
    if (EmailAddressHelper.get().getFirstEmailAddress(email) == null) {
      return new HashMap<>();
    }

    // Only the display names are kept, so callers get plain strings and never the provider objects
    // themselves.
    return AvatarUtils.getAvailableProviders()
                      .entrySet()
                      .stream()
                      .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getDisplayName()));
  }

  /**
   * Get the currently used avatar-provider key of the user
   * @param account account
   * @return Key-String of the provider, otherwise <code>null</code>
   */
  @Nullable
  public static String getCurrentAvatarProviderKey(UserAccount account) {
    String email = account.getValue(UsersAndGroups.FIELD_EMAIL);
    if (EmailAddressHelper.get().getFirstEmailAddress(email) == null) {
      return null;
    }
    String avatarProviderKey = account.getValue(UserAvatar.FIELD_AVATAR_PROVIDER);
    // A stored key whose provider is no longer available is treated as no provider, so the UI
    // never preselects an option it cannot list.
    if (!AvatarUtils.getAvailableProviders().containsKey(avatarProviderKey)) {
      return null;
    }
    return avatarProviderKey;
  }

  /**
   * Switch a provider based avatar to a manually managed avatar.
   * @param account account
   */
  public static void switchToManualAvatar(UserAccount account) {
    AvatarUtils.switchToManualAvatarUpdates(account.getID());
  }

  /**
   * Request and update the avatar image of the user from a given provider
   * @param providerKey key of the provider
   * @param account account
   */
  public static void updateAvatarFromProvider(String providerKey, UserAccount account) {
    String email = account.getValue(UsersAndGroups.FIELD_EMAIL);
    String validEmail = EmailAddressHelper.get().getFirstEmailAddress(email);
    if (validEmail == null) {
      // Without a usable email the avatar falls back to manual updates instead of keeping a
      // provider link that can no longer refresh.
      switchToManualAvatar(account);
      return;
    }

    AvatarProvider provider = AvatarUtils.getAvailableProviders().get(providerKey);
    if (provider == null) {
      // An unknown or unavailable provider key also falls back to manual updates rather than
      // failing the request.
      switchToManualAvatar(account);
      return;
    }

    byte[] avatar;
    try {
      avatar = provider.requestAvatar(validEmail);
    } catch (ClientMessageException e) {
      RemoteGuiServerPlugin.LOGGER.debug(e);
      throw e;
    } catch (Exception e) {
      RemoteGuiServerPlugin.LOGGER.debug(e);
      throw new ClientMessageException(StringFunctions.getUserFriendlyErrorMessage(e));
    }

    // Runs only after the request succeeded, so a failing provider leaves the stored avatar and
    // provider metadata untouched.
    AvatarUtils.updateUserAvatarAndProviderMetaData(account.getID(), providerKey, avatar);
  }

  /**
   * Request the image for the given provider without setting it as avatar.
   * @param providerKey key of the provider
   * @param account account
   */
  @Nullable
  public static byte[] requestProviderAvatar(String providerKey, UserAccount account) {
    String email = account.getValue(UsersAndGroups.FIELD_EMAIL);
    String validEmail = EmailAddressHelper.get().getFirstEmailAddress(email);
    if (validEmail == null) {
      // Returns null, not an exception, when no email or provider is usable; callers must handle a
      // missing preview image.
      return null;
    }

    AvatarProvider provider = AvatarUtils.getAvailableProviders().get(providerKey);
    if (provider == null) {
      return null;
    }

    try {
      return provider.requestAvatar(validEmail);
    } catch (ClientMessageException e) {
      RemoteGuiServerPlugin.LOGGER.debug(e);
      throw e;
    } catch (Exception e) {
      RemoteGuiServerPlugin.LOGGER.debug(e);
      throw new ClientMessageException(StringFunctions.getUserFriendlyErrorMessage(e));
    }
  }

}
