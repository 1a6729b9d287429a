package com.inet.remote.gui.modules.passwordreset.handler;

import com.inet.http.ClientMessageException;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.modules.passwordreset.PasswordResetManager;
import com.inet.remote.gui.modules.signup.handler.CreateAccountMethod;
import com.inet.remote.gui.modules.signup.handler.GetSignupPasswordSettingsMethod;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Service method which saves a new password for a valid reset token.
 */
public class SaveNewPasswordMethod extends ServiceMethod<Void, SaveNewPasswordData> {

    /**
     * Saves a new password for a valid reset token.
     *
     * @param req The HTTP Request
     * @param res The HTTP Response
     * @param data the token and the new password
     * @return no returndata
     * @throws IOException if the request can not be handled
     */
    public Void saveNewPassword(HttpServletRequest req, HttpServletResponse res, SaveNewPasswordData data)
            throws IOException {
        // The token is checked first, so an invalid link is reported before any password rule.
        String token = data.getToken();
        String password = data.getPassword();
        String confirm = data.getRepeat();

        PasswordResetManager resetManager = new PasswordResetManager();

        if (!resetManager.isTokenValid(token)) {
            throw new ClientMessageException(PasswordResetManager.MSG.getMsg("passwordreset.invalidtoken"));
        }

        // Password rules are the same as on signup: the minimum length from the signup settings,
        // and the repeated value must match.
        if (password == null || password.length() < GetSignupPasswordSettingsMethod.getMinimumPasswordLength()) {
            throw new ClientMessageException(CreateAccountMethod.MSG.getMsg("signup.password.toshort",
                                                                            GetSignupPasswordSettingsMethod.getMinimumPasswordLength()));

        }

        if (!password.equals(confirm)) {
            throw new ClientMessageException(CreateAccountMethod.MSG.getMsg("signup.password.different"));
        }

        // The token can still fail here if it expired after the check above or the account was
        // deactivated.
        if (!resetManager.resetPassword(token, password)) {
            throw new ClientMessageException(PasswordResetManager.MSG.getMsg("passwordreset.savenotsuccessful"));
        }
        return null;
    }

    @Override
    public String getMethodName() {
        return "resetpassword.savenew";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public Object invoke(HttpServletRequest req, HttpServletResponse res, Object data) throws IOException {
        return saveNewPassword(req, res, (SaveNewPasswordData)data);
    }

}
