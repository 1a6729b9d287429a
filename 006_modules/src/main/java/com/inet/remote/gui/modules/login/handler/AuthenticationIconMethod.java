/*
 * Serves the icon image for one login method, named by the request parameters "provider" and
 * "logintype". It looks for an icon URL in three places, in order: the registered authentication
 * provider of that name, then the request's authentication descriptions matching both provider and
 * login type, then a bundled default key image. The first non-null URL is served as static content
 * under "/login", and an unreadable URL ends as a 404 error.
 */
package com.inet.remote.gui.modules.login.handler;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.base.LoginManager;
import com.inet.error.BaseErrorCode;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Get Icon for AuthenticationDescription
 *
 */
public final class AuthenticationIconMethod extends ServiceMethod<Void, Void> {
    @Override
    public Void invoke(final HttpServletRequest request, final HttpServletResponse response, final Void data)
            throws IOException {
        String provider = request.getParameter("provider");
        String logintype = request.getParameter("logintype");
        // A case-insensitive "system" means the login type doubles as the provider name:
        // provider=System with logintype=ldap searches for a provider named "ldap".
        if ("system".equalsIgnoreCase(provider)) {
            provider = logintype;
        }
        // query the providers first, then the authentication descriptions of the request
        URL url = null;
        for (final AuthenticationProvider authenticationProvider : DynamicExtensionManager.getInstance()
                .get(AuthenticationProvider.class)) {
            if (provider.equals(authenticationProvider.name())) {
                Map<String, String> params = new HashMap<>();
                params.put("logintype", logintype);
                AuthenticationDescription description = authenticationProvider.getAuthenticationDescription(params, false,
                        false);
                if (description != null) {
                    url = description.getIconURL();
                }
                // The loop stops at the first provider whose name matches, even when it yields no
                // description, which leaves url null for the fallbacks below.
                break;
            }
        }
        if (url == null) {
            for (final AuthenticationDescription authenticationDescription : LoginManager.getAuthenticationDescriptions(
                    request)) {
                if (provider.equals(authenticationDescription.getProvider().name())
                        && logintype.equals(authenticationDescription.getName())) {
                    url = authenticationDescription.getIconURL();
                    break;
                }
            }
        }
        if (url == null) {
            url = getClass().getResource("/com/inet/remote/gui/modules/login/key.png");
        }
        try {
            AngularContentService.serveStaticContent(request, response, url, "/login", true);
        } catch (FileNotFoundException exc) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            AngularContentService.handleError(request, response, getMethodName(), "/login",
                    BaseErrorCode.AccessDeniedOrFileNotExists, exc);
        }
        return null;
    }

    @Override
    public String getMethodName() {
        return "authenticationicon";
    }

    @Override
    public short getMethodType() {
        return 2;
    }

}
