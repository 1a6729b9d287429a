package com.inet.remote.gui.modules.signup.handler;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.base.LoginManager;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.remote.gui.angular.ServiceMethod;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * Get some information for the minimum password strength.
 */
public class GetSignupPasswordSettingsHandler extends ServiceMethod
{

  /** minimumPasswordLength */
  protected static final ConfigValue<Integer> minimumPasswordLengthConfig =
      new ConfigValue<>( new ConfigKey( "minimumPasswordLength", "8", Integer.class ) );

  /**
   * Get the settings for a new password.
   * 
   * @param req the current request
   * @param resp the current response
   * @param ignore nothing
   * @return the password settings
   * @throws IOException if request or response has a problem
   */
  public GetSignupPasswordSettingsResponse getSignupPasswordSettings( HttpServletRequest req, HttpServletResponse resp, Void ignore )
    throws IOException
  {
    return new GetSignupPasswordSettingsResponse( getMinimumPasswordStrength().toString(), getMinimumPasswordLength() );
  }

  /**
   * Reads a setting from the first source named "product"; returns null when no such source
   * exists.
   */
  private static String getProductSetting( String key )
  {
    Optional<AuthenticationDescription> findFirst = LoginManager.getAllAuthenticationDescriptions().stream()
                                                                .filter( ad -> "product".equals( ad.getName() ) )
                                                                .findFirst();
    if( findFirst.isPresent() )
    {
      return findFirst.get().getSettings().get( key );
    }
    return null;
  }

  /**
   * Get the minimum password length of the product login.
   * 
   * @return the minimum length of the entered password
   */
  protected static int getMinimumPasswordLength()
  {
    String l = getProductSetting( "minimumPasswordLength" );
    // Falls back to 8 when unset; a non-numeric value makes Integer.valueOf throw
    // NumberFormatException.
    return l == null ? 8 : Integer.valueOf( l );
  }

  /**
   * Get the minimum password strength of the product login.
   * 
   * @return the minimum password strength (strong, reasonable, weak) for the entered password
   */
  protected static String getMinimumPasswordStrength()
  {
    String s = getProductSetting( "minimumPasswordStrength" );
    // Falls back to "weak" when unset.
    return s == null ? "weak" : s;
  }

  @Override
  public String getMethodName()
  {
    return "login_getsignuppasswordsettings";
  }

  @Override
  public short getMethodType()
  {
    return 1;
  }

  @Override
  public Object invoke( HttpServletRequest req, HttpServletResponse resp, Object object ) throws IOException
  {
    return getSignupPasswordSettings( req, resp, (Void)object );
  }

}
