/*
 * Offers a login method backed by a single master password rather than user accounts. It is listed
 * only while a password is set and "master.hidden" is not "true", and each login is handled by a
 * MasterPasswordLoginProcessor. Saving settings stores a newly entered password and returns only
 * the hidden flag.
 */
package com.inet.remote.gui.masterpassword;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.LoginProcessor;
import com.inet.authentication.MasterLoginData;
import com.inet.authentication.base.BasicAuthenticationProvider;
import com.inet.config.Configuration;
import com.inet.http.ClientMessageException;
import com.inet.lib.util.StringFunctions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The Master password authentication provider
 */
public class MasterPasswordAuthenticationProvider extends BasicAuthenticationProvider implements AuthenticationProvider
{

  /**
   * {@inheritDoc}
   */
  @Override
  public @Nonnull String name()
  {
    return "master";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getPriority()
  {
    // highest possible priority
    return Integer.MAX_VALUE;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public @Nonnull LoginProcessor create( @Nonnull AuthenticationDescription description )
  {
    return new MasterPasswordLoginProcessor( description );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public @Nonnull String getDisplayName( @Nullable Map<String, String> properties )
  {
    return "Master Password";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public @Nullable AuthenticationDescription getAuthenticationDescription( @Nonnull Map<String, String> authSettings, boolean isApplication, boolean isProxy )
  {
    // A missing key gives null, which parseBoolean reads as false, so the method stays visible
    // unless the value is "true".
    if( Boolean.parseBoolean( authSettings.get( "master.hidden" ) ) )
    {
      // hidden by configuration
      return null;
    }
    if( MasterLoginData.getLoginData().isPasswordSet() )
    {
      // Adds the color to the caller's map, and the description below receives that same map.
      authSettings.put( "color", "#484848" );
      // Applications get BasicSupport.Only, and other clients get BasicSupport.Also.
      return new AuthenticationDescription( this, authSettings, name(), isApplication ? AuthenticationDescription.BasicSupport.Only : AuthenticationDescription.BasicSupport.Also );
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public @Nonnull Map<String, String> applySettings( @Nonnull Map<String, String> settings, @Nonnull Configuration config,
                                                     @Nonnull List<Map<String, String>> originalInConfig )
  {
    String password = settings.get( "master.password" );
    // An empty or absent password leaves the stored one unchanged, so saving the settings without
    // retyping it keeps the old password.
    if( !StringFunctions.isEmpty( password ) )
    {
      Exception exception = MasterLoginData.getLoginData( config ).setPassword( password );
      if( exception != null )
      {
        // A failed store becomes a client-facing message and ends the call with an exception.
        throw new ClientMessageException( StringFunctions.getUserFriendlyErrorMessage( exception ) );
      }
    }
    // The password is left out of the returned settings.
    HashMap<String, String> result = new HashMap<>();
    result.put( "master.hidden", settings.get( "master.hidden" ) );
    return result;
  }
}
