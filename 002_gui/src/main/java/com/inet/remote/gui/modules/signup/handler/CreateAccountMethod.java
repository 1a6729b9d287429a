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
import com.inet.remote.gui.modules.login.handler.LoginMethod;
import com.inet.remote.gui.modules.signup.SignupAngularApplicationServlet;
import com.inet.usersandgroups.api.ui.fields.user.LoginDescription;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * register UI method for the SignupDialog
 */
public class CreateAccountMethod extends ServiceMethod
{
    public static final I18nMessages MSG = new I18nMessages( "com.inet.remote.gui.modules.signup.i18n.LanguageResources", CreateAccountMethod.class );

    /**
     * These characters are rejected in login names. The same array is shown to the user in the
     * error message.
     */
    private final static char[] forbiddenCharacters = new char[]{ '/', '\\', '[', ']', ':', ';', '|', '=', ',', '+', '*', '?', '<', '>', '\"' };

    /**
     * Create an account in UsersAndGroups with the given login name and password, which must match.
     * 
     * @param req HttpServletRequest
     * @param resp HttpServletResponse
     * @param method CreateAccountRequest
     * @return CreateAccountResponse or null
     * @throws IOException when error occurs while creating the account
     */
    public CreateAccountResponse createAccount( HttpServletRequest req, HttpServletResponse resp, CreateAccountRequest method ) throws IOException
    {
        // The order is validation, login name uniqueness, credential probe, password rules,
        // account identity check, hashing, account creation, and then either the sign-up result or
        // a login.
        validateRequest( method );

        UserManager userManager = UserManager.getRecoveryEnabledInstance();
        // do we have already an account with this login name?
        UserAccount userAccount = userManager.findActiveUserAccount( "product", method.getLoginname() );
        if( userAccount != null )
        {
            // If we want to create a new account, the loginName must be unique.
            if( method.isCreateAccount() || ConfigurationManager.isRecoveryMode() )
            {
                throw new ClientMessageException( MSG.getMsg( "signup.loginname.existing" ) );
            }

            // We want to add a signup login to an other accound so check that the loginId of the account is the new
            // loginId or not.
            if( !StringFunctions.isEmpty( method.getUserId() ) && !userAccount.getID().toString().equals( method.getUserId() ) )
            {
                throw new ClientMessageException( MSG.getMsg( "signup.loginname.existing" ) );
            }
        }

        // create the header authorization with the loginname and password from method
        final String authorization = "Basic "
            + Base64.getEncoder().encodeToString( ( method.getLoginname() + ":" + method.getPassword() ).getBytes( StandardCharsets.UTF_8 ) );

        if( method.isCreateAccount() )
        {
            LoginProcessor processor;
            // Any failure during the probe, including an Error, counts as "cannot log in". Only a
            // successful authentication blocks creation.
            try
            {
                // check whether these credentials can already log in
                processor = LoginMethod.authenticate( authorization, req, resp );
            }
            catch( Throwable t )
            {
                processor = null;
            }
            if( processor != null )
            {
                throw new ClientMessageException( MSG.getMsg( "signup.loginname.existing" ) );
            }
        }

        // The minimum length is read from the product description on every call. A null password
        // is rejected here, before equals is reached.
        if( method.getPassword() == null || method.getPassword().length() < GetSignupPasswordSettingsMethod.getMinimumPasswordLength() )
        {
            // password are not valid
            throw new ClientMessageException( MSG.getMsg( "signup.password.toshort", GetSignupPasswordSettingsMethod.getMinimumPasswordLength() ) );
        }

        // check if two password are equals
        if( !method.getPassword().equals( method.getRepeat() ) )
        {
            throw new ClientMessageException( MSG.getMsg( "signup.password.different" ) );
        }

        if( !method.isCreateAccount() )
        {
            // sign up with other product login as user already exists
            // make sure it is login into the same account
            GUID id = GUID.valueOf( method.getUserId() );
            // No description is passed, so the result of this authentication is read back as the
            // sign-up result further down.
            LoginManager.startAddSignUpMode( req, null, id );
            LoginProcessor processor = LoginMethod.authenticate( authorization, req, resp );
            // A null processor passes. Only credentials that resolve to a different account id are
            // rejected.
            if( processor != null && !Objects.equals( processor.getUserAccountID(), id ) )
            {
                // the credentials belong to a different account
                throw new ClientMessageException( MSG.getMsg( "signup.loginname.existing" ) );
            }
        }

        // Hash the password
        final String hashedPassword = PasswordHashing.hash( method.getPassword().toCharArray() );

        LoginSettings loginSettings = new LoginSettings( "product", method.getLoginname(), hashedPassword );
        // This throwaway processor exists only to reach getOrCreateUserAccount with the prepared
        // settings, which carry the hashed password. It returns those settings for any login ID
        // and reports no roles. The created account itself is not used here.
        new LoginProcessor( null )
        {
            @Override
            @Nonnull
            public LoginSettings createLoginSettings( String loginID )
            {
                return loginSettings;
            }

            @Override
            public boolean supportsRoles()
            {
                return false;
            }

            @Override
            public boolean isWebUserInRole( String role )
            {
                return false;
            }

            @Nonnull
            @Override
            public String getLoginSource()
            {
                return "product";
            }

            @Nullable
            @Override
            public String getLoginID()
            {
                return method.getLoginname();
            }

            @Nullable
            UserAccount createUserAccount()
            {
                return super.getOrCreateUserAccount( getLoginID() );
            }

        }.createUserAccount();
        // If a sign-up result exists, it is returned as a description. Otherwise a new account is
        // logged in and null is returned. Adding a login without a result also returns null.
        LoginSettings res = LoginManager.getAddSignUpModeResult( req );
        if( res != null )
        {
            LoginDescription result = SignupAngularApplicationServlet.createLoginDescriptionFromSetting( res, req );
            return new CreateAccountResponse( result );
        }
        else if( method.isCreateAccount() )
        {
            // finish registration after sign up is complete
            LoginMethod.login( authorization, req, resp );
        }
        return null;
    }

