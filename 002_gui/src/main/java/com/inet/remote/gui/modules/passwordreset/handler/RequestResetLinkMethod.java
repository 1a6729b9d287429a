package com.inet.remote.gui.modules.passwordreset.handler;

import com.inet.http.ClientMessageException;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.modules.passwordreset.PasswordResetManager;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Service method which requests a link to reset the password.
 */
public class RequestResetLinkMethod extends ServiceMethod<Void, RequestResetLinkData> {

    /**
     * Requests a link to reset the password.
     *
     * @param req The HTTP Request
     * @param res The HTTP Response
     * @param data the name or email address of the user
     * @return no returndata
     * @throws IOException if the request can not be handled
     */
    public Void requestResetLink(HttpServletRequest req, HttpServletResponse res, RequestResetLinkData data)
            throws IOException {
        // A missing name is rejected; any other input gets the same empty answer, whether or not a
        // mail was sent.
        String name = data.getName();
        if (StringFunctions.isEmpty(name)) {
            throw new ClientMessageException(PasswordResetManager.MSG.getMsg("passwordreset.noname"));
        }
        PasswordResetManager resetManager = new PasswordResetManager();

        // The manager checks by itself whether resets are allowed and does nothing when they are
        // not.
        resetManager.requestResetByEmail(name);

        return null;
    }

    @Override
    public String getMethodName() {
        return "resetpassword.requestlink";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public Object invoke(HttpServletRequest req, HttpServletResponse res, Object data) throws IOException {
        return requestResetLink(req, res, (RequestResetLinkData)data);
    }

}
