/*
 * Serves the login application under "/login" and decides per request whether a login is needed.
 * service lets method calls, the login form and library resources pass straight to the Angular
 * base servlet. Otherwise it redirects a user who is already logged in, refuses when no provider
 * is configured, or forces the login with a single non-interactive provider or the provider named
 * in the path. In all remaining cases the page is served through handleGet. handleGet fills the
 * form template with a failure flag and redirect URL, and the static serveLoginPage builds the
 * main page for both this servlet and the 401 filter.
 */
package com.inet.remote.gui.modules.login;

import com.inet.annotations.InternalApi;
import com.inet.authentication.AccessForbiddenException;
import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.AuthenticationDescription.BasicSupport;
import com.inet.authentication.base.LoginManager;
import com.inet.classloader.I18nMessages;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;
import com.inet.remote.gui.modules.login.handler.LoginExecuteMethod;
import com.inet.shared.servlet.ProxyHttpServletRequest;
import com.inet.shared.servlet.ServletUtils;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Angular application page with support for different login services.
 */
@InternalApi
public class LoginServlet extends AngularApplicationServlet
{

    /**
     * Default log in page URL.
     */
    public static final String LOGIN_URL = "/login";

    /**
     * Path prefix of the angular library resources. These are served without a login.
     */
    private static final String INTERNAL_ANGULAR_REQUEST = "weblib/";

    /**
     * The I18N
     */
    public static I18nMessages MSG = new I18nMessages( "com.inet.remote.gui.modules.login.i18n.LanguageResources",
                                                       LoginServlet.class );

    /** Create the servlet. */
    public LoginServlet()
    {
        // Registers the servlet under LOGIN_URL, so both the page and its service methods live
        // below "/login".
        super( LOGIN_URL );
        // Makes the login execution reachable as a service method, selected through the "method"
        // parameter handled by the base servlet.
        addServiceMethod( new LoginExecuteMethod() );
    }

