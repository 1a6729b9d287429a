/*
 * Service method signup_createaccount, which validates a signup request and prepares a product
 * login with a hashed password. With createAccount set, the name must not belong to an active
 * account and must not already authenticate. Without it, the request targets the existing user
 * given by userId, and signup mode starts for that user. The settings pass through an anonymous
 * LoginProcessor. A signup-mode result then becomes the response; otherwise a new account is
 * logged in with the same Basic credentials. validateRequest is also used by UpdateAccountHandler.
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
import com.inet.remote.gui.modules.login.handler.LoginHandler;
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
 * Add a new account.
 */
public class CreateAccountHandler extends ServiceMethod
{
  /** the apps resources */
  protected static final I18nMessages MSG =
      new I18nMessages( "com.inet.remote.gui.modules.signup.i18n.LanguageResources", CreateAccountHandler.class );

  /**
   * Characters refused anywhere in a login name. The error message in validateRequest lists all of
   * them.
   */
  private static final char[] forbiddenCharacters = new char[] {
      '/', '\\', '[', ']', ':', ';', '|', '=', ',', '+', '*', '?', '<', '>', '\"' };

  /**
   * Create a new account and login.
   * 
   * @param req the current request
   * @param resp the current response
   * @param data which describe the new account
   * @return result or null if login mode is startet and no new account is created
   * @throws IOException if request or response has a problem
   */
  public CreateAccountResponse createAccount( HttpServletRequest req, HttpServletResponse resp, CreateAccountRequest data ) throws IOException
  {
    validateRequest( data );
    UserAccount userAccount = UserManager.getRecoveryEnabledInstance().findActiveUserAccount( "product",
                                                                                             data.getLoginname() );
    // An active product account with this name is refused when creating or in recovery mode.
    // Otherwise it is refused only when userId names a different account.
    if( userAccount != null )
    {
      // user exist
      if( data.isCreateAccount() || ConfigurationManager.isRecoveryMode() )
      {
        throw new ClientMessageException( MSG.getMsg( "signup.loginname.existing" ) );
      }
      else if( !StringFunctions.isEmpty( data.getUserId() ) && !userAccount.getID().toString().equals( data.getUserId() ) )
      {
        throw new ClientMessageException( MSG.getMsg( "signup.loginname.existing" ) );
      }
    }
    // Built once and used both for the checks and for the final login; for example, bob and pw
    // give Basic Ym9iOnB3.
    String basicAuthentification = "Basic " + Base64.getEncoder()
                                                    .encodeToString( (data.getLoginname() + ':' + data.getPassword()).getBytes( StandardCharsets.UTF_8 ) );
    if( data.isCreateAccount() )
    {
      LoginProcessor processor = null;
      // Any failure, even an Error, counts as a failed login. A successful login means the
      // credentials already work, so creation is refused.
      try
      {
        processor = LoginHandler.authenticate( basicAuthentification, req, resp );
      }
      catch( Throwable ex )
      {
        /* login failed */
      }
      if( processor != null )
      {
        throw new ClientMessageException( MSG.getMsg( "signup.loginname.existing" ) );
      }
    }
    // A null password is rejected here, before the equals call below. The minimum comes from the
    // product authentication's settings and is eight when unset.
    if( data.getPassword() == null || data.getPassword().length() < GetSignupPasswordSettingsHandler.getMinimumPasswordLength() )
    {
      throw new ClientMessageException( MSG.getMsg( "signup.password.toshort", GetSignupPasswordSettingsHandler.getMinimumPasswordLength() ) );
    }
    if( !data.getPassword().equals( data.getRepeat() ) )
    {
      throw new ClientMessageException( MSG.getMsg( "signup.password.different" ) );
    }
    // For an update, signup mode starts for the given user and the credentials are tried. A failed
    // login or a login as that same user is accepted; a login as another account is not.
    if( !data.isCreateAccount() )
    {
      // check if valid password and if update for this user
      GUID signupUserID = GUID.valueOf( data.getUserId() );
      LoginManager.startAddSignUpMode( req, null, signupUserID );
      LoginProcessor processor = LoginHandler.authenticate( basicAuthentification, req, resp );
      if( processor == null || Objects.equals( processor.getUserAccountID(), signupUserID ) )
      {
        // login failed or it is the same user
      }
      else
      {
        throw new ClientMessageException( MSG.getMsg( "signup.loginname.existing" ) );
      }
    }
    // Only the hash goes into the new product login settings.
    String hash = PasswordHashing.hash( data.getPassword().toCharArray() );
    LoginSettings loginSetting = new LoginSettings( "product", data.getLoginname(), hash );
    // Minimal processor with no roles that reports the product source and the entered name, and
    // returns the prepared settings for any password.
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

    // When signup mode yields a result, it becomes a login description for the client. Otherwise a
    // newly created account is logged in and null is returned.
    LoginSettings resultSettings = LoginManager.getAddSignUpModeResult( req );
    if( resultSettings != null )
    {
      LoginDescription createLoginDescriptionFromSetting =
          SignupAngularApplicationServlet.createLoginDescriptionFromSetting( resultSettings, req );
      return new CreateAccountResponse( createLoginDescriptionFromSetting );
    }
    if( data.isCreateAccount() )
    {
      LoginHandler.login( basicAuthentification, req, resp );
    }
    return null;
  }

  /**
   * Check if the current request could be used for this action.
   * 
   * @param data the data
   */
  protected static void validateRequest( CreateAccountRequest data )
  {
    // Disabled registration blocks only new accounts; updates still pass this check.
    if( !LoginManager.isUserCanRegister() && data.isCreateAccount() )
    {
      throw new ClientMessageException( MSG.getMsg( "signup.disabled" ) );
    }
    if( data.getLoginname() == null || data.getLoginname().trim().isEmpty() )
    {
      throw new ClientMessageException( MSG.getMsg( "signup.loginname.missing" ) );
    }
    // The length is checked before trimming, so 101 characters that include spaces are too long.
    if( data.getLoginname().length() > 100 )
    {
      throw new ClientMessageException( MSG.getMsg( "signup.loginname.toolong" ) );
    }
    if( containsForbiddenCharacter( data.getLoginname() ) )
    {
      throw new ClientMessageException( MSG.getMsg( "signup.loginname.forbiddencharacter", new String( forbiddenCharacters ) ) );
    }
  }

  /**
   * Compares each character with every forbidden one and returns true at the first hit.
   */
  private static boolean containsForbiddenCharacter( String str )
  {
    for( char c : str.toCharArray() )
    {
      for( char forbidden : forbiddenCharacters )
      {
        if( forbidden == c )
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
    // Type 1, the same as the other signup handlers.
    return 1;
  }

  @Override
  public Object invoke( HttpServletRequest req, HttpServletResponse resp, Object object ) throws IOException
  {
    // Casts the argument to the request type that createAccount expects.
    return createAccount( req, resp, (CreateAccountRequest)object );
  }

}
