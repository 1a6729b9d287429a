/*
 * Routes signup requests. If the login manager already holds a signup result, a success page is
 * rendered with the new login's details. Service calls, the form page, library resources and the
 * bare path go to the base servlet, and a path naming an authentication description starts signup
 * through that provider, either by forwarding to basic authentication or by forcing a form login.
 * A signupToken parameter is sent as a Basic authorization header so the login can finish within
 * the same request. handleGet serves the signup page only when registration is enabled and nobody
 * is logged in.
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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process the add sign up request and write the messages
 */
@InternalApi
public class SignupAngularApplicationServlet extends AngularApplicationServlet
{
    private static final I18nMessages messages =
        new I18nMessages( "com.inet.remote.gui.modules.signup.i18n.LanguageResources",
                          SignupAngularApplicationServlet.class );

    /**
     * Construct a new instance
     */
    public SignupAngularApplicationServlet()
    {
        super( "/signup" );
    }

    @Override
    public void service( HttpServletRequest request, HttpServletResponse response )
        throws ServletException, IOException
    {

        // Checked before any routing, so a request that returns from a completed provider login
        // shows the success page whatever its path is.
        LoginSettings signUpResult = LoginManager.getAddSignUpModeResult( request );
        if( signUpResult != null )
        {
            // signup was done
            serveSignupSuccess( signUpResult, request, response );
            return;
        }
        String pathInfo = request.getPathInfo();
        if( request.getParameter( "method" ) != null
                        || ( pathInfo != null && ( "/signupform.html".equals( pathInfo )
                                        || pathInfo.startsWith( "/weblib/" ) ) ) )
        {
            // service calls and static resources are handled by the base servlet
            super.service( request, response );
        }
        else if( StringFunctions.isEmpty( pathInfo ) || pathInfo.equals( "/" ) )
        {
            // empty target: show the signup page
            super.service( request, response );
        }
        else
        {
            // The optional userid parameter is handed to startAddSignUpMode; when it is absent or
            // empty, null is passed.
            String id = request.getParameter( "userid" );
            GUID userId = null;
            if( !StringFunctions.isEmpty( id ) )
            {
                userId = GUID.valueOf( id );
            }
            // Drops the leading slash, so "/Name" becomes "Name", which is compared with the
            // descriptions available for this request; the first one with that name handles it.
            String name = pathInfo.substring( 1 );
            for( AuthenticationDescription desc : LoginManager.getAuthenticationDescriptions( request ) )
            {
                if( name.equals( desc.getName() ) )
                {
                    String customAuthToken = request.getParameter( "signupToken" );
                    if( !StringFunctions.isEmpty( customAuthToken ) )
                    {
                        // pass the signup token as basic authorization header
                        String basicAuthorization =
                            "Basic " + Base64.getEncoder().encodeToString( customAuthToken.getBytes( StandardCharsets.UTF_8 ) );
                        // Reassigning request means the overridden authorization header is also
                        // seen by the forward or forced login further down; header names are
                        // compared ignoring case.
                        request = new HttpServletRequestWrapper( request )
                        {
                            @Override
                            public String getHeader( String name )
                            {
                                if( "authorization".equalsIgnoreCase( name ) )
                                {
                                    return basicAuthorization;
                                }
                                return super.getHeader( name );
                            }
                        };
                        LoginManager.startAddSignUpMode( request, desc, userId );
                        // The login runs against a response that discards its output, so only the
                        // resulting signup state matters; if a result now exists, the success page
                        // is served at once.
                        LoginManager.initHttpRequest( request, new NopHttpServletResponse() );
                        signUpResult = LoginManager.getAddSignUpModeResult( request );
                        if( signUpResult != null )
                        {
                            serveSignupSuccess( signUpResult, request, response );
                            return;
                        }
                        // Reached when a token was given but the login produced no result yet; the
                        // request then continues to the basic or form path below.
                        response.addHeader( "x-lastformloginsuccessful", "true" );
                    }
                    // Every description whose basic support is anything other than No is forwarded
                    // to /signupbasic/<name>; only the form path starts signup mode here.
                    if( desc.getBasicSupport() != AuthenticationDescription.BasicSupport.No )
                    {
                        // Basic Authentication
                        PluginDispatcherServlet.forward( "/signupbasic/" + name, request, response );
                    }
                    else
                    {
                        LoginManager.startAddSignUpMode( request, desc, userId );
                        // Form login
                        LoginManager.forceLogin( desc, request, response );
                    }
                    return;
                }
            }
            // No description name matched the path, so the base servlet handles it.
            super.service( request, response );
        }
    }