    /**
     * @inheritDoc
     */
    @SuppressWarnings("unchecked")
    @Override
    public void service( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException
    {
        // These requests skip the current-user check so the login form, its scripts and the login
        // call itself work before anyone is authenticated.
        String pathInfo = req.getPathInfo();
        if( req.getParameter( "method" ) != null || (pathInfo != null && ("/loginform.html".equals( pathInfo )
                || pathInfo.startsWith( "/" + INTERNAL_ANGULAR_REQUEST ))) )
        {
            super.service( req, resp );
        }
        else
        {
            // A null account ID means no user is logged in for this request; a logged-in user is
            // sent back to the page they came from.
            if( UserManager.getInstance().getCurrentUserAccountID() == null )
            {
                List<AuthenticationDescription> authenticationDescriptions =
                                                                           LoginManager.getAuthenticationDescriptions( req );

                // With no authentication provider for this request there is no way to log in, so
                // access is refused outright.
                if( authenticationDescriptions.isEmpty() )
                {
                    throw new AccessForbiddenException();
                }
                // check for non-interactive authentications
                else if( authenticationDescriptions.size() == 1
                    && authenticationDescriptions.get( 0 ).getBasicSupport() == BasicSupport.No )
                {
                    // log in directly with the only provider
                    if( LoginManager.forceLogin( authenticationDescriptions.get( 0 ), req, resp ) )
                    {
                        // The redirect happens only when forceLogin reports success; in either
                        // case the method returns without serving the page.
                        redirectToRequestPage( req, resp );
                    }
                    return;
                }
                else
                {
                    // check login provider in URL path
                    if( !StringFunctions.isEmpty( pathInfo ) )
                    {
                        // The leading slash of the path info is removed, e.g. "/myprovider" is
                        // compared as "myprovider" against each provider name.
                        String providerName = pathInfo.substring( 1 );
                        // The first provider whose name matches exactly is used, and the loop ends
                        // the request with a return.
                        for( AuthenticationDescription ad : authenticationDescriptions )
                        {
                            if( providerName.equals( ad.getName() ) )
                            {
                                // force the login with the provider named in the path
                                if( LoginManager.forceLogin( ad, req, resp ) )
                                {
                                    redirectToRequestPage( req, resp );
                                }
                                return;
                            }
                        }
                    }

                    // No provider matched the path, or there was no path, so the base servlet
                    // serves the login page with its provider choice.
                    super.service( req, resp );
                }
            }
            else
            {
                // An already authenticated user never sees the login page and goes straight to the
                // target page.
                redirectToRequestPage( req, resp );
            }
        }
    }

    /**
     * Redirect the page to the registered request page or to the application root.
     * 
     * @param req the current request
     * @param resp the current response
     * @throws IOException if the redirect fails
     */
    private void redirectToRequestPage( HttpServletRequest req, HttpServletResponse resp ) throws IOException
    {
        // The stored request page is preferred; without one the fallback is the server address
        // with port followed by the context path, i.e. the application root.
        String requestPage = ServletUtils.getRequestPage( req );
        if( requestPage == null )
        {
            requestPage = ProxyHttpServletRequest.getHttpServerPort( req )
                + ProxyHttpServletRequest.getContextPath( req );
        }
        // The target is passed through createRedirectURL before it is sent to the browser as the
        // redirect location.
        resp.sendRedirect( ServletUtils.createRedirectURL( req, requestPage ) );
    }

    /**
     * @inheritDoc
     */
    @Override
    public void handleGet( HttpServletRequest request, HttpServletResponse response, String pathInfo,
                              HashMap<String, String> replacements ) throws IOException
    {
        // Library resources are served by name after the prefix, e.g. "weblib/app.js" is looked up
        // as "app.js".
        if( pathInfo != null && pathInfo.startsWith( INTERNAL_ANGULAR_REQUEST ) )
        {
            String contextName = pathInfo.substring( INTERNAL_ANGULAR_REQUEST.length() );
            AngularContentService.serveLibResource( request, response, contextName );
            return;
        }
        else if( pathInfo != null && pathInfo.equals( "loginform.html" ) )
        {
            // Callers may pass null, so a fresh map is created before the form values are added.
            if( replacements == null )
            {
                replacements = new HashMap<>();
            }
            // determine, if the last login form was successful for display in the login form
            String lastFormlogin = response.getHeader( "x-lastformloginsuccessful" );
            // Anything other than exactly "true", including a missing header, becomes "false", so
            // the template always gets one of these two values.
            if( !"true".equals( lastFormlogin ) )
            {
                lastFormlogin = "false";
            }
            replacements.put( "DISPLAY_LOGIN_FAILURE", lastFormlogin );
            // add the redirect URL into the form action
            String requestPage = ServletUtils.getRequestPage( request );
            if( requestPage == null )
            {
                // Without a stored request page the form posts back to the URI of the current
                // request.
                requestPage = request.getRequestURI();
            }
            // The URL is HTML-encoded because it is placed into the form markup of the template.
            replacements.put( "REDIRECT_URL", StringFunctions.encodeHTML( requestPage ) );

            // The form is loaded from the classpath and filled with the two replacement values
            // before it is served.
            AngularContentService.serveStaticContent( request, response,
                                                      getClass().getClassLoader().getResource(
                                                                                               "com/inet/remote/gui/modules/login/loginform.html" ),
                                                      replacements, getPathSpec(), false );
            return;
        }
        // Every other path, including none, gets the main login application page.
        serveLoginPage( request, response, replacements );
    }

    /**
     * Serve the login page for users.
     * 
     * @param request the current request
     * @param response the current response
     * @param replacements Parameters to fill into template
     * @throws IOException if serving fails
     */
    public static void serveLoginPage( HttpServletRequest request, HttpServletResponse response,
                                       HashMap<String, String> replacements ) throws IOException
    {
        // The template is resolved relative to this class's package, so it has to sit next to the
        // class on the classpath.
        URL url =
            LoginServlet.class.getResource( "login.html" );
        // The module is tied to LOGIN_URL, its script and a localized name before the template is
        // served with the given replacements.
        ModuleMetaData metadata = new ModuleMetaData( LoginServlet.LOGIN_URL, url );
        metadata.addJsPath( "loginmodule.app.js" );
        metadata.setName( MSG.getMsg( "module.login.name" ) );
        metadata.setHtml5ModeURLS( false );
        AngularContentService.serveTemplate( request, response, replacements, metadata );
    }
}
