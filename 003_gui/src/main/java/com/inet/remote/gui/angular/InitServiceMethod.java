package com.inet.remote.gui.angular;

import com.inet.authentication.base.LoginManager;
import com.inet.config.ConfigurationManager;
import com.inet.plugin.ServerPluginManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides the information which is needed to initialize the client, including information about the current user.
 */
public final class InitServiceMethod extends ServiceMethod {

  public InitServiceMethod() {
    // nothing to do
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getMethodName() {
    return "init";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public short getMethodType() {
    return 1;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object invoke( HttpServletRequest request, HttpServletResponse response, Object requestData )
      throws IOException
  {
    // The cast only succeeds for null, so this method expects no request payload.
    return buildInitResponse( request, response, (Void)requestData );
  }

  /**
   * Contains all information which may be needed for proper initialization. This also
   * includes information needed for login.
   */
  public InitResponse buildInitResponse( HttpServletRequest request, HttpServletResponse response,
                                         @SuppressWarnings("unused") Void requestData ) throws IOException
  {
    // Without a logged-in account the response carries an empty account id and isGuest stays
    // false.
    String accountId = "";
    boolean isGuest = false;
    UserAccount currentUserAccount = UserManager.getInstance().getCurrentUserAccount();
    if( currentUserAccount != null ) {
      accountId = currentUserAccount.getID().toString();
      isGuest = currentUserAccount.getAccountType() == UserAccountType.Guest;
    }
    // Two guest flags are sent: LoginManager.isGuestAccount() from the login manager, and isGuest
    // from the current account's type.
    return new InitResponse( ServerPluginManager.getInstance().getLoadedPlugins(), ConfigurationManager.isRecoveryMode(),
                             accountId, LoginManager.isGuestAccount(), isGuest );
  }

}
