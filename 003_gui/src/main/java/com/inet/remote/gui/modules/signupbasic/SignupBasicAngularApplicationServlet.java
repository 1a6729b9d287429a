/*
 * Serves the basic signup page for one authentication provider, with library files under "weblib/"
 * handed straight to the shared library resource handler. For any other request, handleGet takes
 * the provider name from the first path segment and looks it up among the request's authentication
 * descriptions to get its display name and color. It then fills the template values: the login
 * failure flag, provider name, display name, color and preset user id. Finally it builds the
 * module metadata around signupbasic.html and its script and serves the template.
 */
package com.inet.remote.gui.modules.signupbasic;

import com.inet.annotations.InternalApi;
import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.base.LoginManager;
import com.inet.classloader.I18nMessages;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Serves the basic signup page for the authentication provider whose name is given
 * as the first part of the path.
 */
@InternalApi
public class SignupBasicAngularApplicationServlet extends AngularApplicationServlet
{
  private static final I18nMessages messages =
                                             new I18nMessages( "com.inet.remote.gui.modules.signupbasic.i18n.LanguageResources",
                                                               SignupBasicAngularApplicationServlet.class );

  public SignupBasicAngularApplicationServlet()
  {
    super( "/signupbasic" );
  }

  /**
   * {@inheritDoc}
   * 
   * @throws IOException
   */
  @Override
  public void handleGet( HttpServletRequest req, HttpServletResponse resp, String pathInfo,
                         HashMap<String, String> nameValues ) throws IOException
  {
    // lib resources
    if( pathInfo != null && pathInfo.startsWith( "weblib/" ) )
    {
      // Seven is the length of "weblib/", so "weblib/angular.js" is served as "angular.js".
      AngularContentService.serveLibResource( req, resp, pathInfo.substring( 7 ) );
      return;
    }

    // A missing path becomes empty, so the provider name ends up empty and no description can
    // match it.
    if( pathInfo == null )
      pathInfo = "";

    String providerName = pathInfo;

    // strip off first slash (if any)
    if( providerName.startsWith( "/" ) )
    {
      providerName = providerName.substring( 1 );
    }

    // The name is cut only when a slash follows at least one character: "/ldap/extra" becomes
    // "ldap/extra" and then "ldap", while "//x" becomes "/x" and stays as it is.
    int slashIndex = providerName.indexOf( '/' );
    if( slashIndex > 0 )
    {
      providerName = providerName.substring( 0, slashIndex );
    }

    // These empty defaults are what the template gets when no description has the requested name.
    String displayProvider = "";
    String providerColor = "";

    List<? extends AuthenticationDescription> descriptions = LoginManager.getAuthenticationDescriptions( req );
    // The loop does not stop at a match, so if several descriptions share the name, the last one's
    // display name and color win.
    for( AuthenticationDescription desc : descriptions )
    {
      if( providerName.equals( desc.getName() ) )
      {
        displayProvider = desc.getDisplayName();
        providerColor = desc.getColor();
      }
    }

    // A null map is replaced here so that the puts below have somewhere to go.
    if( nameValues == null )
    {
      nameValues = new HashMap<String, String>();
    }

    // marker header about the last form login; anything but "true" is passed on as "false"
    String errorMsg = resp.getHeader( "x-lastformloginsuccessful" );

    // A missing header (null) or any value other than exactly "true" is sent to the template as
    // "false".
    if( !"true".equals( errorMsg ) )
    {
      errorMsg = "false";
    }
    nameValues.put( "DISPLAY_LOGIN_FAILURE", errorMsg );

    nameValues.put( "PROVIDER", providerName );
    nameValues.put( "PROVIDER_NAME", displayProvider );
    nameValues.put( "PROVIDER_COLOR", providerColor );

    // the user id can be preset from the url
    String signupUser = req.getParameter( "userid" );
    // Without a userid parameter the template gets an empty user instead of null.
    if( signupUser == null )
    {
      signupUser = "";
    }
    nameValues.put( "SIGNUP_USER", signupUser );

    ModuleMetaData metaData = new ModuleMetaData( getPath(), getClass().getResource( "signupbasic.html" ) );
    metaData.addJsPath( "signupbasicmodule.app.js" );
    metaData.setName( messages.getMsg( "module.signupbasic.name" ) );
    metaData.setHtml5ModeURLS( false );
    AngularContentService.serveTemplate( req, resp, nameValues, metaData );
  }
}
