package com.inet.remote.gui.angular;

import com.inet.authentication.base.LoginManager;
import com.inet.config.ConfigurationManager;
import com.inet.lib.util.IOFunctions;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.RemoteGuiServerPlugin;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Service to load the initialization data.
 */
public final class InitMethod extends ServiceMethod {

    /**
     * Create the data for the init method.
     *
     * @param request the http request
     * @param response the response
     * @param input empty
     * @return the data for frontend
     * @throws IOException if fails
     */
    public InitResponse buildInitResponse(HttpServletRequest request, HttpServletResponse response, Void input) throws IOException {
        // An empty id and isGuest false are what the frontend receives when no user is logged in.
        String userId = "";
        boolean isGuest = false;
        UserManager userManager = UserManager.getInstance();
        UserAccount user = userManager.getCurrentUserAccount();
        String userViewSettings = null;
        if(user != null) {
            userId = user.getID().toString();
            isGuest = user.getAccountType() == UserAccountType.Guest;
            // Reading the stored settings must not fail the init call; any error is logged and the
            // settings stay null.
            try (InputStream inputStream = userManager.getBinaryData(user.getID(), SaveGlobalUserViewSettingsMethod.globalUserViewSettingsKey)) {
                if(inputStream != null) {
                    // note: the use of StandardCharsets.UTF_8 is in accordance with the way the setting is saved
                    userViewSettings = IOFunctions.readString(inputStream, StandardCharsets.UTF_8);
                }
            } catch (Throwable e) {
                // Catching Throwable keeps init working even if the stored settings cannot be
                // read.
                RemoteGuiServerPlugin.LOGGER.error(e);
            }
        }
        // LoginManager.isGuestAccount() and the account type check are passed separately, so both
        // values reach the frontend independently.
        return new InitResponse(ServerPluginManager.getInstance().getLoadedPlugins(),
                                ConfigurationManager.isRecoveryMode(), userId, LoginManager.isGuestAccount(), isGuest, RemoteGuiServerPlugin.serverSessionUID, userViewSettings);
    }

    @Override
    public String getMethodName() {
        return "init";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public Object invoke(HttpServletRequest request, HttpServletResponse response, Object data) throws IOException {
        return buildInitResponse(request, response, (Void) data);
    }

}
