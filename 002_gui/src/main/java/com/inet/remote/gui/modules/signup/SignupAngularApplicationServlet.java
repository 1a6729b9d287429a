/*
 * Routes sign-up requests, turning the path after /signup into the name of an authentication
 * description and serving either a sign-up success page or the Angular sign-up module. service
 * first checks whether LoginManager already holds a sign-up result for the request. If not, it
 * hands method calls, the form page and weblib resources to the base class. Any other non-root
 * path is matched against the request's authentication descriptions: a signupToken is replayed as
 * a Basic authorization header, otherwise the request is forwarded or a login is forced.
 * createLoginDescriptionFromSetting is public and static so the account handlers can build the
 * same LoginDescription.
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
import com.inet.remote.gui.angular.ReplaceOutputStream;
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
 * HTTP servlet which sets up the Signup-Angular application.
 */
@InternalApi
public class SignupAngularApplicationServlet extends AngularApplicationServlet
{
    /**
     * Message bundle for the error texts and the module name used in handleGet.
     */
    private static final I18nMessages MSG = new I18nMessages( "com.inet.remote.gui.modules.signup.i18n.LanguageResources", SignupAngularApplicationServlet.class );

    /**
     * Create a new instance
     */
    public SignupAngularApplicationServlet()
    {
        // Passes "/signup" to the Angular base servlet as this application's path.
        super( "/signup" );
    }

