/*
 * Authenticates against one master password held by LoginData and reports success as the fixed
 * login ID "Master" with an administrator account type. Requests that lack a login get one of
 * three answers: a 403 HTML page for service or java2-viewer requests, the base class flow for
 * application requests, or a forward to the master login page. Form login checks the
 * "inputPassword" parameter; on success it sets the authentication cookie, and on each failure it
 * adds a localized message header and forwards back to the login page. The loginId field is the
 * state shared by these steps: "Master" after a matching password, null after a request for login
 * data or a failed form check.
 */
package com.inet.remote.gui.masterpassword;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.base.BasicLoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.http.PluginDispatcherServlet;
import com.inet.http.servlet.ClientLocale;
import com.inet.lib.util.EncodingFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.i18n.Msg;
import com.inet.shared.servlet.ProxyHttpServletRequest;
import com.inet.usersandgroups.api.user.UserAccountType;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Login processor for the Master Password.
 */
public class MasterPasswordLoginProcessor extends BasicLoginProcessor
{

    /**
     * Null means no successful login on this instance; getLoginID returns it as is.
     */
    private String loginId;

    /**
     * Create a new login processor with the given description.
     *
     * @param description the description information
     */
    public MasterPasswordLoginProcessor( AuthenticationDescription description )
    {
        super( description );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserAccountType getUserAccountType()
    {
        // Every login through this processor is treated as an administrator account.
        return UserAccountType.Administrator;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String getLoginSource()
    {
        // Matches the value written by setAuthenticationDescriptionCookie in
        // transferFormLoginData.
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
        // Without roles, isWebUserInRole answers false for every role.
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
        // Cleared first so that a success from an earlier request on this instance does not carry
        // over.
        loginId = null;
        // service and java2 viewer requests get a plain 403 response instead of the login form
        if( req.getParameter( "serviceId" ) != null || "java2".equals( req.getParameter( "viewer" ) ) )
        {
            try
            {
                res.setStatus( 403 );
                res.setContentType( "text/html" );
                byte[] bytes = ( "<html><head><title>Unauthorized</title></head>"
                                 + "<body><h1>403 Forbidden (Master password authentication required)</h1>"
                                 + "<p>You are not allowed to access this content. "
                                 + "Please log in again.</p></body></html>" ).getBytes( "UTF-8" );
                // The length is the UTF-8 byte count of the page, which is what the stream
                // receives.
                res.setContentLength( bytes.length );
                ServletOutputStream out = res.getOutputStream();
                out.write( bytes );
                out.flush();
            }
            catch( IOException ex )
            {
                LOGGER.error( ex );
            }
        }
        else
        {
            // Application requests use the base class login flow rather than the form page.
            if( LoginManager.isApplicationRequest( req ) )
            {
                // do application based login
                super.requestLoginData( req, res );
            }
            else
            {
                // ask for the login form
                forwardToLoginPage( req, res, false );
            }
        }
    }

    @SuppressFBWarnings(value = "UNVALIDATED_REDIRECT", justification = "Redirect to known root url. No user input possible.")
    private void forwardToLoginPage( HttpServletRequest request,
                                     HttpServletResponse response,
                                     boolean lastFormLoginSuccessful )
    {
        // A trailing slash is removed first, so both ".../logout" and ".../logout/" take the
        // redirect.
        String pathInfo = request.getPathInfo();
        if( pathInfo != null && !pathInfo.isEmpty() )
        {
            if( pathInfo.endsWith( "/" ) )
            {
                pathInfo = pathInfo.substring( 0, pathInfo.length() - 1 );
            }
            if( pathInfo.endsWith( "logout" ) )
            {
                // logout redirects to the root of the context
                try
                {
                    // Redirects to server, port and context path plus "/"; if sendRedirect throws
                    // an IOException, the method goes on to forward to the login page.
                    response.sendRedirect( ProxyHttpServletRequest.getHttpServerPort( request ) + request.getContextPath()
                                           + "/" );
                    return;
                }
                catch( IOException ex )
                {
                    // simply do nothing here
                }
            }
        }
        // "/loginerror" replaces the master login page when no master password is set; the forward
        // adds a trailing "/" to either path.
        String jsp = "/login/master";
        if( !LoginData.getLoginData().isPasswordSet() )
        {
            jsp = "/loginerror";
        }
        // Always added, carrying the URL-encoded "auth.failed" text in the thread's client locale;
        // a missing key yields "$auth.failed$" from Msg.
        response.addHeader( "X-Authentication-Message",
                            EncodingFunctions.encodeUrlParameter( Msg.getInstance( ClientLocale.getThreadLocale(),
                                                                                   "com.inet.remote.gui.i18n.LanguageResources",
                                                                                   getClass().getClassLoader() )
                                                                     .getMsg( "auth.failed" ) ) );
        // requestLoginData passes false; every failure path of transferFormLoginData passes true.
        response.addHeader( "x-lastformloginsuccessful", String.valueOf( lastFormLoginSuccessful ) );
        try
        {
            // Forward failures are only logged, so the response may be left without a body.
            PluginDispatcherServlet.forward( jsp + "/", request, response );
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
    protected boolean transferClientLoginData( @Nonnull String requestUsername,
                                               @Nonnull String password,
                                               @Nonnull HttpServletRequest request,
                                               @Nonnull HttpServletResponse response )
    {
        // With a non-empty username the method returns true without checking the password, leaving
        // loginId as it was.
        if( !StringFunctions.isEmpty( requestUsername ) )
        {
            // The username must be empty. Do not check other jsp login parameters.
            return true;
        }

        LoginData loginData = LoginData.getLoginData();
        // With no master password set, loginId is also left unchanged.
        if( !loginData.isPasswordSet() )
        {
            // Skip if no password is set
            return true;
        }

        // The return value is true on every path, so the result shows only in loginId; a wrong
        // password leaves any earlier value in place.
        if( loginData.checkPassword( password ) )
        {
            loginId = "Master";
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean transferFormLoginData( HttpServletRequest request, HttpServletResponse response )
    {
        String password = request.getParameter( "inputPassword" );
        // Passwords that are null or shorter than 8 characters, e.g. the 7-character "abc1234",
        // fail before LoginData is read. Because addHeader appends, this header and the one added
        // in forwardToLoginPage both reach the response.
        if( password == null || password.length() < 8 )
        {
            // simple check that we already have a valid password length
            LOGGER.info( "Login via Master Password failed! Wrong Password! Host: " + request.getRemoteHost() );
            response.addHeader( "X-Authentication-Message",
                                EncodingFunctions.encodeUrlParameter( Msg.getInstance( ClientLocale.getThreadLocale(),
                                                                                       "com.inet.remote.gui.i18n.LanguageResources",
                                                                                       getClass().getClassLoader() )
                                                                         .getMsg( "auth.failed" ) ) );
            forwardToLoginPage( request, response, true );
            return false;
        }

        LoginData loginData = LoginData.getLoginData();
        // With no master password set, the login fails and the forward shows the "/loginerror"
        // page.
        if( !loginData.isPasswordSet() )
        {
            response.addHeader( "X-Authentication-Message",
                                EncodingFunctions.encodeUrlParameter( Msg.getInstance( ClientLocale.getThreadLocale(),
                                                                                       "com.inet.remote.gui.i18n.LanguageResources",
                                                                                       getClass().getClassLoader() )
                                                                         .getMsg( "auth.failed" ) ) );
            forwardToLoginPage( request, response, true );
            return false;
        }
        if( loginData.checkPassword( password ) )
        {
            loginId = "Master";
            // On success the "master" cookie is set and no forward happens; the caller continues
            // the request.
            LoginManager.setAuthenticationDescriptionCookie( "master", request, response );
            return true;
        }

        // Cleared so that a wrong password drops any login ID held from before.
        loginId = null;
        LOGGER.info( "Login via Master Password failed! Wrong Password! Host: " + request.getRemoteHost() );
        response.addHeader( "X-Authentication-Message",
                            EncodingFunctions.encodeUrlParameter( Msg.getInstance( ClientLocale.getThreadLocale(),
                                                                                   "com.inet.remote.gui.i18n.LanguageResources",
                                                                                   getClass().getClassLoader() )
                                                                     .getMsg( "auth.failed" ) ) );
        forwardToLoginPage( request, response, true );
        return false;
    }

    @Override
    public boolean supportsFormLogin()
    {
        // Enables the form path served by transferFormLoginData.
        return true;
    }

    @Override
    protected boolean isCreateUserAccountSupported()
    {
        return true;
    }

}
