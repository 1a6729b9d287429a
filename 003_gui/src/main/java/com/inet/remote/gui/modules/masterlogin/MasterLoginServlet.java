/*
 * Serves the master password login page at /login/master and screens POST calls to it. A GET on an
 * empty or root path first requires a master password to be set; otherwise it goes to error
 * handling. With a password set, it adds the last form login result and an HTML-encoded redirect
 * URL to the replacements. It then stores a MasterPasswordLoginProcessor in the session and
 * renders masterlogin.html. A POST without a method parameter is answered like a GET, an
 * unregistered method gets a 401 client error, and a registered one goes to the inherited
 * handling.
 */
package com.inet.remote.gui.modules.masterlogin;

import com.inet.authentication.MasterLoginData;
import com.inet.classloader.I18nMessages;
import com.inet.http.ClientMessageException;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.GuiException;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;
import com.inet.remote.gui.i18n.RemoteGuiErrorCode;
import com.inet.remote.gui.masterpassword.MasterPasswordLoginProcessor;
import com.inet.shared.servlet.ProxyHttpServletRequest;
import com.inet.shared.servlet.ServletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

/**
 * This servlet shows the master password login page.
 */
public class MasterLoginServlet extends AngularApplicationServlet
{

    public MasterLoginServlet()
    {
        super( "/login/master" );
    }

    @Override
    public void handleGet( HttpServletRequest request, HttpServletResponse response, String path,
                           HashMap<String, String> replacements ) throws IOException
    {
        if( path == null || path.trim().isEmpty() || path.trim().equals( "/" ) )
        {
            // Check if a password has been set. Otherwise an error is generated.
            if( !MasterLoginData.getLoginData().isPasswordSet() )
            {
                // Here the page to return to is this servlet's own path, and the error is passed
                // as a GuiException instead of as a bare error code.
                AngularContentService.handleError( request, response, path, getPath(), null,
                                                   new GuiException( RemoteGuiErrorCode.errorInLoginConfiguration ) );
                return;
            }

            ModuleMetaData metaData = new ModuleMetaData( getPath(), getClass().getResource( "masterlogin.html" ) );
            metaData.addJsPath( "masterloginmodule.app.js" );
            metaData.setName( new I18nMessages( "com.inet.remote.gui.modules.masterlogin.i18n.LanguageResources", this )
                                                                        .getMsg( "module.masterlogin.name" ) );
            metaData.setHtml5ModeURLS( false );

            // Replacements may arrive null; a fresh map created here is seen only by this call and
            // the template served from it.
            if( replacements == null )
            {
                replacements = new HashMap<String, String>();
            }
            // set the result, if the login was successful or if there is an error to display
            Object o = response.getHeader( "x-lastformloginsuccessful" );
            // The header is read from the response, so it reflects what earlier handling set on
            // this response. Anything other than exactly "true", including a missing header,
            // becomes "false".
            if( !"true".equals( o ) )
            {
                o = "false";
            }
            replacements.put( "DISPLAY_LOGIN_FAILURE", (String)o );

            // get the redirect url from the request
            String url = ServletUtils.getRequestPage( request );
            // fall back to a redirect url if the request has none
            if( url == null )
            {
                // Without a page in the request, a request aimed at /login/master itself does not
                // redirect to its own URL, which would only lead back here. It falls back to the
                // server port value followed by the context path instead; any other URI redirects
                // to the full request URL.
                if( request.getRequestURI()
                                                         .startsWith( ProxyHttpServletRequest.getContextPath( request )
                                                                      + "/login/master" ) )
                {
                    url = String.valueOf( ProxyHttpServletRequest.getHttpServerPort( request ) )
                        + ProxyHttpServletRequest.getContextPath( request );
                }
                else
                {
                    url = request.getRequestURL().toString();
                }
            }
            // The URL is HTML-encoded because it is inserted into the page template.
            replacements.put( "REDIRECT_URL", StringFunctions.encodeHTML( url ) );

            // use the master password login for this session
            request.getSession().setAttribute( "WebUserInfo", new MasterPasswordLoginProcessor( null ) );

            AngularContentService.serveTemplate( request, response, replacements, metaData );
        }
        else if( path.startsWith( "weblib/" ) )
        {
            // Seven characters strip the "weblib/" prefix before the library lookup.
            AngularContentService.serveLibResource( request, response, path.substring( 7 ) );
        }
        else
        {
            // A relative name resolves against this class's package; an unknown name gives a null
            // URL, which is passed on to serveStaticContent.
            URL resourceUrl = getClass().getResource( path );
            AngularContentService.serveStaticContent( request, response, resourceUrl, replacements, getPath(), true );
        }
    }

    @Override
    public void handlePost( HttpServletRequest request, HttpServletResponse response, String path,
                            HashMap<String, String> replacements )
        throws IOException
    {
        Object methodObject = request.getParameter( "method" );
        if( methodObject != null )
        {
            // postMethods is inherited. A name with no registered entry is rejected with 401 and a
            // localized unauthorized message before any inherited POST handling runs.
            if( postMethods.get( methodObject ) == null )
            {
                response.setStatus( HttpServletResponse.SC_UNAUTHORIZED );
                AngularContentService.sendClientError( request, response, new ClientMessageException(
                                                                                                     new I18nMessages( "com.inet.remote.gui.modules.masterlogin.i18n.LanguageResources",
                                                                                                                       this )
                                                                                                                                   .getMsg( "module.masterlogin.unauthorized" ) ) );
                return;
            }
        }
        else
        {
            // A POST that carries no method parameter is answered with the login page, exactly as
            // a GET would be.
            handleGet( request, response, path, replacements );
            return;
        }
        // Reached only for a method name that has a registered entry in postMethods.
        super.handlePost( request, response, path, replacements );
    }

}
