/*
 * Handles the "changeavatar.savecurrentuserimage" call, which removes a user's avatar, takes it
 * from a provider, or stores an uploaded image. After a login check and a self-or-manager
 * permission check, the remove flag wins: the account is switched to manual updates and its stored
 * image is deleted. Otherwise the avatar-plugin callback fetches from the requested provider, or
 * switches to manual when no provider key is given. Only when the key is null are the multipart
 * parts read; each is scaled with the request's crop values and stored under the avatar binary
 * key.
 */
package com.inet.remote.gui.angular.changeavatar;

import com.inet.classloader.I18nMessages;
import com.inet.http.ClientMessageException;
import com.inet.id.GUID;
import com.inet.lib.util.StringFunctions;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.Executable;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.image.UserAvatar;
import com.inet.remote.gui.RemoteGuiServerPlugin;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * Service method which saves the user image
 */
public class SaveCurrentUserImageMethod extends ServiceMethod {

  /**
   * Bundle for the localized error texts thrown back to the client.
   */
  private static final I18nMessages messages = new I18nMessages("com.inet.remote.gui.angular.changeavatar.i18n.LanguageResources",
                                                                SaveCurrentUserImageMethod.class);

  @Override
  public String getMethodName() {
    return "changeavatar.savecurrentuserimage";
  }

  @Override
  public short getMethodType() {
    return 1;
  }

  /**
   * Saves, replaces or removes the user image
   * @param request the HTTP request
   * @param response the HTTP response
   * @param requestData {@link SaveCurrentUserImageRequestData}
   * @return Void
   * @throws IOException thrown in case of errors
   */
  public Void handleSaveCurrentUserImage(HttpServletRequest request,
                                         HttpServletResponse response,
                                         SaveCurrentUserImageRequestData requestData)
    throws IOException {
    // user account
    GUID userAccountID = requestData.getUserId();
    // A null caller or a null target id is rejected before any lookup.
    if (UserManager.getInstance().getCurrentUserAccountID() == null || userAccountID == null) {
      throw new AccessDeniedException();
    }

    // user rights
    if (!UserManager.getInstance().getCurrentUserAccountID().equals(userAccountID)
        && !SystemPermissionChecker.checkAccess(UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER)) {
      // Changing another user's image needs the users-and-groups manager permission.
      throw new AccessDeniedException(UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER);
    }

    UserManager userManager = UserManager.getInstance();
    UserAccount account = userManager.getUserAccount(userAccountID);
    if (account == null) {
      // The message nests "nouseraccount" inside the "creationfailed" text.
      throw new ClientMessageException(messages.getMsg("changeavatar.error.creationfailed",
                                                       messages.getMsg("changeavatar.error.nouseraccount")));
    }

    // remove avatar
    if (requestData.isRemoveImage()) {
      // The manual switch depends on the avatar plugin callback, but the stored image below is
      // deleted either way.
      ServerPluginManager.getInstance().runIfPluginLoaded("avatar", () -> new Executable(
      ) {

        @Override
        public void execute() {
          ChangeAvatarHelper.switchToManualAvatar(account);
        }
      });
      userManager.deleteBinaryData(account.getID(), UserAvatar.BINARYKEY_USERAVATAR);
      // Removal returns here, so any uploaded parts are ignored.
      return null;
    }

    // use provided avatar
    ServerPluginManager.getInstance().runIfPluginLoaded("avatar", () -> new Executable(
    ) {

      @Override
      public void execute() {
        if (requestData.getAvatarProviderKey() != null) {
          // The helper switches to manual itself when the email is invalid or the key is unknown.
          // Provider errors reach the client as ClientMessageException.
          ChangeAvatarHelper.updateAvatarFromProvider(requestData.getAvatarProviderKey(), account);
        } else {
          // Switching to manual first means an image uploaded below is not tied to a provider.
          ChangeAvatarHelper.switchToManualAvatar(account);
        }
      }
    });

    // use custom avatar
    try {
      // A provider key skips the upload path entirely.
      if (requestData.getAvatarProviderKey() == null) {
        Collection<Part> parts = request.getParts();
        if ((parts == null || parts.size() == 0) && requestData.getAvatarProviderKey() == null) {
          // With no provider key and no parts there is nothing to store, so the request fails with
          // "nofile".
          throw new ClientMessageException(messages.getMsg("changeavatar.error.nofile"));
        }
        if (parts != null) {
          for (Part part : parts) {
            // A part named "json" is skipped, and every other part is treated as an image.
            if ("json".equals(part.getName())) {
              continue;
            }
            try (InputStream inputStream = part.getInputStream()) {
              // The crop is applied using the request's width, height, left and top values.
              byte[] image = scaleUserImage(inputStream,
                                            requestData.getWidth(), requestData.getHeight(),
                                            requestData.getLeft(), requestData.getTop());
              // Every image part is stored under the same binary key for the account.
              userManager.storeBinaryData(account.getID(), UserAvatar.BINARYKEY_USERAVATAR,
                                          new ByteArrayInputStream(image), image.length);
            } catch (Throwable e) {
              // Any failure, including ClientMessageException from scaling, is logged and
              // rewrapped into "creationfailed" with a user-friendly message.
              RemoteGuiServerPlugin.LOGGER.error(e);
              throw new ClientMessageException(messages.getMsg("changeavatar.error.creationfailed",
                                                               StringFunctions.getUserFriendlyErrorMessage(e)));
            }
          }
        }
      }
    } catch (ServletException e) {
      // A ServletException from getParts, which the Servlet API raises for non-multipart requests,
      // is reported as a missing file.
      RemoteGuiServerPlugin.LOGGER.error(e);
      throw new ClientMessageException(messages.getMsg("changeavatar.error.nofile"));
    }
    return null;
  }

  /**
   * Delegates to UserAvatar.createScaledUserImage with the crop size and offset. A null result
   * becomes the "failed" message.
   */
  private byte[] scaleUserImage(InputStream inputStream, int width, int height, int left,
                                int top) throws ClientMessageException {
    try {
      byte[] image = UserAvatar.createScaledUserImage(inputStream, width, height, left, top);
      if (image == null) {
        throw new ClientMessageException(messages.getMsg("changeavatar.error.failed"));
      }
      return image;
    } catch (ClientMessageException e) {
      // Rethrown unchanged so the generic catch below does not replace its message.
      throw e;
    } catch (IOException e) {
      RemoteGuiServerPlugin.LOGGER.error(e);
      // The IOException's own message is passed to the client.
      throw new ClientMessageException(e.getMessage());
    } catch (Exception e) {
      RemoteGuiServerPlugin.LOGGER.error(e);
      throw new ClientMessageException(messages.getMsg("changeavatar.error.failed"));

    }
  }

  @Override
  public Object invoke(HttpServletRequest req, HttpServletResponse res, Object requestData)
    throws IOException {
    // The cast assumes SaveCurrentUserImageRequestData, and any other type throws
    // ClassCastException.
    return handleSaveCurrentUserImage(req, res, (SaveCurrentUserImageRequestData)requestData);
  }

}