    private void serveSignupSuccess( LoginSettings loginSetting, HttpServletRequest request, HttpServletResponse response ) throws IOException
    {
        // The description is serialized to JSON and substituted for the LOGIN_SETTINGS placeholder
        // of the success template while the template is copied into memory.
        LoginDescription loginDescription = createLoginDescriptionFromSetting( loginSetting, request );
        Map<String, String> replace = new HashMap<>();
        replace.put( "LOGIN_SETTINGS", new Json().toJson( loginDescription ) );
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        OutputStream output = new ReplaceOutputStream( data, replace );
        // try-with-resources closes the template stream, and the buffered page is served only
        // after the whole template has been copied, with the current time as its modification
        // time.
        try( InputStream resourceAsStream =
                           getClass().getResourceAsStream( "/com/inet/remote/gui/modules/signup/signupsuccess.html" ) )
        {
            IOFunctions.copyData( resourceAsStream, output );
            AngularContentService.serveStaticContent( request, response,
                                                      new ByteArrayInputStream( data.toByteArray() ),
                                                      System.currentTimeMillis(),
                                                      "text/html", false );
        }

    }

    /**
     * Creates a LoginDescription from the given LoginSettings
     *
     * @param pLoginSettings login info from user
     * @param pRequest the request
     * @return the LoginDescription, or null if no authentication matches and a user is logged in.
     */
    public static LoginDescription createLoginDescriptionFromSetting( LoginSettings pLoginSettings, HttpServletRequest pRequest )
    {
        // The search covers all authentication descriptions, not only those offered for this
        // request. A login source of "system" matches the first description backed by a
        // SystemAuthenticationProvider and keeps "system" as provider id. Any other source must
        // equal a description's name, and then the provider's name becomes the provider id. The
        // first match wins.
        Collection<AuthenticationDescription> authenticationDescriptions = LoginManager.getAllAuthenticationDescriptions();
        List<AuthenticationDescription> availableDescs = new ArrayList<>( authenticationDescriptions );
        String loginSource = pLoginSettings.getLoginSource();
        String loginID = pLoginSettings.getLoginID();
        String providerID = loginSource;
        AuthenticationDescription authDes = null;
        for( AuthenticationDescription ad : availableDescs )
        {
            if( "system".equals( loginSource ) )
            {
                if( !( ad.getProvider() instanceof SystemAuthenticationProvider ) )
                {
                    continue;
                }
            }
            else
            {
                if( !ad.getName().equals( loginSource ) )
                {
                    continue;
                }
                providerID = ad.getProvider().name();
            }

            authDes = ad;
            break;
        }
        if( authDes != null )
        {
            String loginSourceDesc = authDes.getName();
            String loginSourceTitle = authDes.getDisplayName();
            // A fresh GUID keys the login settings stored in the session and is also set as the
            // description's uid, so the client can refer back to the stored settings.
            String id = GUID.generateNew().toString();
            String color = authDes.getColor();
            LoginDescription login = new LoginDescription( providerID, loginSourceDesc,
                                                           loginSourceTitle, color,
                                                           loginID, pLoginSettings.getDisplayName(),
                                                           true );
            login.setUid( id );
            LoginsUserFieldDefinition.putLoginInSession( id, pLoginSettings );
            return login;
        }
        // no matching authentication: the signup fails unless a user is logged in
        if( UserManager.getInstance().getCurrentUserAccountID() == null )
        {
            throw new ClientMessageException( "signup.nomatchingauthentication" );
        }
        return null;
    }

    @Override
    public void handleGet( HttpServletRequest request, HttpServletResponse response, String pathInfo,
                           HashMap<String, String> replace ) throws IOException
    {
        // substring(7) strips "weblib/", the same way as in the error report servlet.
        if( pathInfo != null && pathInfo.startsWith( "weblib/" ) )
        {
            AngularContentService.serveLibResource( request, response, pathInfo.substring( 7 ) );
            return;
        }
        // The form page is served as static content, with this request's replacements and the
        // servlet's path spec.
        if( pathInfo != null && pathInfo.equals( "signupform.html" ) )
        {
            AngularContentService.serveStaticContent( request, response,
                                                      getClass().getClassLoader()
                                                                      .getResource( "com/inet/remote/gui/modules/signup/signupform.html" ),
                                                      replace, getPathSpec(), false );
            return;
        }
        // Registration must be enabled and nobody may be logged in; otherwise the client gets an
        // "already logged in" or "disabled" message instead of the page.
        if( LoginManager.isUserCanRegister() )
        {
            if( UserManager.getInstance().getCurrentUserAccountID() == null )
            {
                ModuleMetaData data = new ModuleMetaData( getPath(), getClass().getResource( "signup.html" ) );
                data.addJsPath( "signupmodule.app.js" );
                data.setName( messages.getMsg( "module.signup.name" ) );
                AngularContentService.serveTemplate( request, response, replace, data );
                return;
            }
            throw new ClientMessageException( messages.getMsg( "signup.alreadyloggedin" ) );
        }
        throw new ClientMessageException( messages.getMsg( "signup.disabled" ) );
    }
}
