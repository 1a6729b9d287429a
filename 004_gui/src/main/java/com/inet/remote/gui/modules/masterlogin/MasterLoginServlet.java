/*
 * Serves the login page for the master password under "/login/master" and answers its service
 * calls. For a root path handleGet first checks that a master password is set. It then fills the
 * page template with a failure flag and a redirect URL, and stores a new
 * MasterPasswordLoginProcessor in the session as "WebUserInfo" before serving. Other paths serve
 * library resources or files next to the class. handlePost runs only registered POST methods,
 * answers an unknown method with 401 and a client error, and treats a POST without a method like a
 * GET.
 */
package com.inet.remote.gui.modules.masterlogin;

import com.inet.classloader.I18nMessages;
import com.inet.http.ClientMessageException;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.ErrorCodeException;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.i18n.RemoteGuiErrorCode;
import com.inet.remote.gui.masterpassword.LoginData;
import com.inet.remote.gui.masterpassword.MasterPasswordLoginProcessor;
import com.inet.shared.servlet.ProxyHttpServletRequest;
import com.inet.shared.servlet.ServletUtils;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Angular application page for the login with the master password.
 */
public class MasterLoginServlet extends AngularApplicationServlet
{
    /**
     * Create the servlet.
     */
    public MasterLoginServlet()
    {
        // The base servlet is registered for this path, which getPath returns for the metadata,
        // error handling and static content below.
        super( "/login/master" );
    }

    /**
     * The context name decides between the page itself and its resources; replacements may arrive
     * null and is then created here.
     */
    @Override
    public void handleGet( HttpServletRequest request, HttpServletResponse response, String contextName,
                               HashMap<String, String> replacements ) throws IOException
    {
        // A null, blank or "/" context name after trimming, e.g. " / ", means the page itself is
        // requested.
        if( contextName == null || contextName.trim().isEmpty() || contextName.trim().equals( "/" ) )
        {
            // Without a master password there is nothing to check a login against, so a
            // configuration error is shown instead of the form.
            if( !LoginData.getLoginData().isPasswordSet() )
            {
                AngularContentService.handleError( request, response, contextName, getPath(), null,
                                                   new ErrorCodeException( RemoteGuiErrorCode.errorInLoginConfiguration ) );
                return;
            }
            ModuleMetaData metadata = new ModuleMetaData( getPath(),
                                                          getClass().getResource( "masterlogin.html" ) );
            metadata.addJsPath( "masterloginmodule.app.js" );
            // The messages are created per request and only provide the localized module name
            // here.
            I18nMessages msg = new I18nMessages( "com.inet.remote.gui.modules.masterlogin.i18n.LanguageResources", this );
            metadata.setName( msg.getMsg( "module.masterlogin.name" ) );
            metadata.setHtml5ModeURLS( false );
            if( replacements == null )
            {
                replacements = new HashMap<>();
            }
            // determine, if the last login form was successful for display in the login form
            String lastFormlogin = response.getHeader( "x-lastformloginsuccessful" );
            // Only an exact "true" is kept; a missing header or any other value is shown to the
            // form as "false".
            if( !"true".equals( lastFormlogin ) )
            {
                lastFormlogin = "false";
            }
            replacements.put( "DISPLAY_LOGIN_FAILURE", lastFormlogin );
            // add the redirect URL into the form action
            String requestPage = ServletUtils.getRequestPage( request );
            if( requestPage == null )
            {
                // When the request is for the master login page itself, the target after login is
                // the application root instead of the login page; any other request URL is kept as
                // target.
                if( request.getRequestURI().startsWith( ProxyHttpServletRequest.getContextPath( request ) + "/login/master" ) )
                {
                    requestPage = ProxyHttpServletRequest.getHttpServerPort( request )
                        + ProxyHttpServletRequest.getContextPath( request );
                }
                else
                {
                    requestPage = request.getRequestURL().toString();
                }
            }
            // The target is HTML-encoded because it is written into the form markup of the
            // template.
            replacements.put( "REDIRECT_URL", StringFunctions.encodeHTML( requestPage ) );
            // The session attribute "WebUserInfo" is set to a new processor created with null,
            // replacing any earlier value, before the page is sent.
            request.getSession().setAttribute( "WebUserInfo", new MasterPasswordLoginProcessor( null ) );
            AngularContentService.serveTemplate( request, response, replacements, metadata );
        }
        else
        {
            if( contextName.startsWith( "weblib/" ) )
            {
                // The seven characters of "weblib/" are removed, e.g. "weblib/app.js" becomes
                // "app.js".
                AngularContentService.serveLibResource( request, response, contextName.substring( 7 ) );
                return;
            }
            // Other files are looked up relative to this class's package and served with the
            // replacements.
            AngularContentService.serveStaticContent( request, response, getClass().getResource( contextName ),
                                                      replacements, getPath(), true );
        }
    }

    /**
     * Calls the requested service method; an unknown method is answered as unauthorized. Without a method the page is
     * served.
     */
    @Override
    public void handlePost( HttpServletRequest request, HttpServletResponse response, String contextName,
                               HashMap<String, String> replacements ) throws IOException
    {
        String method = request.getParameter( "method" );
        if( method != null )
        {
            // Only methods registered in the base servlet's POST method map are accepted.
            ServiceMethod<?, ?> serviceMethod = postMethods.get( method );
            if( serviceMethod == null )
            {
                // The 401 status is set before the message is written, so the client receives both
                // the status and the localized unauthorized text.
                response.setStatus( HttpServletResponse.SC_UNAUTHORIZED );
                I18nMessages msg = new I18nMessages( "com.inet.remote.gui.modules.masterlogin.i18n.LanguageResources", this );
                AngularContentService.sendClientError( request, response, new ClientMessageException(
                                                                                                      msg.getMsg( "module.masterlogin.unauthorized" ) ) );
                return;
            }
            // A known method is run by the base servlet's POST handling.
            super.handlePost( request, response, contextName, replacements );
        }
        else
        {
            // A POST without a method parameter gets the same page as a GET.
            handleGet( request, response, contextName, replacements );
        }
    }

}
