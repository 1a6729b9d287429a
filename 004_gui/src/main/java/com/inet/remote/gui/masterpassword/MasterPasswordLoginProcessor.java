/*
 * Authenticates administrator access against the single master password kept by LoginData, and
 * reports success as the login ID "Master". A form login reads inputPassword and needs at least
 * eight characters and a stored password. On a match it records loginId and a "master"
 * authentication cookie. On any failure it adds a localized auth.failed header and forwards to the
 * master login page, or to the login error page when no password is set. requestLoginData picks
 * the base login challenge, that forward, or a plain 403 page. The loginId field is the state
 * these methods share, and getLoginID reports it.
 */
package com.inet.remote.gui.masterpassword;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.base.BasicLoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.http.PluginDispatcherServlet;
import com.inet.http.servlet.ClientLocale;
import com.inet.lib.util.EncodingFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.remote.gui.i18n.Msg;
import com.inet.shared.servlet.ProxyHttpServletRequest;
import com.inet.usersandgroups.api.user.UserAccountType;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MasterPasswordLoginProcessor extends BasicLoginProcessor
{
    /**
     * Failed password checks and I/O or servlet errors from responses and forwards are logged
     * here, not rethrown.
     */
    static final Logger LOGGER = LogManager.getLogger("Authentication");

    /** the user name of the login holder */
    private String loginId;

    /**
     * @param description the authentication configuration
     */
    public MasterPasswordLoginProcessor( AuthenticationDescription description )
    {
        super( description );
    }

    @Override
    public UserAccountType getUserAccountType()
    {
        return UserAccountType.Administrator;
    }

    @Override
    @Nonnull
    public String getLoginSource()
    {
        // The same "master" key that transferFormLoginData stores in the authentication
        // description cookie after a successful login.
        return "master";
    }

    /**
     * Return the name that identified the authenticated user
     *
     * @return the name that identified the authenticated user
     */
    @Override
    public String getLoginID()
    {
        // Null until checkPassword succeeds in one of the transfer methods; requestLoginData and a
        // wrong form password set it back to null.
        return loginId;
    }

    @Override
    public boolean isWebUserInRole( String role )
    {
        // can't check role
        return false;
    }

    @Override
    public void requestLoginData( HttpServletRequest req, HttpServletResponse res )
    {
        //clear login id
        loginId = null;

        String serviceId = req.getParameter( "serviceId" );
        // loginId was cleared just above, so an earlier result on this instance is not reported
        // during the new request. A serviceId parameter or viewer=java2 sends the request to the
        // 403 page in the else branch.
        if( serviceId == null && !"java2".equals( req.getParameter( "viewer" ) ) )
        {
            // Application requests, as classified by LoginManager, get the base class's login
            // challenge; all others go to the master password form with lastLoginAttempt false.
            if( LoginManager.isApplicationRequest( req ) )
            {
                super.requestLoginData( req, res );
            }
            else
            {
                forwardToLogin( req, res, false );
            }
        }
        else
        {
            try
            {
                // forbidden
                res.setStatus( 403 );
                res.setContentType( "text/html" );
                byte[] data = ( "<html><head><title>Unauthorized</title></head><body>"
                    + "<h1>403 Forbidden (Master password authentication required)</h1>"
                    + "<p>You are not allowed to access this content. Please log in again.</p>"
                    + "</body></html>" )
                    .getBytes( "UTF-8" );
                // The body was encoded as UTF-8 first, so Content-Length counts bytes, not
                // characters.
                res.setContentLength( data.length );
                ServletOutputStream os = res.getOutputStream();
                os.write( data );
                os.flush();
            }
            catch( IOException e )
            {
                LOGGER.error( e );
            }
        }
    }

    /**
     * Forwards to the master password page, or redirects to the application root when the path
     * names a logout. lastLoginAttempt becomes the x-lastformloginsuccessful header:
     * requestLoginData passes false, the failed form login paths pass true.
     */
    private void forwardToLogin( HttpServletRequest request, HttpServletResponse response, boolean lastLoginAttempt )
    {
        String path = request.getPathInfo();
        if( path != null && !path.isEmpty() )
        {
            // Only one trailing slash is stripped, so "/admin/logout/" and "/admin/logout" both
            // match the logout test below.
            if( path.endsWith( "/" ) )
            {
                path = path.substring( 0, path.length() - 1 );
            }
            if( path.endsWith( "logout" ) )
            {
                // logout detected show normal gui
                try
                {
                    // The return skips the forward; if sendRedirect throws, the error is dropped
                    // and the login forward below runs instead.
                    response.sendRedirect( ProxyHttpServletRequest.getHttpServerPort( request ) + request.getContextPath() + "/" );
                    return;
                }
                catch( IOException e )
                {
                    // ignore it
                }
            }
        }
        String forwardPath = "/login/master";

        // Without a stored master password no form login can succeed, so the error page replaces
        // the login form.
        if( !LoginData.getLoginData().isPasswordSet() )
        {
            forwardPath = "/loginerror";
        }
        // Looked up in the thread's client locale and URL-encoded so the text fits in a header
        // value.
        response.addHeader( "X-Authentication-Message",
                            EncodingFunctions.encodeUrlParameter( Msg.getInstance( ClientLocale.getThreadLocale(),
                                                                                   "com.inet.remote.gui.i18n.LanguageResources",
                                                                                   getClass().getClassLoader() )
                                .getMsg( "auth.failed" ) ) );
        response.addHeader( "x-lastformloginsuccessful", String.valueOf( lastLoginAttempt ) );
        try
        {
            // A slash is appended, so the target is "/login/master/" or "/loginerror/"; dispatch
            // failures are only logged.
            PluginDispatcherServlet.forward( forwardPath + '/', request, response );
        }
        catch( ServletException e )
        {
            LOGGER.error( e );
        }
        catch( IOException e )
        {
            LOGGER.error( e );
        }

    }

    /**
     * Every path returns true. loginId becomes "Master" only when name is empty, a password is
     * stored and checkPassword accepts pw; a non-empty name returns at once without any check.
     */
    @Override
    protected boolean transferClientLoginData( @Nonnull String name, @Nonnull String pw, @Nonnull HttpServletRequest request,
            @Nonnull HttpServletResponse response )
    {
        if( !StringFunctions.isEmpty( name ) )
        {
            return true;
        }

        LoginData data = LoginData.getLoginData();
        if( !data.isPasswordSet() )
        {
            return true;
        }
        if( data.checkPassword( pw ) )
        {
            loginId = "Master";
        }
        return true;
    }

    @Override
    public boolean transferFormLoginData( HttpServletRequest request, HttpServletResponse response )
    {
        String pw = request.getParameter( "inputPassword" );
        // A null password, or one shorter than eight characters such as "secret" (six), skips all
        // checks and falls to the failure block at the end.
        if( pw != null && pw.length() >= 8 )
        {
            LoginData data = LoginData.getLoginData();
            // No master password is configured, so the login is refused and forwardToLogin sends
            // the request to "/loginerror/".
            if( !data.isPasswordSet() )
            {
                response.addHeader( "X-Authentication-Message",
                                    EncodingFunctions.encodeUrlParameter( Msg.getInstance( ClientLocale.getThreadLocale(),
                                                                                           "com.inet.remote.gui.i18n.LanguageResources",
                                                                                           getClass().getClassLoader() )
                                        .getMsg( "auth.failed" ) ) );
                forwardToLogin( request, response, true );
                return false;
            }

            if( data.checkPassword( pw ) )
            {
                loginId = "Master";
                // The cookie is set before success is reported, so it goes out with this response.
                LoginManager.setAuthenticationDescriptionCookie( "master", request, response );
                return true;
            }
            else
            {
                // Cleared so that an earlier success on this instance is not reported after a
                // wrong password.
                loginId = null;
                LOGGER.info( "Login via Master Password failed! Wrong Password! Host: " + request.getRemoteHost() );
                response.addHeader( "X-Authentication-Message",
                                    EncodingFunctions.encodeUrlParameter( Msg.getInstance( ClientLocale.getThreadLocale(),
                                                                                           "com.inet.remote.gui.i18n.LanguageResources",
                                                                                           getClass().getClassLoader() )
                                        .getMsg( "auth.failed" ) ) );
                forwardToLogin( request, response, true );
                return false;
            }
        }
        LOGGER.info( "Login via Master Password failed! Wrong Password! Host: " + request.getRemoteHost() );
        response.addHeader( "X-Authentication-Message",
                            EncodingFunctions.encodeUrlParameter( Msg.getInstance( ClientLocale.getThreadLocale(),
                                                                                   "com.inet.remote.gui.i18n.LanguageResources",
                                                                                   getClass().getClassLoader() )
                                .getMsg( "auth.failed" ) ) );
        forwardToLogin( request, response, true );
        return false;
    }

    @Override
    public boolean supportsFormLogin()
    {
        return true;
    }

    @Override
    protected boolean isCreateUserAccountSupported()
    {
        return true;
    }

}
