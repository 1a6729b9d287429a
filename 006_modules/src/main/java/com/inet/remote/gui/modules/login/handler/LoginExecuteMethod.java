package com.inet.remote.gui.modules.login.handler;

import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.http.ClientMessageException;
import com.inet.http.servlet.NopHttpServletResponse;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.modules.login.LoginServlet;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * handles the post data to perform the login
 *
 */
public class LoginExecuteMethod extends ServiceMethod<LoginRequestData, Void> {

    @Override
    public Void invoke(HttpServletRequest request, HttpServletResponse response, LoginRequestData data)
            throws IOException {
        login("Basic " + data.getLoginAuthToken(), request, response);
        return null;
    }

    /**
     * Create a new LoginProcessor for this request.
     *
     * @param loginAuthToken the auth string to use for login.
     * @param request the request to create the processor for
     * @param response the response to create the processor for
     * @return the LoginProcessor, <code>null</code> if not available
     */
    public static LoginProcessor createProcessor(String loginAuthToken, final HttpServletRequest request,
            HttpServletResponse response) {
        // Only the authorization header is replaced; every other header comes from the original
        // request.
        HttpServletRequest reqWrapper = new HttpServletRequestWrapper(request) {

            @Override
            public String getHeader(String name) {
                if ("authorization".equalsIgnoreCase(name)) {
                    return loginAuthToken;
                }
                return super.getHeader(name);
            }
        };
        NopHttpServletResponse resWrapper = new NopHttpServletResponse();
        // Output of the login processor is discarded except cookies, which are forwarded to the
        // real response.
        resWrapper.setCookieTarget(response);

        LoginProcessor proc = LoginManager.createLoginProcessor(loginAuthToken, reqWrapper, resWrapper, false);
        // A processor without a login ID counts as no processor.
        if (proc != null && proc.getLoginID() != null) {
            return proc;
        }
        return null;
    }

    /**
     * Execute the login to the users and groups managment system.
     *
     * @param loginAuthToken the auth string to use for login.
     * @param request the request to create the processor for
     * @param response the response to create the processor for
     * @throws ClientMessageException if the login fails.
     */
    public static void login(String loginAuthToken, HttpServletRequest request, HttpServletResponse response) {
        LoginProcessor proc = LoginExecuteMethod.createProcessor(loginAuthToken, request, response);
        if (proc != null) {
            if (proc.getUserAccountID() != null) {
                LoginManager.setCurrentLoginProcessor(request, proc);
                LoginManager.setAuthenticationDescriptionCookie("", request, response);
                // The login is accepted only if the user manager then reports a current user;
                // every other path ends in the exception below.
                if (UserManager.getInstance().getCurrentUserAccountID() != null) {
                    return;
                }
            }
        }
        throw new ClientMessageException(LoginServlet.MSG.getMsg("login.invalidCredentials"));
    }

    @Override
    public String getMethodName() {
        return "login_execute";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

}