    /**
     * Check if the login is valid.
     * 
     * @param method request of the client.
     */
    protected static void validateRequest( CreateAccountRequest method )
    {
        // Disabled registration blocks only new accounts. Adding a login to an existing account is
        // still allowed.
        if( !LoginManager.isUserCanRegister() && method.isCreateAccount() )
        {
            throw new ClientMessageException( MSG.getMsg( "signup.disabled" ) );
        }

        // A whitespace-only name is rejected. The length and character checks run on the untrimmed
        // name, so surrounding spaces are kept and counted.
        if( method.getLoginname() != null && !method.getLoginname().trim().isEmpty() )
        {
            // The limit counts UTF-16 chars, not code points.
            if( method.getLoginname().length() > 100 )
            {
                throw new ClientMessageException( MSG.getMsg( "signup.loginname.toolong" ) );
            }

            if( containsForbiddenCharacter( method.getLoginname() ) )
            {
                throw new ClientMessageException( MSG.getMsg( "signup.loginname.forbiddencharacter", new String( forbiddenCharacters ) ) );
            }
        }
        else
        {
            // loginName is null or empty
            throw new ClientMessageException( MSG.getMsg( "signup.loginname.missing" ) );
        }
    }

    private static boolean containsForbiddenCharacter( String text )
    {
        for( char c : text.toCharArray() )
        {
            for( char fc : forbiddenCharacters )
            {
                if( fc == c )
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getMethodName()
    {
        return "signup_createaccount";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public Object invoke( HttpServletRequest req, HttpServletResponse resp, Object method ) throws IOException
    {
        return createAccount( req, resp, (CreateAccountRequest)method );
    }
}
