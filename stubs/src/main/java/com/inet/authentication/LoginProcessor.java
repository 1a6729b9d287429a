/*
 * Stand-in for the host platform's login processor: the state of one login with one authentication.
 * Here: a processor knows its login name once the login succeeded; the account is found by the login
 * (source and name) in the UserManager, or created if the processor allows it. In sign-up mode (see
 * LoginManager.startAddSignUpMode) the login is recorded as the sign-up result instead of creating an account.
 */
package com.inet.authentication;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.inet.authentication.base.LoginManager;
import com.inet.http.servlet.SessionStore;
import com.inet.id.GUID;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

public abstract class LoginProcessor {

    /** The logger of the authentication. */
    public static final Logger LOGGER = LogManager.getLogger( "Authentication" );

    private String accountLoginID;

    private GUID accountID;

    private boolean newUser;

    /**
     * @param description the description of the login, may be null; the stand-in does not need it
     */
    public LoginProcessor( AuthenticationDescription description ) {
    }

    /**
     * @return whether the login knows roles of the user
     */
    public abstract boolean supportsRoles();

    /**
     * @param role a role
     * @return whether the logged in user has the role
     */
    public abstract boolean isWebUserInRole( String role );

    /**
     * @return the name of the authentication of the logins, e.g. "product"
     */
    @Nonnull
    public abstract String getLoginSource();

    /**
     * @return the login name after a successful login, else null
     */
    @Nullable
    public abstract String getLoginID();

    /**
     * @return the kind of account that this login creates
     */
    @Nonnull
    public UserAccountType getUserAccountType() {
        return UserAccountType.Standard;
    }

    /**
     * @param loginID the login name
     * @return the login that an account of this login holds
     */
    @Nonnull
    public LoginSettings createLoginSettings( String loginID ) {
        return new LoginSettings( getLoginSource(), loginID, null );
    }

    /**
     * @return whether a login without account creates one
     */
    protected boolean isCreateUserAccountSupported() {
        return false;
    }

    /**
     * @return whether the login reads a login form
     */
    public boolean supportsFormLogin() {
        return false;
    }

    /**
     * Reads the posted login form.
     * @param request the request with the form data
     * @param response the response
     * @return true if the login succeeded
     */
    public boolean transferFormLoginData( HttpServletRequest request, HttpServletResponse response ) {
        return false;
    }

    /**
     * Asks the client to log in: here an unauthorized status.
     * @param req the request
     * @param res the response
     */
    public void requestLoginData( HttpServletRequest req, HttpServletResponse res ) {
        res.setStatus( HttpServletResponse.SC_UNAUTHORIZED );
    }

    /**
     * @return the id of the account of the login, or null if not logged in or there is no account
     */
    @Nullable
    public GUID getUserAccountID() {
        String loginID = getLoginID();
        if( loginID == null ) {
            return null;
        }
        if( accountID == null || !Objects.equals( loginID, accountLoginID ) ) {
            UserAccount account = UserManager.getInstance().findActiveUserAccount( getLoginSource(), loginID );
            if( account == null && isCreateUserAccountSupported() ) {
                account = getOrCreateUserAccount( loginID );
            }
            accountID = account == null ? null : account.getID();
            accountLoginID = loginID;
        }
        return accountID;
    }

    /**
     * @return true if the login succeeded but has no account and may not create one
     */
    public boolean isCreationBlocked() {
        return getLoginID() != null && getUserAccountID() == null;
    }

    /**
     * @return true if this processor created the account of the login
     */
    public boolean isNewUser() {
        return newUser;
    }

    /**
     * Finds the active account with the login of {@link #createLoginSettings(String)}, or creates it. In sign-up
     * mode the login is recorded as the sign-up result instead and the account of the sign-up, if any, is returned.
     * @param loginID the login name
     * @return the account, or null
     */
    @Nullable
    protected UserAccount getOrCreateUserAccount( String loginID ) {
        LoginSettings login = createLoginSettings( loginID );
        UserManager manager = UserManager.getInstance();
        HttpServletRequest request = SessionStore.getHttpServletRequest();
        if( request != null && LoginManager.recordSignUp( request, login ) ) {
            return manager.getUserAccount( LoginManager.getSignUpAccountID( request ) );
        }
        UserAccount account = manager.findActiveUserAccount( login.getLoginSource(), login.getLoginID() );
        if( account == null ) {
            GUID id = "master".equals( login.getLoginSource() ) ? UserManager.MASTER_ACCOUNT_ID : GUID.generateNew();
            String displayName = login.getDisplayName() != null ? login.getDisplayName() : loginID;
            account = manager.createUserAccount( id, getUserAccountType(), displayName, login );
            newUser = true;
        }
        return account;
    }
}
