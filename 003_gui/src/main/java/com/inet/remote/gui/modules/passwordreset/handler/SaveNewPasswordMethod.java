/*
 * Handles the JSON service call that sets a new password from a reset token. invoke delegates to
 * saveNewPassword, which checks the token, then the length, then the confirmation, and only then
 * asks PasswordResetService to store the password. Each failed step ends the call with a
 * ClientMessageException carrying a localized message, so nothing is saved unless every check
 * passes and the reset itself reports success.
 */
package com.inet.remote.gui.modules.passwordreset.handler;

import com.inet.http.ClientMessageException;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.modules.passwordreset.PasswordResetService;
import com.inet.remote.gui.modules.signup.handler.CreateAccountService;
import com.inet.remote.gui.modules.signup.handler.GetSignupPasswordSettingsService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Set the new password to the account.
 */
public class SaveNewPasswordMethod extends ServiceMethod<SaveNewPasswordData, Void>
{

    /**
     * Set the new password to the account.
     * 
     * @param request not used
     * @param response not used
     * @param data containing the data
     * @return nothing
     * @throws IOException if an I/O error occurs
     */
    public Void saveNewPassword(HttpServletRequest request, HttpServletResponse response, SaveNewPasswordData data)
            throws IOException
    {
        String token = data.getToken();

        String password = data.getPassword();

        String repeat = data.getRepeat();

        PasswordResetService service = new PasswordResetService();

        // The token is checked first, so an unknown token is reported as invalid even when the
        // password would also fail its checks.
        if( !service.hasToken(token) )
        {
            throw new ClientMessageException(PasswordResetService.messages.getMsg("passwordreset.invalidtoken"));
        }

        // The null test runs before length() so a missing password gets the too-short message
        // instead of a NullPointerException; with a minimum of 8, a 7-character password is
        // rejected here.
        if( password == null || password.length() < GetSignupPasswordSettingsService.getMinimumPasswordLength() )
        {
            throw new ClientMessageException(CreateAccountService.messages.getMsg("signup.password.toshort",
                                                                                  GetSignupPasswordSettingsService.getMinimumPasswordLength()));
        }

        // equals is called on password, which is non-null at this point, so a null repeat simply
        // counts as different.
        if( !password.equals(repeat) )
        {
            throw new ClientMessageException(CreateAccountService.messages.getMsg("signup.password.different"));
        }

        // A false result from the service is turned into a client message instead of returning
        // normally.
        if( !service.resetPassword(token, password) )
        {
            throw new ClientMessageException(PasswordResetService.messages.getMsg("passwordreset.savenotsuccessful"));
        }

        return null;
    }

    @Override
    public String getMethodName()
    {
        return "resetpassword.savenew";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public Void invoke(
            HttpServletRequest request,
            HttpServletResponse response,
            SaveNewPasswordData pData) throws IOException
    {
        return saveNewPassword( request, response, pData );
    }
}
