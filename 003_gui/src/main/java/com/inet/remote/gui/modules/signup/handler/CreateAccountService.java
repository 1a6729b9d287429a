/*
 * Handles the sign-up request that either creates a new product login or, in add mode, attaches a
 * product login to an existing account. The request is checked in a fixed order: static name
 * rules, an existing product account under the same name, a trial login with the submitted
 * credentials, password length and repeat. Only then is the password hashed and the account found
 * or created through an inline LoginProcessor. The result depends on request state: a pending
 * add-sign-up result yields a LoginDescription, a fresh account is logged in, and any other case
 * returns null.
 */
package com.inet.remote.gui.modules.signup.handler;

import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.classloader.I18nMessages;
import com.inet.config.ConfigurationManager;
import com.inet.http.ClientMessageException;
import com.inet.id.GUID;
import com.inet.lib.util.PasswordHashing;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.modules.login.handler.LoginExecuteMethod;
import com.inet.remote.gui.modules.signup.SignupAngularApplicationServlet;
import com.inet.usersandgroups.api.ui.fields.user.LoginDescription;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * CreateAccount service
 */
public class CreateAccountService extends ServiceMethod<CreateAccountRequest, CreateAccountResponse> {

    /**
     * The module message facility.
     */
    public static final I18nMessages messages = new I18nMessages("com.inet.remote.gui.modules.signup.i18n.LanguageResources", CreateAccountService.class);

    /**
     * We do not allow these characters in product account login names
     */
    private static final char[] forbiddenCharacters = new char[]{'/', '\\', '[', ']', ':', ';', '|', '=', ',', '+', '*', '?', '<', '>', '"'};

    /**
     * @param request the request
     * @param response the response
     * @param createAccountRequest request to set up the account
     * @return the created user account result
     * @throws IOException on error
     */
    public CreateAccountResponse createAccount(HttpServletRequest request, HttpServletResponse response, CreateAccountRequest createAccountRequest) throws IOException {
        // The name rules run first, so a blank, too long or forbidden-character name never reaches
        // the account lookups below.
        validateRequest(createAccountRequest);
        // Looks up only active accounts of the product login source, using the instance that also
        // works in recovery mode.
        UserAccount account = UserManager.getRecoveryEnabledInstance().findActiveUserAccount("product", createAccountRequest.getLoginname());
        if (account != null) {
            // A name that is already taken always blocks creation, and it blocks any add request
            // while recovery mode is on.
            if (createAccountRequest.isCreateAccount() || ConfigurationManager.isRecoveryMode()) {
                throw new ClientMessageException(messages.getMsg("signup.loginname.existing"));
            } else if (!StringFunctions.isEmpty(createAccountRequest.getUserId())) {
                if (!account.getID().toString().equals(createAccountRequest.getUserId())) {
                    throw new ClientMessageException(messages.getMsg("signup.loginname.existing"));
                }
            }
        }
        // Builds an HTTP Basic header from name and password, UTF-8 encoded. For example "ab" and
        // "cd" give "ab:cd", which encodes to "Basic YWI6Y2Q=".
        String authorizationValue =
                "Basic " + Base64.getEncoder().encodeToString((createAccountRequest.getLoginname() + ":" + createAccountRequest.getPassword()).getBytes(StandardCharsets.UTF_8));
        if (createAccountRequest.isCreateAccount()) {

            // a successful login means that a user with the same login already exists
            LoginProcessor existingUser = null;
            try {
                // A trial login with the submitted credentials. If any login method accepts them,
                // the name is treated as already in use. Every Throwable is swallowed, so a failed
                // or broken authentication counts as "no such user".
                existingUser = LoginExecuteMethod.createProcessor(authorizationValue, request, response);
            } catch (Throwable ignore) {
                // a failed authentication is treated as no existing user
            }
            if (existingUser != null) {
                throw new ClientMessageException(messages.getMsg("signup.loginname.existing"));
            }
        }
        // The minimum comes from the product authentication settings, 8 when unset. With the
        // default, a 7-character password is rejected and an 8-character one passes.
        if (createAccountRequest.getPassword() == null || createAccountRequest.getPassword().length() < GetSignupPasswordSettingsService.getMinimumPasswordLength()) {
            throw new ClientMessageException(messages.getMsg("signup.password.toshort", GetSignupPasswordSettingsService.getMinimumPasswordLength()));
        }
        // Comparison is exact, and a null repeat never matches because the password is already
        // known to be non-null here.
        if (!createAccountRequest.getPassword().equals(createAccountRequest.getRepeat())) {
            throw new ClientMessageException(messages.getMsg("signup.password.different"));
        }
        // Add mode: the user ID from the request names the account the new login should join.
        if (!createAccountRequest.isCreateAccount()) {
            GUID userId = GUID.valueOf(createAccountRequest.getUserId());
            // Puts the request into add-sign-up mode for this account before the login below, so
            // that getAddSignUpModeResult can read the outcome later.
            LoginManager.startAddSignUpMode(request, null, userId);
            LoginProcessor loginProcessor = LoginExecuteMethod.createProcessor(authorizationValue, request, response);
            // If the credentials log into some account other than the target, the name belongs to
            // someone else; a null processor passes this check.
            if (loginProcessor != null && !Objects.equals(loginProcessor.getUserAccountID(), userId)) {
                throw new ClientMessageException(messages.getMsg("signup.loginname.existing"));
            }
        }
        // Create product LoginSettings
        String hashedPassword = PasswordHashing.hash(createAccountRequest.getPassword().toCharArray());
        // Only the hash is stored in the settings, never the plain password.
        LoginSettings loginSettings =
                new LoginSettings("product", createAccountRequest.getLoginname(), hashedPassword);

        // An inline processor exposes a fixed product source, the requested login ID and the
        // prepared settings, so the inherited getOrCreateUserAccount uses them; the returned
        // account is not used here.
        new LoginProcessor(null) {

            @Override
            public @Nonnull
            LoginSettings createLoginSettings(String loginID) {
                // Returns the same prepared settings whatever loginID is passed in.
                return loginSettings;
            }

            @Override
            public boolean supportsRoles() {
                return false;
            }

            @Override
            public boolean isWebUserInRole(String role) {
                return false;
            }

            @Override
            public @Nonnull
            String getLoginSource() {
                return "product";
            }

            @Override
            public @Nullable
            String getLoginID() {
                return createAccountRequest.getLoginname();
            }

            /**
             * Execute the user account creation
             *
             * @return the new or existing account
             */
            @Nullable
            UserAccount findOrCreateUserAccount() {
                // Looks up the account for the requested login name, or creates it when none
                // exists.
                return super.getOrCreateUserAccount(getLoginID());
            }
        }.findOrCreateUserAccount();

        // Non-null only when this request went through add-sign-up mode, so a plain creation
        // normally falls through to the login below.
        LoginSettings signUpLoginSettings = LoginManager.getAddSignUpModeResult(request);
        if (signUpLoginSettings != null) {
            LoginDescription loginDescription = SignupAngularApplicationServlet.createLoginDescriptionFromSetting(signUpLoginSettings, request);
            return new CreateAccountResponse(loginDescription);
        }
        // A new account is logged in at once with the same Basic header that was built before
        // creation.
        if (createAccountRequest.isCreateAccount()) {
            //log in with the credentials of the new account
            LoginExecuteMethod.loginWithAuthorization(authorizationValue, request, response);
        }
        // Plain creation and an add request without a sign-up result both end here with no
        // response body.
        return null;
    }