    /**
     * The order matters: a finished sign-up result wins over everything, then base-class paths,
     * then authentication names, then the base class again as the fallback.
     */
    @Override
    public void service( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException
    {
        // check when the signup was successful in LoginProviders
        LoginSettings loginSettings = LoginManager.getAddSignUpModeResult( req );
        // A non-null result means an earlier sign-up mode has completed for this request, so the
        // success page is served instead of routing by path.
        if( loginSettings != null )
        {
            serveSignupSuccess( loginSettings, req, resp );
            return;
        }

        String pathInfo = req.getPathInfo();
        // Requests with a method parameter, the form page and anything under /weblib/ are left to
        // the base class, so an authentication description with one of those names is never
        // reached here.
        if( req.getParameter( "method" ) != null //
            || ( pathInfo != null && ( "/signupform.html".equals( pathInfo ) || pathInfo.startsWith( "/weblib/" ) ) ) )
        {
            super.service( req, resp );
            return;
        }

        // all other urls starting with /signup/ are taken into consideration as name of authentication
        // description.
        if( !StringFunctions.isEmpty( pathInfo ) && !pathInfo.equals( "/" ) )
        {
            // check the parameter
            String userId = req.getParameter( "userid" );
            // guid stays null when no userid parameter is sent, and that null is passed on to
            // startAddSignUpMode.
            GUID guid = null;
            if( !StringFunctions.isEmpty( userId ) )
            {
                guid = GUID.valueOf( userId );
            }

            List<AuthenticationDescription> descriptionList = LoginManager.getAuthenticationDescriptions( req );
            // Strips the leading slash, so "/product" becomes "product". Only the first
            // description with that name is used, because every matching branch returns.
            String authName = pathInfo.substring( 1 );
            for( AuthenticationDescription description : descriptionList )
            {
                if( authName.equals( description.getName() ) )
                {
                    final String signupToken = req.getParameter( "signupToken" );
                    if( !StringFunctions.isEmpty( signupToken ) )
                    {
                        // The token is sent as the Basic credential as is; for example, a token
                        // "a:b" becomes "Basic YTpi".
                        String authToken = "Basic " + Base64.getEncoder().encodeToString( signupToken.getBytes( StandardCharsets.UTF_8 ) );
                        // The wrapper answers getHeader for "Authorization", in any letter case,
                        // with the built token and delegates every other header name. Later
                        // LoginManager calls receive this wrapped request.
                        req = new HttpServletRequestWrapper( req )
                        {
                            @Override
                            public String getHeader( String name )
                            {
                                if( "authorization".equalsIgnoreCase( name ) )
                                {
                                    return authToken;
                                }
                                return super.getHeader( name );
                            }
                        };
                        // Sign-up mode is started before initHttpRequest so the login run with the
                        // token is recorded as a sign-up result that getAddSignUpModeResult can
                        // read right after. The login gets a NopHttpServletResponse instead of
                        // resp.
                        LoginManager.startAddSignUpMode( req, description, guid );
                        LoginManager.initHttpRequest( req, new NopHttpServletResponse() );
                        loginSettings = LoginManager.getAddSignUpModeResult( req );
                        if( loginSettings != null )
                        {
                            serveSignupSuccess( loginSettings, req, resp );
                            return;
                        }
                        // When the token produced no result, the header is set and flow falls
                        // through to the basic or forced login below.
                        resp.addHeader( "x-lastformloginsuccessful", "true" );
                    }

                    // Descriptions with any basic support are forwarded to /signupbasic/<name>.
                    // The others start sign-up mode and let the provider force its own login.
                    if( description.getBasicSupport() != AuthenticationDescription.BasicSupport.No )
                    {
                        PluginDispatcherServlet.forward( "/signupbasic/" + authName, req, resp );
                    }
                    else
                    {
                        LoginManager.startAddSignUpMode( req, description, guid );
                        LoginManager.forceLogin( description, req, resp );
                    }
                    return;
                }
            }
        }
        // Reached for an empty or "/" path and for names that match no description.
        super.service( req, resp );
    }

    /**
     * Builds the login description and serializes it to JSON. While the page template is copied
     * into a memory buffer, the LOGIN_SETTINGS placeholder is replaced with that JSON. The
     * buffered page is then served as text/html with the current time as its timestamp.
     */
    private void serveSignupSuccess( LoginSettings loginSettings, HttpServletRequest req, HttpServletResponse resp ) throws IOException
    {
        LoginDescription description = createLoginDescriptionFromSetting( loginSettings, req );
        Map<String, Object> replaceMap = new HashMap<>();
        replaceMap.put( "LOGIN_SETTINGS", new Json().toJson( description ) );

        // replace the login setting from LoginManager in the signupsuccess.html page
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ReplaceOutputStream replaceOutput = new ReplaceOutputStream( baos, replaceMap );
        try (InputStream in = getClass().getResourceAsStream( "/com/inet/remote/gui/modules/signup/signupsuccess.html" ))
        {
            IOFunctions.copyData( in, replaceOutput );
            AngularContentService.serveStaticContent( req, resp, new ByteArrayInputStream( baos.toByteArray() ), System.currentTimeMillis(), "text/html", false );
        }
    }

    /**
     * Create a {@link LoginDescription} with the information read from the {@link LoginSettings} in the session
     * and store it to the {@link LoginsUserFieldDefinition}.
     * 
     * @param loginSettings containing the information for the login
     * @param req the current request
     * @return the LoginDescription
     */
    public static LoginDescription createLoginDescriptionFromSetting( LoginSettings loginSettings, HttpServletRequest req )
    {
        // Searches all authentication descriptions, not only the request's list used in service.
        List<AuthenticationDescription> descriptions = new ArrayList<>( LoginManager.getAllAuthenticationDescriptions() );
        String authSourceName = loginSettings.getLoginSource();
        String loginId = loginSettings.getLoginID();
        AuthenticationDescription authDescription = null;
        // translate authSourceName and find authentication description
        for( AuthenticationDescription description : descriptions )
        {
            // A "system" source is matched by provider type rather than by name, and
            // authSourceName stays "system". For other sources a name match, for example "corp",
            // replaces authSourceName with the provider's name, while loginSource keeps "corp".
            if( "system".equals( authSourceName ) )
            {
                if( description.getProvider() instanceof SystemAuthenticationProvider )
                {
                    authDescription = description;
                    break;
                }
            }
            else if( description.getName().equals( authSourceName ) )
            {
                authSourceName = description.getProvider().name();
                authDescription = description;
                break;
            }
        }
        if( authDescription != null )
        {
            String loginSource = authDescription.getName();
            String loginSourceDisplayName = authDescription.getDisplayName();
            String color = authDescription.getColor();
            // A fresh GUID links the returned description, through setUid, to the settings stored
            // in the session under the same key, so a later request can look them up by uid.
            String uuid = GUID.generateNew().toString();
            LoginDescription description = new LoginDescription( authSourceName, loginSource, loginSourceDisplayName, color, loginId, loginSettings.getDisplayName(), true );
            description.setUid( uuid );
            // store login settings for access later
            LoginsUserFieldDefinition.putLoginInSession( uuid, loginSettings );
            return description;
        }
        // With no matching description, anonymous callers get an exception, while a logged-in user
        // gets null.
        if( UserManager.getInstance().getCurrentUserAccountID() == null )
        {
            throw new ClientMessageException( "signup.nomatchingauthentication" );
        }
        return null;
    }

    /**
     * subPath has no leading slash, unlike the pathInfo checked in service.
     */
    @Override
    public void handleGet( HttpServletRequest req, HttpServletResponse resp, String subPath,
                              HashMap<String, String> handledReplacments ) throws IOException
    {
        if( subPath != null && subPath.startsWith( "weblib/" ) )
        {
            // substring(7) drops the seven characters of "weblib/", so "weblib/app.js" becomes
            // "app.js".
            AngularContentService.serveLibResource( req, resp, subPath.substring( 7 ) );
        }
        else if( subPath != null && subPath.equals( "signupform.html" ) )
        {
            AngularContentService.serveStaticContent( req, resp,
                                                      getClass().getClassLoader().getResource( "com/inet/remote/gui/modules/signup/signupform.html" ), handledReplacments,
                                                      getPathSpec(), false );
        }
        else
        {
            // Before the module template is served, registration must be enabled and no user may
            // be logged in; otherwise a message exception is thrown.
            if( !LoginManager.isUserCanRegister() )
            {
                throw new ClientMessageException( MSG.getMsg( "signup.disabled" ) );
            }
            if( UserManager.getInstance().getCurrentUserAccountID() != null )
            {
                throw new ClientMessageException( MSG.getMsg( "signup.alreadyloggedin" ) );
            }

            // The module page is signup.html next to this class, loaded with the signupmodule
            // script and given a localized name.
            ModuleMetaData metaData = new ModuleMetaData( getPath(), getClass().getResource( "signup.html" ) );
            metaData.addJsPath( "signupmodule.app.js" );
            metaData.setName( MSG.getMsg( "module.signup.name" ) );
            AngularContentService.serveTemplate( req, resp, handledReplacments, metaData );
        }
    }
}
