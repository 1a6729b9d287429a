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

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * register UI method for the SignupDialog
 */
public class UpdateAccountMethod extends ServiceMethod
{
    /**
     * Check the new password for an existing product login and create the login description for it.
     * 
     * @param req HttpServletRequest
     * @param resp HttpServletResponse
     * @param method CreateAccountRequest
     * @return CreateAccountResponse
     * @throws IOException when error occurs while updating the account
     */
    public CreateAccountResponse updateAccount( HttpServletRequest req, HttpServletResponse resp, CreateAccountRequest method ) throws IOException
    {
        // The registration-disabled check in validateRequest fires only when isCreateAccount is
        // true.
        CreateAccountMethod.validateRequest( method );

        UserManager userManager = UserManager.getRecoveryEnabledInstance();
        // do we have already an account with this login name?
        UserAccount userAccount = userManager.findActiveUserAccount( "product", method.getLoginname() );

        // The login must exist
        if( userAccount == null )
        {
            throw new ClientMessageException( CreateAccountMethod.MSG.getMsg( "signup.loginname.missing" ) );
        }

        // Check that the loginId of the account is the new loginId or not.
        if( !StringFunctions.isEmpty( method.getUserId() ) && !userAccount.getID().toString().equals( method.getUserId() ) )
        {
            throw new ClientMessageException( CreateAccountMethod.MSG.getMsg( "signup.loginname.missing" ) );
        }

        // Nothing is persisted here. The new hashed password reaches the session only through
        // createLoginDescriptionFromSetting.
        if( method.getPassword() == null || method.getPassword().length() < GetSignupPasswordSettingsMethod.getMinimumPasswordLength() )
        {
            // password are not valid
            throw new ClientMessageException( CreateAccountMethod.MSG.getMsg( "signup.password.toshort", GetSignupPasswordSettingsMethod.getMinimumPasswordLength() ) );
        }

        // check if two password are equals
        if( !method.getPassword().equals( method.getRepeat() ) )
        {
            throw new ClientMessageException( CreateAccountMethod.MSG.getMsg( "signup.password.different" ) );
        }

        // Hash the password
        final String hashedPassword = PasswordHashing.hash( method.getPassword().toCharArray() );

        // The account found by name must also carry a product login whose ID equals the name,
        // ignoring case.
        if( !userAccount.getLoginSettingsFor( "product" ).stream()//
                        .filter( loginSettings -> loginSettings.getLoginID().equalsIgnoreCase( method.getLoginname() ) ).findFirst()//
                        .isPresent() )
        {
            // Every failure in this method reports the same "signup.loginname.missing" message, so
            // the client cannot tell which check failed.
            throw new ClientMessageException( CreateAccountMethod.MSG.getMsg( "signup.loginname.missing" ) );
        }
        LoginSettings settings = new LoginSettings( "product", method.getLoginname(), hashedPassword );
        LoginDescription result = SignupAngularApplicationServlet.createLoginDescriptionFromSetting( settings, req );

        return new CreateAccountResponse( result );
    }

    @Override
    public String getMethodName()
    {
        return "signup_updateaccount";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public Object invoke( HttpServletRequest req, HttpServletResponse resp, Object method ) throws IOException
    {
        return updateAccount( req, resp, (CreateAccountRequest)method );
    }
}
