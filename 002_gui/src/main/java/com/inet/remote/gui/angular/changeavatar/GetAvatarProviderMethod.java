/*
 * Answers the "changeavatar.getavatarprovider" call by listing the avatar providers a user may
 * choose and the provider the user currently uses. invoke casts the request data and hands it to
 * handleGetAvatarProvider. That method requires a logged-in caller who is either the target user
 * or holds the users-and-groups manager permission, and then loads the account. The
 * ChangeAvatarHelper queries run only inside the runIfPluginLoaded("avatar") callback and write
 * into local holders. If that callback does not run, the response has an empty list and a null
 * current key.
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
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Service method which returns all avatar providers
 */
public class GetAvatarProviderMethod extends ServiceMethod {

  /**
   * Localized texts for client-visible errors, read from the changeavatar LanguageResources
   * bundle.
   */
  private static final I18nMessages messages = new I18nMessages("com.inet.remote.gui.angular.changeavatar.i18n.LanguageResources",
                                                                GetAvatarProviderMethod.class);

  @Override
  public String getMethodName() {
    return "changeavatar.getavatarprovider";
  }

  @Override
  public short getMethodType() {
    return 1;
  }

  /**
   * Returns all avatar providers and the currently used provider of the user
   * @param request the HTTP request
   * @param response the HTTP response
   * @param requestData the request data
   * @return the available providers and the key of the current provider
   * @throws IOException thrown in case of errors
   */
  public GetAvatarProviderResponseData handleGetAvatarProvider(HttpServletRequest request,
                                                               HttpServletResponse response,
                                                               GetAvatarProviderRequestData requestData)
    throws IOException {
    // A missing target id is rejected the same way as a caller who is not logged in.
    GUID userAccountID = requestData.getUserId();
    if (UserManager.getInstance().getCurrentUserAccountID() == null || userAccountID == null) {
      throw new AccessForbiddenException();
    }

    // user rights
    if (!UserManager.getInstance().getCurrentUserAccountID().equals(userAccountID)
        && !SystemPermissionChecker.checkAccess(UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER)) {
      // A caller may only query another user's providers with the manager permission, and the
      // exception names that permission.
      throw new AccessForbiddenException(UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER);
    }

    // user account
    UserAccount account = UserManager.getInstance().getUserAccount(userAccountID);
    // An unknown id becomes a localized ClientMessageException rather than an empty result.
    if (account == null) {
      throw new ClientMessageException(messages.getMsg("changeavatar.error.nouseraccount"));
    }

    // get available providers
    Map<String, String> availableProviders = new HashMap<>();
    // The anonymous Executable can only capture effectively final locals, so this reference serves
    // as a mutable holder. It stays null unless the callback sets it.
    AtomicReference<String> currentProvider = new AtomicReference<>(null);
    ServerPluginManager.getInstance().runIfPluginLoaded("avatar", () -> new Executable(
    ) {

      @Override
      public void execute() {
        // The helper returns an empty map when the account has no usable email address, so the
        // list is then empty.
        availableProviders.putAll(ChangeAvatarHelper.getAvatarProviders(account));
        // This is null when there is no valid email or the stored key is not among the available
        // providers.
        currentProvider.set(ChangeAvatarHelper.getCurrentAvatarProviderKey(account));
      }
    });

    // Each map entry becomes a LocalizedKey of provider key and display name. The list follows
    // HashMap iteration order, so its order is not fixed.
    return new GetAvatarProviderResponseData(availableProviders.entrySet()
                                                               .stream()
                                                               .map(e -> new LocalizedKey(e.getKey(), e.getValue()))
                                                               .collect(Collectors.toList()),
                                             currentProvider.get());
  }

  @Override
  public Object invoke(HttpServletRequest request, HttpServletResponse response, Object requestData)
    throws IOException {
    // The cast assumes the framework passes a GetAvatarProviderRequestData, and any other type
    // throws ClassCastException.
    return handleGetAvatarProvider(request, response, (GetAvatarProviderRequestData)requestData);
  }

}
