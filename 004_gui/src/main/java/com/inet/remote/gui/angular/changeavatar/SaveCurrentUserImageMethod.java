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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * Service to save a current user image.
 */
public class SaveCurrentUserImageMethod extends ServiceMethod {

    /**
     * Messages are loaded from this bundle relative to this class.
     */
    private static final I18nMessages messages = new I18nMessages("com.inet.remote.gui.angular.changeavatar.i18n.LanguageResources", SaveCurrentUserImageMethod.class);

    @Override
    public String getMethodName() {
        return "changeavatar.savecurrentuserimage";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    /**
     * Create the data for the method.
     *
     * @param request the http request
     * @param response the response
     * @param input from request
     * @return null
     * @throws IOException if fails
     */
    public Void saveCurrentUserImage(HttpServletRequest request, HttpServletResponse response, SaveCurrentUserImageRequestData input) throws IOException {
        // Only a logged in user may change their own image; anonymous requests are rejected.
        if (UserManager.getInstance().getCurrentUserAccount() == null) {
            // this method can only be used to update user images
            // of a logged in user
            throw new AccessDeniedException();
        }

        UserManager userManager = UserManager.getInstance();
        UserAccount user = userManager.getCurrentUserAccount();
        // remove the user image
        if(input.isRemoveImage()) {
            // deleting the user image is as simple as deleting the binary key UserAvatar.BINARYKEY_USERAVATAR
            userManager.deleteBinaryData(user.getID(), UserAvatar.BINARYKEY_USERAVATAR);
            return null;
        }

        // handle the upload of the user image
        try {
            Collection<Part> parts = request.getParts();
            // A multipart request without any part is reported to the client as missing file.
            if (parts == null || parts.size() == 0) {
                throw new ClientMessageException(messages.getMsg("changeavatar.error.nofile"));
            }
            for (Part part : parts) {
                // skip the json part
                if ("json".equals(part.getName())) {
                    continue;
                }
                try (InputStream inputStream = part.getInputStream()){
                    // Every non-json part is scaled and stored under the same key, so with several
                    // files the last one wins.
                    byte[] temp = createScaledImage(inputStream, input.getWidth(), input.getHeight(), input.getLeft(), input.getTop());
                    userManager.storeBinaryData(user.getID(), UserAvatar.BINARYKEY_USERAVATAR, new ByteArrayInputStream(temp), temp.length);
                }
                catch (Throwable e) {
                    RemoteGuiServerPlugin.LOGGER.error(e);
                    throw new ClientMessageException(messages.getMsg("changeavatar.error.creationfailed", StringFunctions.getUserFriendlyErrorMessage(e)));
                }
            }
        } catch (ServletException e) {
            RemoteGuiServerPlugin.LOGGER.error(e);
            throw new ClientMessageException(messages.getMsg("changeavatar.error.nofile"));
        }

        return null;
    }

    /**
     * Create a scaled square image stream out of a larger image stream.
     *
     * @param inputstream the stream of an uploaded image
     * @param width       the width of the crop area
     * @param height      the height of the crop area
     * @param left        the left position of the crop area
     * @param top         the top position of the crop area
     * @return a byte array with the scaled image
     * @throws ClientMessageException if fails
     */
    private byte[] createScaledImage(InputStream inputstream, int width, int height, int left, int top) throws ClientMessageException {
        try {
            byte[] imageData = UserAvatar.createScaledUserImage(inputstream, width, height, left, top);
            // A null result from scaling, such as unreadable image data, is reported as failure.
            if(imageData == null) {
                throw new ClientMessageException(messages.getMsg("changeavatar.error.failed"));
            }
            return imageData;
        }
        catch (ClientMessageException e) {
            throw e;
        } catch (IOException e) {
            RemoteGuiServerPlugin.LOGGER.error(e);
            // I/O errors pass their own message to the client; other exceptions get the generic
            // failure text.
            throw new ClientMessageException(e.getMessage());
        } catch (Exception e) {
            RemoteGuiServerPlugin.LOGGER.error(e);
            throw new ClientMessageException(messages.getMsg("changeavatar.error.failed"));
        }
    }

    @Override
    public Object invoke(HttpServletRequest request, HttpServletResponse response, Object data) throws IOException {
        return saveCurrentUserImage(request, response, (SaveCurrentUserImageRequestData) data);
    }

}
