/*
 * Front servlet of the /signup module. A signup result already stored for the request is rendered
 * at once as a success page that holds the login description as JSON. Service calls, the form page
 * and weblib resources go to the base class, and handleGet serves them. Any other path such as
 * /name is matched against the authentication names. A match starts signup mode for that
 * authentication, optionally logging in with a signup token sent as Basic credentials, and then
 * forwards to a basic-login page or forces the login. createLoginDescriptionFromSetting is shared
 * with the account handlers.
 */
package com.inet.remote.gui.modules.signup;

import com.inet.annotations.InternalApi;
import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.SystemAuthenticationProvider;
import com.inet.authentication.base.LoginManager;
import com.inet.classloader.I18nMessages;
import com.inet.http.ClientMessageException;
import com.inet.http.PluginDispatcherServlet;
import com.inet.http.servlet.NopHttpServletResponse;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;
import com.inet.remote.gui.angular.PlaceholderReplacingOutputStream;
import com.inet.usersandgroups.api.ui.fields.user.LoginDescription;
import com.inet.usersandgroups.api.ui.fields.user.LoginsUserFieldDefinition;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Module to do the signup for Remote GUI
 */
@InternalApi
public class SignupAngularApplicationServlet extends AngularApplicationServlet {

  private static final I18nMessages MSG =
      new I18nMessages( "com.inet.remote.gui.modules.signup.i18n.LanguageResources", SignupAngularApplicationServlet.class );

  /**
   * Constructor for SignupAngularApplicationServlet.
   */
  public SignupAngularApplicationServlet()
  {
    super( "/signup" );
  }

  @Override
  public void service( HttpServletRequest req, final HttpServletResponse resp ) throws ServletException, IOException
  {
    // A stored signup result takes precedence over every other route, including service calls.
    LoginSettings resultSettings = LoginManager.getAddSignUpModeResult( req );
    if( resultSettings != null )
    {
      serveSignupSuccess( resultSettings, req, resp );
      return;
    }
    String pathInfo = req.getPathInfo();
    // A method parameter, the form page and weblib files skip all signup logic below.
    if( req.getParameter( "method" ) != null || (pathInfo != null && ("/signupform.html".equals( pathInfo ) || pathInfo.startsWith( "/weblib/" ))) )
    {
      super.service( req, resp );
      return;
    }
    // Any other non-root path is taken as an authentication name, for example /name gives sourceID
    // name. An unmatched name falls through to the base class at the end.
    if( !StringFunctions.isEmpty( pathInfo ) && !pathInfo.equals( "/" ) )
    {
      String loginID = req.getParameter( "userid" );
      GUID userID = null;
      // An empty or missing userid leaves userID null, and that null is passed on to
      // startAddSignUpMode.
      if( !StringFunctions.isEmpty( loginID ) )
      {
        // perhaps we should compare it with the guid on the hash value
        userID = GUID.valueOf( loginID );
      }

      List<AuthenticationDescription> allAuthenticationDescriptions = LoginManager.getAuthenticationDescriptions( req );
      String sourceID = pathInfo.substring( 1 );
      for( AuthenticationDescription auth : allAuthenticationDescriptions )
      {
        String id = auth.getName();
        if( sourceID.equals( id ) )
        {
          // log in with the signup token as basic authentication
          String signupToken = req.getParameter( "signupToken" );
          if( !StringFunctions.isEmpty( signupToken ) )
          {
            // The token is encoded as it is, with no user name or colon added; for example, a:b
            // becomes Basic YTpi.
            String authString = "Basic " + Base64.getEncoder().encodeToString( signupToken.getBytes( StandardCharsets.UTF_8 ) );
            // The wrapper replaces only the Authorization header, matched ignoring case. This
            // method uses the wrapped request from here on, including for the forward below.
            req = new HttpServletRequestWrapper( req )
            {
              @Override
              public String getHeader( String name )
              {
                if( "authorization".equalsIgnoreCase( name ) )
                {
                  return authString;
                }
                return super.getHeader( name );
              }
            };
            LoginManager.startAddSignUpMode( req, auth, userID );
            // The login runs against a NopHttpServletResponse instead of resp, so the real
            // response is not written by it. Only the signup result read next matters.
            LoginManager.initHttpRequest( req, new NopHttpServletResponse() );
            resultSettings = LoginManager.getAddSignUpModeResult( req );
            if( resultSettings != null )
            {
              serveSignupSuccess( resultSettings, req, resp );
              return;
            }
            // Reached only when the token login produced no signup result; handling then continues
            // with the forward or the forced login.
            resp.addHeader( "x-lastformloginsuccessful", "true" );
          }

          // Every authentication whose Basic support is not No goes to the signupbasic page for
          // this source. Only those with No start signup mode and force their own login.
          if( auth.getBasicSupport() != AuthenticationDescription.BasicSupport.No )
          {
            PluginDispatcherServlet.forward( "/signupbasic/" + sourceID, req, resp );
          }
          else
          {
            // forward to complete page.
            LoginManager.startAddSignUpMode( req, auth, userID );
            LoginManager.forceLogin( auth, req, resp );
          }
          return;
        }
      }
    }
    // Reached for an empty or root path and for a name that matches no authentication.
    super.service( req, resp );
  }

