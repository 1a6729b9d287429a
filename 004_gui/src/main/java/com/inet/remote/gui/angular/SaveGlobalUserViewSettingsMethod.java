package com.inet.remote.gui.angular;

import com.inet.id.GUID;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.usersandgroups.api.user.BinaryDataKey;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote service method to save the global user view settings for the current user.
 * 
 * Nothing is stored when no user is logged in.
 */
public final class SaveGlobalUserViewSettingsMethod extends ServiceMethod<SaveGlobalUserViewSettingsRequestData, Void> {

    /**
     * The BinaryDataKey used to store and recall the globalUserViewSettings.
     */
    static final BinaryDataKey globalUserViewSettingsKey = new BinaryDataKey("globalUserViewSettings", false);

    /**
     * Store the global user view settings for the current user.
     * 
     * @param request The {@link HttpServletRequest}
     * @param response The {@link HttpServletResponse}
     * @param data The request data that contains the global user view settings as a String.
     * @return null
     * @throws IOException If there is a problem with reading from or writing to the input and output streams.
     */
    public Void saveGlobalUserViewSettings(HttpServletRequest request, HttpServletResponse response,
                                           SaveGlobalUserViewSettingsRequestData data) throws IOException {
        // The settings are stored per user under globalUserViewSettingsKey, the same key
        // InitMethod reads them back with.
        UserManager userManager = UserManager.getInstance();
        GUID currentUserId = userManager.getCurrentUserAccountID();
        // Without a logged in user the request succeeds but nothing is stored.
        if (currentUserId != null) {
            // note: the use of StandardCharsets.UTF_8 is in accordance with the way the setting is recalled
            byte[] bytes = data.getGlobalUserViewSettings().getBytes(StandardCharsets.UTF_8);
            // The byte length is passed explicitly together with the stream.
            userManager.storeBinaryData(currentUserId, globalUserViewSettingsKey, new FastByteArrayInputStream(bytes), bytes.length);
        }
        return null;
    }

    @Override
    public String getMethodName() {
        return "saveglobaluserviewsettings";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public Void invoke(HttpServletRequest request, HttpServletResponse response, SaveGlobalUserViewSettingsRequestData data) throws IOException {
        return saveGlobalUserViewSettings(request, response, data);
    }
}