    /**
     * Validate the user data.
     *
     * @param createAccountRequest the user data
     */
    protected static void validateRequest(CreateAccountRequest createAccountRequest) {
        // A disabled registration only blocks new accounts; add requests still pass.
        if (!LoginManager.isUserCanRegister() && createAccountRequest.isCreateAccount()) {
            throw new ClientMessageException(messages.getMsg("signup.disabled"));
        }
        String loginName = createAccountRequest.getLoginname();
        if (loginName == null || loginName.trim().isEmpty()) {
            throw new ClientMessageException(messages.getMsg("signup.loginname.missing"));
        }
        // Counts UTF-16 chars of the untrimmed name, so surrounding spaces count toward the limit
        // of 100.
        if (loginName.length() > 100) {
            throw new ClientMessageException(messages.getMsg("signup.loginname.toolong"));
        }
        if (containsForbiddenCharacter(loginName)) {
            // The message lists every forbidden character, for example "/\[]" up to the closing
            // quote.
            throw new ClientMessageException(messages.getMsg("signup.loginname.forbiddencharacter", new String(forbiddenCharacters)));
        }
    }

    private static boolean containsForbiddenCharacter(String loginName) {
        // Checks each name character against the 15 forbidden ones and stops at the first match;
        // an empty name returns false.
        for (char c1 : loginName.toCharArray()) {
            for (char c2 : forbiddenCharacters) {
                if (c2 == c1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getMethodName() {
        return "signup_createaccount";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public CreateAccountResponse invoke(HttpServletRequest request, HttpServletResponse response, CreateAccountRequest data)  throws IOException{
        return createAccount(request, response, data);
    }
}
