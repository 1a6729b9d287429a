/*
 * Saves, replaces or removes the avatar image of a user account or a group for the current caller.
 * invoke passes straight to saveCurrentUserImage, which needs a logged-in account and a target id,
 * then branches on the target type: groups need the users-and-groups admin permission and go on to
 * saveGroupImage, while a user other than the caller needs the create-users permission. Each path
 * either deletes the stored avatar data, records an avatar provider key, or crops and scales each
 * uploaded file part through scaleAvatar and stores the bytes under the avatar binary key.
 * Failures reach the client as ClientMessageException with texts from the messages bundle.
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
import com.inet.plugin.image.GroupAvatar;
import com.inet.plugin.image.UserAvatar;
import com.inet.remote.gui.RemoteGuiServerPlugin;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;

/**
 * Service method to post/put the image files
 */
public class SaveCurrentUserImage extends ServiceMethod<SaveCurrentUserImageRequestData, Void>
{
  /**
   * Localized bundle from which every error text sent to the client in this class is taken.
   */
  private static final I18nMessages messages = new I18nMessages( "com.inet.remote.gui.angular.changeavatar.i18n.LanguageResources",
                                                                 SaveCurrentUserImage.class );

  /** Whether the avatar plugin is loaded. */
  public static final boolean avatarPluginLoaded = ServerPluginManager.getInstance().isPluginLoaded( "avatar" );

