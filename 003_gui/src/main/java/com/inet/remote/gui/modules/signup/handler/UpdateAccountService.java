/*
 * Checks a request to change the password of an existing product login and returns a
 * LoginDescription built from the new settings. It uses the same name validation, password minimum
 * and messages as the create service. The name must belong to an active product account, match the
 * given user ID if one is set, and already appear among that account's product logins. Every
 * failed check raises a ClientMessageException, and most use the "signup.loginname.missing"
 * message.
 */
package com.inet.remote.gui.modules.signup.handler;

import com.inet.http.ClientMessageException;
import com.inet.lib.util.PasswordHashing;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.modules.signup.SignupAngularApplicationServlet;
import com.inet.usersandgroups.api.ui.fields.user.LoginDescription;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * UpdateAccount service
 */
public class UpdateAccountService extends ServiceMethod<CreateAccountRequest, CreateAccountResponse> {

    /**
     * @param request  the request
     * @param response the response
     * @param createAccountRequest request to set up the account
     * @return the updated user account result
     * @throws IOException on error
     */
    public CreateAccountResponse updateAccount(HttpServletRequest request, HttpServletResponse response, CreateAccountRequest createAccountRequest) throws IOException {
        // The shared validation also rejects the request when it asks for a new account and
        // registration is disabled.
        CreateAccountService.validateRequest(createAccountRequest);
        UserAccount account = UserManager.getRecoveryEnabledInstance().findActiveUserAccount("product", createAccountRequest.getLoginname());
        // Unlike creation, an update needs an existing active product account under this name.
        if (account == null) {
            throw new ClientMessageException(CreateAccountService.messages.getMsg("signup.loginname.missing"));
        }
        // getUserId is empty whenever the create flag is set, so the ID match is checked only for
        // requests that carry a user ID and no create flag.
        if (!StringFunctions.isEmpty(createAccountRequest.getUserId())) {
            if (!account.getID().toString().equals(createAccountRequest.getUserId())) {
                throw new ClientMessageException(CreateAccountService.messages.getMsg("signup.loginname.missing"));
            }
        }
        // The same minimum applies as at creation, 8 characters unless the product settings say
        // otherwise.
        if (createAccountRequest.getPassword() == null || createAccountRequest.getPassword().length() < GetSignupPasswordSettingsService.getMinimumPasswordLength()) {
            throw new ClientMessageException(CreateAccountService.messages.getMsg("signup.password.toshort", GetSignupPasswordSettingsService.getMinimumPasswordLength()));
        }
        if (!createAccountRequest.getPassword().equals(createAccountRequest.getRepeat())) {
            throw new ClientMessageException(CreateAccountService.messages.getMsg("signup.password.different"));
        }

        // hash the password
        String hashedPassword = PasswordHashing.hash(createAccountRequest.getPassword().toCharArray());

        // check if the account has a product login with this name
        if (!account.getLoginSettingsFor("product").stream().filter(ls -> ls.getLoginID().equalsIgnoreCase(createAccountRequest.getLoginname())).findFirst().isPresent()) {
            throw new ClientMessageException(CreateAccountService.messages.getMsg("signup.loginname.missing"));
        }
        // Reaching this point means the account already has a product login whose ID equals the
        // requested name, ignoring case. The new settings use the name in the request's own
        // spelling, together with the fresh hash.
        LoginSettings loginSettings = new LoginSettings("product", createAccountRequest.getLoginname(), hashedPassword);

        // The response is built from the new settings, not from the account's current ones.
        LoginDescription loginDescription = SignupAngularApplicationServlet.createLoginDescriptionFromSetting(loginSettings, request);
        return new CreateAccountResponse(loginDescription);
    }

    @Override
    public String getMethodName() {
        return "signup_updateaccount";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public CreateAccountResponse invoke(HttpServletRequest request, HttpServletResponse response, CreateAccountRequest data)  throws IOException{
        return updateAccount(request, response, data);
    }
}
