/*
 * Stores or removes the current user's avatar image. A current user account is required; without
 * one an AccessDeniedException is thrown before anything else. If the request data asks for
 * removal, the stored avatar is deleted and the multipart body is never read. Otherwise every
 * uploaded part except the one named "json" is cropped and scaled with the width, height, left and
 * top from the request data, and the result is stored under the user's avatar key. Each failure
 * reaches the client as a ClientMessageException carrying a localized message from the bundle
 * below.
 */
package com.inet.remote.gui.angular.changeavatar;

import com.inet.classloader.I18nMessages;
import com.inet.http.ClientMessageException;
import com.inet.lib.util.StringFunctions;
import com.inet.permissions.AccessDeniedException;
import com.inet.plugin.image.UserAvatar;
import com.inet.remote.gui.RemoteGuiServerPlugin;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * Service that stores the avatar for the current user.
 */
public class SaveAvatarServiceMethod extends ServiceMethod {

  private static final I18nMessages MESSAGES = new I18nMessages("com/inet/remote/gui/angular/changeavatar/i18n/LanguageResources"
      , SaveAvatarServiceMethod.class);

  @Override
  public String getMethodName() {
    return "changeavatar.savecurrentuserimage";
  }

  @Override
  public short getMethodType() {
    return 1;
  }

  /**
   * Save the users new avatar image.
   * {@inheritDoc}
   */
  @Override
  public Object invoke(HttpServletRequest req, HttpServletResponse resp, Object requestData) throws IOException {
    return saveCurrentUserImage( req, resp, (SaveCurrentUserImageRequestData)requestData );
  }

  public Void saveCurrentUserImage( HttpServletRequest req, HttpServletResponse resp, SaveCurrentUserImageRequestData requestData )
      throws IOException {
    UserManager um = UserManager.getInstance();
    if( um.getCurrentUserAccount() == null ) {
      throw new AccessDeniedException();
    }

    try {
      UserAccount userAccount = um.getCurrentUserAccount();
      // Removal returns before getParts, so a remove request needs no file upload.
      if( requestData.isRemoveImage() ) {
        um.deleteBinaryData( userAccount.getID(), UserAvatar.BINARYKEY_USERAVATAR );
        return null;
      }

      // Parse the request
      Collection<Part> parts = req.getParts(); // $NON-NLS-1$
      // An empty upload is reported as "no file" rather than silently succeeding.
      if( parts == null || parts.size() == 0 ) {
        throw new ClientMessageException( MESSAGES.getMsg( "changeavatar.error.nofile" ) );
      }

      // Process the uploaded items
      Iterator<Part> iter = parts.iterator();
      while( iter.hasNext() ) {
        Part item = iter.next();

        // The "json" part carries the request data itself, not image bytes.
        if( "json".equals( item.getName() ) ) { // this part contains the
          // json data from the usage -> skip it
          continue;
        }

        // Each remaining part is scaled and stored in turn under the same key, so with several
        // file parts they all go to one avatar entry.
        try( InputStream inputStream = item.getInputStream() ) {
          byte[] imageData = createScaledImage( inputStream, requestData.getWidth(), requestData.getHeight(), requestData.getLeft(),
                                                requestData.getTop() );
          um.storeBinaryData( userAccount.getID(), UserAvatar.BINARYKEY_USERAVATAR, new ByteArrayInputStream(imageData) );
        } catch( Throwable e ) {
          RemoteGuiServerPlugin.LOGGER.error( e );
          throw new ClientMessageException( MESSAGES.getMsg( "changeavatar.error.creationfailed", //$NON-NLS-1$
                                                             StringFunctions.getUserFriendlyErrorMessage( e ) ) );
        }
      }
    } catch( ServletException e ) {
      RemoteGuiServerPlugin.LOGGER.error( e );
      throw new ClientMessageException( MESSAGES.getMsg( "changeavatar.error.nofile" ) );
    }
    return null;
  }

  private byte[] createScaledImage( InputStream is, int width, int height, int left, int top ) throws ClientMessageException
  {
    final byte[] imageData;
    try {
      imageData = UserAvatar.createScaledUserImage( is, width, height, left, top );
      // A null result from the scaler counts as a failure, not an empty avatar.
      if( imageData == null ) {
        throw new ClientMessageException( MESSAGES.getMsg( "changeavatar.error.failed" ) );
      }
    } catch( ClientMessageException ex ) {
      // Rethrown unchanged so the broader catches below do not replace its message.
      throw ex;
    } catch( IOException ex ) {
      RemoteGuiServerPlugin.LOGGER.error( ex );
      // An I/O failure passes its own message to the client instead of the generic one.
      throw new ClientMessageException( ex.getMessage() );
    } catch( Exception ex ) {
      RemoteGuiServerPlugin.LOGGER.error( ex );
      throw new ClientMessageException( MESSAGES.getMsg( "changeavatar.error.failed" ) );
    }
    return imageData;
  }
}