  /**
   * {@inheritDoc}
   */
  @Override
  public String getMethodName()
  {
    return "changeavatar.savecurrentuserimage";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public short getMethodType()
  {
    return 1;
  }

  /**
   * Save or remove the avatar image of a user or group
   *
   * @param request the $http request
   * @param response the $http response
   * @param jsonRequestData the details of the avatar change
   * @return the service result
   * @throws IOException when reading of the image data failed.
   */
  public Void saveCurrentUserImage( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response,
                                    SaveCurrentUserImageRequestData jsonRequestData )
    throws IOException
  {
    GUID userOrGroupId = jsonRequestData.getUserOrGroupId();
    // Both conditions lead to AccessDeniedException, so an anonymous request or one without a
    // target id stops here before any manager is asked.
    if( UserManager.getInstance().getCurrentUserAccountID() == null || userOrGroupId == null )
    {
      throw new AccessDeniedException();
    }

    // The literal is the receiver, so a null target type does not throw and, like any value other
    // than "group" in any letter case, is handled as a user.
    if( "group".equalsIgnoreCase( jsonRequestData.getTargetType() ) )
    {
      if( !SystemPermissionChecker.checkAccess( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER_ADMIN ) )
      {
        throw new AccessDeniedException( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER_ADMIN );
      }
      saveGroupImage( request, jsonRequestData, userOrGroupId );
    }
    else
    {
      // changing the image of another user requires the permission to create users
      if( !userOrGroupId.equals( UserManager.getInstance().getCurrentUserAccountID() )
          && !SystemPermissionChecker.checkAccess( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER_CREATEUSERS ) )
      {
        throw new AccessDeniedException( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER_CREATEUSERS );
      }

      UserManager userManager = UserManager.getInstance();
      // The account is looked up even when it is the caller's own, so an id with no account is
      // reported below instead of failing during storage.
      UserAccount userAccount = userManager.getUserAccount( userOrGroupId );
      // user no longer exists? throw a message exception
      if( userAccount == null )
      {
        throw new ClientMessageException( messages.getMsg( "changeavatar.error.creationfailed",
                                                           messages.getMsg( "changeavatar.error.nouseraccount" ) ) );
      }

      // Removal returns before any upload is read: the avatar plugin, if loaded at call time,
      // first switches the account to manual avatar updates, then the stored user avatar bytes are
      // deleted.
      if( jsonRequestData.isRemoveImage() )
      {
        ServerPluginManager.getInstance().runIfPluginLoaded( "avatar", new Executable()
        {
          @Override
          public void execute()
          {
            ChangeAvatarUtils.switchToManualUserAvatarUpdates( userAccount );
          }
        } );
        userManager.deleteBinaryData( userAccount.getID(), UserAvatar.BINARYKEY_USERAVATAR );
        return null;
      }
      // Uses the flag computed once when the class was loaded, unlike the removal branch, which
      // asks the plugin manager on each call.
      if( avatarPluginLoaded )
      {
        if( jsonRequestData.getAvatarProviderKey() != null )
        {
          ChangeAvatarUtils.setUserAvatarProvider( jsonRequestData.getAvatarProviderKey(), userAccount );
        }
        else
        {
          ChangeAvatarUtils.switchToManualUserAvatarUpdates( userAccount );
        }
      }

      try
      {
        // uploaded parts are only read when no provider key is used
        Collection<Part> parts = jsonRequestData.getAvatarProviderKey() == null ? request.getParts()
                                                                                : Collections.emptyList();

        // Example: no provider key and a request without parts gives the "nofile" message; with a
        // provider key, parts is an empty list, so this check and the loop below are skipped and
        // only the provider setting above takes effect.
        if( ( parts == null || parts.size() == 0 ) && jsonRequestData.getAvatarProviderKey() == null )
        {
          throw new ClientMessageException( messages.getMsg( "changeavatar.error.nofile" ) );
        }

        if( parts != null )
        {
          // Every part except the one named "json" is treated as an image and stored under the
          // same user avatar key, one after another.
          for( Part part : parts )
          {
            if( "json".equals( part.getName() ) )
            {
              continue;
            }
            // try-with-resources closes each part's stream even when scaling or storing throws.
            try (InputStream inputStream = part.getInputStream())
            {
              byte[] scaledAvatar = scaleAvatar( inputStream, jsonRequestData.getWidth(), jsonRequestData.getHeight(),
                                                 jsonRequestData.getLeft(), jsonRequestData.getTop() );
              userManager.storeBinaryData( userAccount.getID(), UserAvatar.BINARYKEY_USERAVATAR,
                                           new ByteArrayInputStream( scaledAvatar ), scaledAvatar.length );
            }
            catch( Throwable e )
            {
              // Any failure of one part, including a ClientMessageException from scaleAvatar, is
              // logged and rewrapped as "creationfailed" with a readable reason, which ends the
              // loop.
              RemoteGuiServerPlugin.LOGGER.error( e );
              throw new ClientMessageException( messages.getMsg( "changeavatar.error.creationfailed",
                                                                 StringFunctions.getUserFriendlyErrorMessage( e ) ) );
            }
          }
        }
      }
      catch( ServletException e )
      {
        // request.getParts throws ServletException when the request is not multipart, which is
        // reported to the client as a missing file.
        RemoteGuiServerPlugin.LOGGER.error( e );
        throw new ClientMessageException( messages.getMsg( "changeavatar.error.nofile" ) );
      }
    }
    return null;
  }

  /**
   * Group counterpart of the user branch, working through the recovery-enabled group manager. A
   * missing or inactive group is refused outright, removal deletes both the image and the stored
   * provider entry, and a provider key ends the method before any upload is read.
   */
  private void saveGroupImage( HttpServletRequest request, SaveCurrentUserImageRequestData jsonRequestData, GUID groupId )
    throws IOException
  {
    UserGroupManager recoveryEnabledInstance = UserGroupManager.getRecoveryEnabledInstance();
    UserGroupInfo group = recoveryEnabledInstance.getGroup( groupId );
    if( group == null || group.isActive() == false )
    {
      throw new AccessDeniedException();
    }

    if( jsonRequestData.isRemoveImage() )
    {
      recoveryEnabledInstance.deleteBinaryData( groupId, GroupAvatar.BINARYKEY_GROUPAVATAR );
      recoveryEnabledInstance.deleteBinaryData( groupId, GroupAvatar.BINARYKEY_AVATAR_PROVIDER );
      return;
    }

    if( avatarPluginLoaded )
    {
      if( jsonRequestData.getAvatarProviderKey() != null )
      {
        ChangeAvatarUtils.setGroupAvatarProvider( jsonRequestData.getAvatarProviderKey(), group );
      }
      else
      {
        // Without a provider key the group avatar is reset first, and the uploaded parts read
        // below become the new image.
        ChangeAvatarUtils.resetGroupAvatar( group );
      }
    }

    if( jsonRequestData.getAvatarProviderKey() != null )
    {
      // provider only specifies an avatar provider but no own image
      return;
    }

    try
    {
      Collection<Part> parts = request.getParts();
      // Unlike the user branch, an empty part collection is always an error here, because requests
      // with a provider key have already returned.
      if( parts == null || parts.isEmpty() )
      {
        throw new ClientMessageException( messages.getMsg( "changeavatar.error.nofile" ) );
      }
      for( Part part : parts )
      {
        if( "json".equals( part.getName() ) )
        {
          continue;
        }
        try (InputStream inputStream = part.getInputStream())
        {
          byte[] scaledAvatar = scaleAvatar( inputStream, jsonRequestData.getWidth(), jsonRequestData.getHeight(),
                                             jsonRequestData.getLeft(), jsonRequestData.getTop() );
          recoveryEnabledInstance.storeBinaryData( groupId, GroupAvatar.BINARYKEY_GROUPAVATAR,
                                                   new ByteArrayInputStream( scaledAvatar ), scaledAvatar.length );
          // The provider entry is deleted after each stored image, so an uploaded image is not
          // left alongside an earlier provider choice.
          recoveryEnabledInstance.deleteBinaryData( groupId, GroupAvatar.BINARYKEY_AVATAR_PROVIDER );
        }
      }
    }
    catch( ServletException e )
    {
      // Caught before the broader Throwable handler, so a non-multipart request gives "nofile"
      // without being logged.
      throw new ClientMessageException( messages.getMsg( "changeavatar.error.nofile" ) );
    }
    catch( Throwable e )
    {
      RemoteGuiServerPlugin.LOGGER.error( e );
      // A ClientMessageException, such as the "nofile" above or one from scaleAvatar, is rethrown
      // unchanged; only other failures are wrapped as "creationfailed".
      if( e instanceof ClientMessageException )
      {
        throw (ClientMessageException)e;
      }
      throw new ClientMessageException( messages.getMsg( "changeavatar.error.creationfailed",
                                                         StringFunctions.getUserFriendlyErrorMessage( e ) ) );
    }
  }

  /**
   * Crops and scales the uploaded stream through UserAvatar.createScaledUserImage, using the
   * client's width, height, left and top values, and turns every failure into a
   * ClientMessageException. A null result gives the generic "failed" text, an IOException passes
   * its own message to the client, and any other exception is logged and also gives "failed".
   */
  private byte[] scaleAvatar( InputStream inputStream, int width, int height, int left, int top )
    throws ClientMessageException
  {
    try
    {
      byte[] scaleImage = UserAvatar.createScaledUserImage( inputStream, width, height, left, top );
      if( scaleImage != null )
      {
        return scaleImage;
      }
      throw new ClientMessageException( messages.getMsg( "changeavatar.error.failed" ) );
    }
    catch( ClientMessageException e )
    {
      // Caught first so the ClientMessageException thrown just above passes through instead of
      // being rewrapped by the broader catches below.
      throw e;
    }
    catch( IOException e )
    {
      RemoteGuiServerPlugin.LOGGER.error( e );
      throw new ClientMessageException( e.getMessage() );
    }
    catch( Exception e )
    {
      RemoteGuiServerPlugin.LOGGER.error( e );
      throw new ClientMessageException( messages.getMsg( "changeavatar.error.failed" ) );
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Void invoke( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response,
                      SaveCurrentUserImageRequestData requestData ) throws IOException
  {
    return saveCurrentUserImage( request, response, requestData );
  }
}
