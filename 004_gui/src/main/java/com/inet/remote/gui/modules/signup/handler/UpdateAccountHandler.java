/*
 * Service method signup_updateaccount, which replaces the product login of an existing active
 * account with a new password hash. It uses CreateAccountHandler's validation and messages. The
 * name must exist and, when userId is given, must belong to that account; the password must meet
 * the minimum length and match its repetition. The new settings pass through an anonymous
 * LoginProcessor, and the response carries a login description built from them.
 */
package com.inet.remote.gui.modules.signup.handler;

import com.inet.authentication.LoginProcessor;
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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Update an account.
 */
public class UpdateAccountHandler extends ServiceMethod
{

  /**
   * Update an account.
   * 
   * @param req the current request
   * @param resp the current response
   * @param data which describe the account
   * @return result with the new login description
   * @throws IOException if request or response has a problem
   */
  public CreateAccountResponse updateAccount( HttpServletRequest req, HttpServletResponse resp, CreateAccountRequest data )
    throws IOException
  {
    CreateAccountHandler.validateRequest( data );
    UserAccount userAccount = UserManager.getRecoveryEnabledInstance().findActiveUserAccount( "product",
                                                                                             data.getLoginname() );
    // Unlike creation, a missing account is an error. A userId that names another account gets the
    // same missing-login-name message.
    if( userAccount == null )
    {
      throw new ClientMessageException( CreateAccountHandler.MSG.getMsg( "signup.loginname.missing" ) );
    }
    else if( !StringFunctions.isEmpty( data.getUserId() ) && !userAccount.getID().toString().equals( data.getUserId() ) )
    {
      throw new ClientMessageException( CreateAccountHandler.MSG.getMsg( "signup.loginname.missing" ) );
    }
    // A null password, or one shorter than the product minimum, is rejected; for example, seven
    // characters fail against the default of eight.
    if( data.getPassword() == null || data.getPassword().length() < GetSignupPasswordSettingsHandler.getMinimumPasswordLength() )
    {
      throw new ClientMessageException( CreateAccountHandler.MSG.getMsg( "signup.password.toshort",
                                                                         GetSignupPasswordSettingsHandler.getMinimumPasswordLength() ) );
    }
    if( !data.getPassword().equals( data.getRepeat() ) )
    {
      throw new ClientMessageException( CreateAccountHandler.MSG.getMsg( "signup.password.different" ) );
    }
    String hash = PasswordHashing.hash( data.getPassword().toCharArray() );
    // Names are compared ignoring case, so a stored login Bob matches the input bob.
    LoginSettings find = userAccount.getLoginSettingsFor( "product" ).stream()
                                    .filter( ls -> ls.getLoginID().equalsIgnoreCase( data.getLoginname() ) )
                                    .findFirst()
                                    .orElse( null );
    // The account must already hold a product login for this name; this method adds none.
    if( find == null )
    {
      throw new ClientMessageException( CreateAccountHandler.MSG.getMsg( "signup.loginname.missing" ) );
    }
    // The new settings keep the name as entered, not the stored spelling.
    LoginSettings loginSetting = new LoginSettings( "product", data.getLoginname(), hash );
    LoginProcessor loginProcessor = new LoginProcessor( null )
    {

      @Override
      public boolean isWebUserInRole( String role )
      {
        return false;
      }

      @Nonnull
      @Override
      public LoginSettings createLoginSettings( String pw )
      {
        return loginSetting;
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
        return data.getLoginname();
      }
    };
    // The returned ID is not used.
    loginProcessor.getUserAccountID();
    // The description always comes from the new settings, not from a signup-mode result. It can be
    // null when no authentication matches and a user is logged in.
    LoginDescription createLoginDescriptionFromSetting = SignupAngularApplicationServlet.createLoginDescriptionFromSetting( loginSetting, req );
    return new CreateAccountResponse( createLoginDescriptionFromSetting );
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
  public Object invoke( HttpServletRequest req, HttpServletResponse resp, Object object ) throws IOException
  {
    // Uses the same request type as account creation.
    return updateAccount( req, resp, (CreateAccountRequest)object );
  }

}
