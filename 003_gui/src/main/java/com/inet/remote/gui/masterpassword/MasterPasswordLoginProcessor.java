/*
 * Handles login by master password for one authentication description, and treats the logged-in
 * party as an administrator without roles. The field loginId is shared state between the steps.
 * requestLoginData clears it, and transferClientLoginData (basic credentials) or
 * transferFormLoginData (the login form) set it to "Master" only when the password matches, so
 * getLoginID returns null until a successful check. Unauthenticated requests get a 403 page, the
 * parent's challenge for application requests, or a forward to the master login page.
 */
package com.inet.remote.gui.masterpassword;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.MasterLoginData;
import com.inet.authentication.base.BasicLoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.http.PluginDispatcherServlet;
import com.inet.lib.util.EncodingFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.RemoteGuiServerPlugin;
import com.inet.shared.servlet.ProxyHttpServletRequest;
import com.inet.usersandgroups.api.user.UserAccountType;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

import javax.annotation.Nonnull;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * The master login processor
 */
public class MasterPasswordLoginProcessor extends BasicLoginProcessor
{
  /**
   * Null means not logged in. It becomes "Master" only after a password match, and it is reset at
   * each login challenge and after a wrong form password.
   */
  private String loginId;

  /**
   * @param authInfo the authentication descriptor
   */
  public MasterPasswordLoginProcessor( AuthenticationDescription authInfo )
  {
    super( authInfo );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public @Nonnull UserAccountType getUserAccountType()
  {
    return UserAccountType.Administrator;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public @Nonnull String getLoginSource()
  {
    return "master";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getLoginID()
  {
    return loginId;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean supportsRoles()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isWebUserInRole( String role )
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void requestLoginData( HttpServletRequest req, HttpServletResponse res )
  {
    // Clears any earlier success so that a new challenge starts unauthenticated.
    loginId = null;

    // Requests with a serviceId parameter or the viewer "java2" get a fixed 403 HTML page instead
    // of a login form.
    if( req.getParameter( "serviceId" ) != null || "java2".equals( req.getParameter( "viewer" ) ) )
    {
      try
      {
        res.setStatus( HttpServletResponse.SC_FORBIDDEN );
        res.setContentType( "text/html" );
        byte[] message = "<html><head><title>Unauthorized</title></head><body><h1>403 Forbidden (Master password authentication required)</h1><p>You are not allowed to access this content. Please log in again.</p></body></html>".getBytes( "UTF-8" );
        // The length is taken from the UTF-8 byte array, which is what the stream writes.
        res.setContentLength( message.length );
        ServletOutputStream os = res.getOutputStream();
        os.write( message );
        os.flush();
      }
      catch( IOException ex )
      {
        // A write failure is only logged, and the status set above stays in place.
        LOGGER.error( ex );
      }
    }
    else if( LoginManager.isApplicationRequest( req ) )
    {
      // Application requests get the parent's basic-login handling.
      super.requestLoginData( req, res );
    }
    else
    {
      // Any other request is forwarded to the login page.
      forwardToLogin( req, res, false );
    }
  }

  /**
   * Forward the current request to the login page.
   *
   * @param request the current request
   * @param response the current response
   * @param lastFormLoginSuccessful indicates if the login was successful
   */
  @SuppressFBWarnings( value = "UNVALIDATED_REDIRECT", justification = "Redirect to known root url. No user input possible." )
  private void forwardToLogin( HttpServletRequest request, HttpServletResponse response, boolean lastFormLoginSuccessful )
  {
    String pathInfo = request.getPathInfo();
    if( pathInfo != null && !pathInfo.isEmpty() )
    {
      if( pathInfo.endsWith( "/" ) )
      {
        // Drops one trailing slash, so "/logout/" becomes "/logout" and matches the check below.
        pathInfo = pathInfo.substring( 0, pathInfo.length() - 1 );
      }
      if( pathInfo.endsWith( "logout" ) )
      {
        try
        {
          // A logout path redirects to the context root instead of showing the login page. If the
          // redirect throws, the code falls through to the login forward.
          response.sendRedirect( ProxyHttpServletRequest.getHttpServerPort( request ) + request.getContextPath() + "/" );
          return;
        }
        catch( IOException ex )
        {
          // ignore
        }
      }
    }

    String loginServlet = "/login/master";
    // With no master password configured, the error page is shown instead of the login form.
    if( !MasterLoginData.getLoginData().isPasswordSet() )
    {
      // show the login error, if no password is configured
      loginServlet = "/loginerror";
    }

    // The localized failure message is URL-encoded so that it is a valid header value.
    response.addHeader( "X-Authentication-Message", EncodingFunctions.encodeUrlParameter( RemoteGuiServerPlugin.MSG.getMsg( "auth.failed" ) ) );
    response.addHeader( "x-lastformloginsuccessful", String.valueOf( lastFormLoginSuccessful ) );
    try
    {
      // The target gets a trailing slash, for example "/login/master/". Forward errors are only
      // logged.
      PluginDispatcherServlet.forward( loginServlet + "/", request, response );
    }
    catch( ServletException ex )
    {
      LOGGER.error( ex );
    }
    catch( IOException ex )
    {
      LOGGER.error( ex );
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean transferClientLoginData( @Nonnull String username, @Nonnull String password, @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response )
  {
    // A non-empty user name returns true without setting loginId.
    if( !StringFunctions.isEmpty( username ) )
    {
      // the master password login has no user name
      return true;
    }
    MasterLoginData loginData = MasterLoginData.getLoginData();
    if( !loginData.isPasswordSet() )
    {
      // With no password set, no login can succeed, and loginId stays unset.
      return true;
    }
    if( loginData.isCorrectPassword( password ) )
    {
      loginId = "Master";
    }
    // Every path returns true, and success shows only through loginId.
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean transferFormLoginData( HttpServletRequest request, HttpServletResponse response )
  {
    String password = request.getParameter( "inputPassword" );
    // Passwords shorter than 8 characters fail before the stored password is checked. For example,
    // a 7-character input is rejected here.
    if( password == null || password.length() < 8 )
    {
      LOGGER.info( "Login via Master Password failed! Wrong Password! Host: " + request.getRemoteHost() );
      response.addHeader( "X-Authentication-Message", EncodingFunctions.encodeUrlParameter( RemoteGuiServerPlugin.MSG.getMsg( "auth.failed" ) ) );
      forwardToLogin( request, response, true );
      return false;
    }
    MasterLoginData loginData = MasterLoginData.getLoginData();
    if( !loginData.isPasswordSet() )
    {
      response.addHeader( "X-Authentication-Message", EncodingFunctions.encodeUrlParameter( RemoteGuiServerPlugin.MSG.getMsg( "auth.failed" ) ) );
      forwardToLogin( request, response, true );
      return false;
    }
    if( loginData.isCorrectPassword( password ) )
    {
      loginId = "Master";
      // Records the description name "master" in a cookie on the response.
      LoginManager.setAuthenticationDescriptionCookie( "master", request, response );
      return true;
    }
    else
    {
      // A wrong password explicitly drops any earlier login.
      loginId = null;
      LOGGER.info( "Login via Master Password failed! Wrong Password! Host: " + request.getRemoteHost() );
      response.addHeader( "X-Authentication-Message", EncodingFunctions.encodeUrlParameter( RemoteGuiServerPlugin.MSG.getMsg( "auth.failed" ) ) );
      forwardToLogin( request, response, true );
      return false;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean supportsFormLogin()
  {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean isCreateUserAccountSupported()
  {
    return true;
  }
}