  /**
   * Renders signupsuccess.html with its LOGIN_SETTINGS placeholder replaced by the JSON form of
   * the description built from resultSettings.
   */
  private void serveSignupSuccess( LoginSettings resultSettings, HttpServletRequest req, HttpServletResponse resp ) throws IOException
  {
    LoginDescription createLoginDescriptionFromSetting = createLoginDescriptionFromSetting( resultSettings, req );

    Map<String, String> replaceForHTML = new HashMap<>();
    String json = new Json().toJson( createLoginDescriptionFromSetting );
    replaceForHTML.put( "LOGIN_SETTINGS", json );

    ByteArrayOutputStream html = new ByteArrayOutputStream();
    // The whole page is buffered with the placeholder replaced before any byte reaches the
    // response.
    PlaceholderReplacingOutputStream replaceHTML = new PlaceholderReplacingOutputStream( html, replaceForHTML );
    try (InputStream in = getClass().getResourceAsStream( "/com/inet/remote/gui/modules/signup/signupsuccess.html" ))
    {
      IOFunctions.copyData( in, replaceHTML );
      AngularContentService.serveStaticContent( req, resp, new ByteArrayInputStream( html.toByteArray() ), System.currentTimeMillis(), "text/html", false );
    }
  }

  /**
   * Create a LoginDescription from LoginSetting.
   * 
   * @param setting to convert
   * @param req the current request
   * @return the created description or null if no matching authentication exists and a user is logged in
   */
  public static LoginDescription createLoginDescriptionFromSetting( LoginSettings setting, HttpServletRequest req )
  {
    // Searches a copy of all authentication descriptions, not only those returned for the request.
    List<AuthenticationDescription> allAuthenticationDescriptions = new ArrayList<AuthenticationDescription>( LoginManager.getAllAuthenticationDescriptions() );
    AuthenticationDescription authDescription = null;

    String authenticationID = setting.getLoginSource();
    String userId = setting.getLoginID();
    String loginSource = authenticationID;
    for( AuthenticationDescription auth : allAuthenticationDescriptions )
    {
      // The source system is matched by provider type, and loginSource stays system. Any other
      // source is matched by name, and loginSource becomes that authentication's provider name.
      // The first match wins.
      if( "system".equals( authenticationID ) )
      {
        if( auth.getProvider() instanceof SystemAuthenticationProvider )
        {
          authDescription = auth;
          break;
        }
      }
      else if( auth.getName().equals( authenticationID ) )
      {
        authDescription = auth;
        loginSource = authDescription.getProvider().name();
        break;
      }
    }
    if( authDescription != null )
    {
      String algorithmID = authDescription.getName();
      String imageURL = authDescription.getDisplayName();
      String color = authDescription.getColor();
      // A fresh uid is set on the description and serves as the key under which putLoginInSession
      // stores the settings.
      String uid = GUID.generateNew().toString();
      LoginDescription description =
          new LoginDescription( loginSource, algorithmID, imageURL, color, userId, setting.getDisplayName(), true );
      description.setUid( uid );
      LoginsUserFieldDefinition.putLoginInSession( uid, setting );
      return description;
    }
    else if( UserManager.getInstance().getCurrentUserAccountID() == null )
    {
      throw new ClientMessageException( "signup.nomatchingauthentication" );
    }
    return null;
  }

  @Override
  public void handleGet( HttpServletRequest req, HttpServletResponse resp, String path, HashMap<String, String> templateReplacements )
                                                                                                                                          throws IOException
  {
    if( path != null && path.startsWith( "weblib/" ) )
    {
      // Strips the seven characters of weblib/, so weblib/app.js serves app.js.
      AngularContentService.serveLibResource( req, resp, path.substring( 7 ) );
    }
    else if( path != null && path.equals( "signupform.html" ) )
    {
      AngularContentService.serveStaticContent( req, resp,
                                                getClass().getClassLoader().getResource( "com/inet/remote/gui/modules/signup/signupform.html" ),
                                                templateReplacements, getPathSpec(), false );
    }
    else
    {
      // The module page is refused when registration is off or someone is logged in. The form and
      // weblib files above are served in either case.
      if( !LoginManager.isUserCanRegister() )
      {
        throw new ClientMessageException( MSG.getMsg( "signup.disabled" ) );
      }
      if( UserManager.getInstance().getCurrentUserAccountID() != null )
      {
        throw new ClientMessageException( MSG.getMsg( "signup.alreadyloggedin" ) );
      }
      // The page is built from signup.html beside this class, with signupmodule.app.js as its
      // script.
      ModuleMetaData metaData = new ModuleMetaData( getPath(), getClass().getResource( "signup.html" ) );
      metaData.addJsPath( "signupmodule.app.js" );
      metaData.setName( MSG.getMsg( "module.signup.name" ) );
      AngularContentService.serveTemplate( req, resp, templateReplacements, metaData );
    }
  }

}
