/*
 * Stand-in for the host platform's login manager.
 * Here: offers the logins of the registered AuthenticationProviders (plus the built-in "product" login), checks
 * "Basic" authorizations against them, and keeps the login of an HTTP session in the session attribute
 * "WebUserInfo". A Basic authorization header logs in on its own when the current user is asked for. Form logins
 * (a POST with the field "inputPassword" while the session holds a processor that is not logged in) and sign-up
 * logins are handled by initHttpRequest, which the host calls for each request. The settings that a provider's
 * applySettings returns are kept in <host.data>/authentication/NAME.settings.properties and handed, with "provider",
 * to its getAuthenticationDescription.
 */
package com.inet.authentication.base;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.AuthenticationDescription.BasicSupport;
import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.LoginProcessor;
import com.inet.http.servlet.NopHttpServletResponse;
import com.inet.id.GUID;
import com.inet.plugin.ServerPluginManager;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserManager;

public class LoginManager {

    /** The session attribute that holds the login processor of the session. */
    private static final String SESSION_KEY = "WebUserInfo";

    private static final String SIGNUP_KEY = LoginManager.class.getName() + ".signup";

    private static final String BASIC_KEY = LoginManager.class.getName() + ".basic";

    /** The cookie that remembers the login used last. */
    private static final String COOKIE = "authdesc";

    /** The form field whose presence in a POST makes it a form login. */
    private static final String FORM_PASSWORD = "inputPassword";

    private static final AuthenticationProvider PRODUCT = new ProductAuthenticationProvider();

    /**
     * A started sign-up: the login to add, the account to add it to, and the result.
     */
    private static class SignUp {

        private final AuthenticationDescription description;

        private final GUID userId;

        private LoginProcessor pending;

        private LoginSettings result;

        private SignUp( AuthenticationDescription description, GUID userId ) {
            this.description = description;
            this.userId = userId;
        }
    }

    /**
     * A request of an application rather than a page view of a browser: one whose Accept header does not ask
     * for HTML (scripts, services, other programs).
     * @param request the request
     * @return true for an application request
     */
    public static boolean isApplicationRequest( HttpServletRequest request ) {
        String accept = request.getHeader( "Accept" );
        return accept == null || !accept.contains( "text/html" );
    }

    /**
     * @return the registered providers and the built-in "product" provider, highest priority first
     */
    private static List<AuthenticationProvider> getProviders() {
        List<AuthenticationProvider> providers = new ArrayList<>( ServerPluginManager.getInstance().get( AuthenticationProvider.class ) );
        if( providers.stream().noneMatch( p -> ProductAuthenticationProvider.NAME.equals( p.name() ) ) ) {
            providers.add( PRODUCT );
        }
        providers.sort( Comparator.comparingInt( AuthenticationProvider::getPriority ).reversed() );
        return providers;
    }

    private static List<AuthenticationDescription> getDescriptions( boolean isApplication ) {
        List<AuthenticationDescription> descriptions = new ArrayList<>();
        for( AuthenticationProvider provider : getProviders() ) {
            Map<String, String> settings = getSettings( provider.name() );
            settings.put( "provider", provider.name() );
            AuthenticationDescription description = provider.getAuthenticationDescription( settings, isApplication, false );
            if( description != null ) {
                descriptions.add( description );
            }
        }
        return descriptions;
    }

    private static File getSettingsFile( String provider ) {
        return new File( new File( System.getProperty( "host.data", "data" ), "authentication" ), provider + ".settings.properties" );
    }

    /**
     * @param provider the name of a login provider
     * @return the settings kept for it; empty if none are kept
     */
    public static synchronized Map<String, String> getSettings( String provider ) {
        Map<String, String> settings = new HashMap<>();
        File file = getSettingsFile( provider );
        if( file.exists() ) {
            Properties props = new Properties();
            try( Reader in = Files.newBufferedReader( file.toPath(), StandardCharsets.UTF_8 ) ) {
                props.load( in );
            } catch( IOException e ) {
                throw new UncheckedIOException( e );
            }
            props.stringPropertyNames().forEach( key -> settings.put( key, props.getProperty( key ) ) );
        }
        return settings;
    }

    /**
     * Keeps the settings that a login provider's applySettings returned; values that are null are left out.
     * @param provider the name of the login provider
     * @param settings its settings
     */
    public static synchronized void keepSettings( String provider, Map<String, String> settings ) {
        Properties props = new Properties();
        settings.forEach( ( key, value ) -> {
            if( value != null ) {
                props.setProperty( key, value );
            }
        } );
        File file = getSettingsFile( provider );
        file.getParentFile().mkdirs();
        try( Writer out = Files.newBufferedWriter( file.toPath(), StandardCharsets.UTF_8 ) ) {
            props.store( out, "Settings of the login " + provider );
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }

    /**
     * @param request the request
     * @return the logins offered for the request (browser or application)
     */
    public static List<AuthenticationDescription> getAuthenticationDescriptions( HttpServletRequest request ) {
        return getDescriptions( isApplicationRequest( request ) );
    }

    /**
     * @return the logins offered to browsers
     */
    public static List<AuthenticationDescription> getBrowserAuthenticationDescriptions() {
        return getDescriptions( false );
    }

    /**
     * @return the logins offered to browsers, followed by those offered only to applications
     */
    public static List<AuthenticationDescription> getAllAuthenticationDescriptions() {
        List<AuthenticationDescription> all = getDescriptions( false );
        for( AuthenticationDescription description : getDescriptions( true ) ) {
            if( all.stream().noneMatch( d -> d.getName().equals( description.getName() ) ) ) {
                all.add( description );
            }
        }
        return all;
    }

    private static AuthenticationDescription getProductDescription() {
        for( AuthenticationDescription description : getAllAuthenticationDescriptions() ) {
            if( ProductAuthenticationProvider.NAME.equals( description.getName() ) ) {
                return description;
            }
        }
        return null;
    }

    /**
     * @return whether a guest login is offered
     */
    public static boolean isGuestAccount() {
        return getAllAuthenticationDescriptions().stream().anyMatch( d -> "guest".equals( d.getName() ) );
    }

    /**
     * @return whether users may create a "product" account themselves (setting "userCanRegister")
     */
    public static boolean isUserCanRegister() {
        AuthenticationDescription product = getProductDescription();
        return product != null && Boolean.parseBoolean( product.getSettings().getOrDefault( "userCanRegister", "true" ) );
    }

    /**
     * @return whether users may change their "product" password (setting "userCanChangePassword")
     */
    public static boolean isUserCanChangePassword() {
        AuthenticationDescription product = getProductDescription();
        return product != null && Boolean.parseBoolean( product.getSettings().getOrDefault( "userCanChangePassword", "true" ) );
    }

    /**
     * Sends the Basic authentication challenge.
     * @param response the response
     */
    static void requestBasicLogin( HttpServletResponse response ) {
        response.setHeader( "WWW-Authenticate", "Basic realm=\"Login\", charset=\"UTF-8\"" );
        response.setStatus( HttpServletResponse.SC_UNAUTHORIZED );
    }

    /**
     * @param authorization a "Basic" authorization value
     * @return user name and password, or null if it is no Basic authorization
     */
    private static String[] decodeBasic( String authorization ) {
        if( authorization == null || !authorization.regionMatches( true, 0, "Basic ", 0, 6 ) ) {
            return null;
        }
        String text;
        try {
            text = new String( Base64.getDecoder().decode( authorization.substring( 6 ).trim() ), StandardCharsets.UTF_8 );
        } catch( IllegalArgumentException e ) {
            return null;
        }
        int colon = text.indexOf( ':' );
        return colon < 0 ? new String[] { text, "" } : new String[] { text.substring( 0, colon ), text.substring( colon + 1 ) };
    }

    /**
     * @return true if the processor takes Basic credentials and logged in with them
     */
    private static boolean transferBasic( LoginProcessor processor, String[] credentials, HttpServletRequest request, HttpServletResponse response ) {
        if( credentials == null || !(processor instanceof BasicLoginProcessor) ) {
            return false;
        }
        ((BasicLoginProcessor)processor).transferClientLoginData( credentials[0], credentials[1], request, response );
        return processor.getLoginID() != null;
    }

    /**
     * Checks a "Basic" authorization against the offered logins, highest priority first.
     * @param authorization the authorization value
     * @param request the request
     * @param response the response
     * @param isApplication whether the logins offered to applications are used
     * @return the first processor that logged in with the credentials, or null
     */
    public static LoginProcessor createLoginProcessor( String authorization, HttpServletRequest request, HttpServletResponse response, boolean isApplication ) {
        String[] credentials = decodeBasic( authorization );
        if( credentials == null ) {
            return null;
        }
        for( AuthenticationDescription description : getDescriptions( isApplication ) ) {
            if( description.getBasicSupport() == BasicSupport.No ) {
                continue;
            }
            LoginProcessor processor = description.getProvider().create( description );
            if( transferBasic( processor, credentials, request, response ) ) {
                return processor;
            }
        }
        return null;
    }

    /**
     * Makes a processor the login of the request's session.
     * @param request the request
     * @param processor the logged in processor
     */
    public static void setCurrentLoginProcessor( HttpServletRequest request, LoginProcessor processor ) {
        request.getSession( true ).setAttribute( SESSION_KEY, processor );
        request.removeAttribute( BASIC_KEY );
        GUID id = processor.getUserAccountID();
        if( id != null ) {
            UserManager.getInstance().updateLastAccess( id );
        }
    }

    /**
     * @param session the session, may be null
     * @return the processor of the session (logged in or waiting for a login), or null
     */
    public static LoginProcessor getLoginProcessor( HttpSession session ) {
        Object processor = session == null ? null : session.getAttribute( SESSION_KEY );
        return processor instanceof LoginProcessor ? (LoginProcessor)processor : null;
    }

    /**
     * The login of the request: the logged in processor of the session, else a login with the request's Basic
     * authorization (checked once per request and then kept in the session).
     * @param request the request
     * @return the logged in processor, or null
     */
    public static LoginProcessor getCurrentLoginProcessor( HttpServletRequest request ) {
        LoginProcessor processor = getLoginProcessor( request.getSession( false ) );
        if( processor != null && processor.getLoginID() != null ) {
            return processor;
        }
        Object basic = request.getAttribute( BASIC_KEY );
        if( basic == null ) {
            basic = Boolean.FALSE;
            String authorization = request.getHeader( "Authorization" );
            if( decodeBasic( authorization ) != null ) {
                LoginProcessor created = createLoginProcessor( authorization, request, new NopHttpServletResponse(), isApplicationRequest( request ) );
                if( created != null && !created.isCreationBlocked() ) {
                    try {
                        setCurrentLoginProcessor( request, created );
                    } catch( IllegalStateException e ) {
                        // response already committed: the login holds for this request only
                    }
                    basic = created;
                }
            }
            request.setAttribute( BASIC_KEY, basic );
        }
        return basic instanceof LoginProcessor ? (LoginProcessor)basic : null;
    }

    /**
     * Ends the login of the request's session.
     * @param request the request
     * @param response the response
     */
    public static void userLoggedOut( HttpServletRequest request, HttpServletResponse response ) {
        request.setAttribute( BASIC_KEY, Boolean.FALSE );
        HttpSession session = request.getSession( false );
        if( session != null ) {
            session.invalidate();
        }
    }

    /**
     * Remembers the login used last in a cookie; an empty name removes it.
     * @param name the name of the login description
     * @param request the request
     * @param response the response
     */
    public static void setAuthenticationDescriptionCookie( String name, HttpServletRequest request, HttpServletResponse response ) {
        Cookie cookie = new Cookie( COOKIE, name );
        cookie.setPath( request.getContextPath().isEmpty() ? "/" : request.getContextPath() );
        cookie.setHttpOnly( true );
        cookie.setMaxAge( name.isEmpty() ? 0 : 365 * 24 * 3600 );
        response.addCookie( cookie );
    }

    private static String getAuthenticationDescriptionCookie( HttpServletRequest request ) {
        Cookie[] cookies = request.getCookies();
        if( cookies != null ) {
            for( Cookie cookie : cookies ) {
                if( COOKIE.equals( cookie.getName() ) ) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Starts the sign-up mode of the session: the next successful login is not logged in but recorded as the
     * result, see {@link #getAddSignUpModeResult(HttpServletRequest)}.
     * @param request the request
     * @param description the login to use, or null for any
     * @param userId the account to add the login to, or null
     */
    public static void startAddSignUpMode( HttpServletRequest request, AuthenticationDescription description, GUID userId ) {
        request.getSession( true ).setAttribute( SIGNUP_KEY, new SignUp( description, userId ) );
    }

    /**
     * @return the sign-up of the request's session, or null
     */
    private static SignUp getSignUp( HttpServletRequest request ) {
        HttpSession session = request.getSession( false );
        return session == null ? null : (SignUp)session.getAttribute( SIGNUP_KEY );
    }

    /**
     * Returns the login of a finished sign-up and ends the sign-up mode.
     * @param request the request
     * @return the login, or null if no sign-up has finished
     */
    public static LoginSettings getAddSignUpModeResult( HttpServletRequest request ) {
        SignUp signUp = getSignUp( request );
        if( signUp == null || signUp.result == null ) {
            return null;
        }
        request.getSession().removeAttribute( SIGNUP_KEY );
        return signUp.result;
    }

    /**
     * Records a login as the sign-up result if the session is in sign-up mode.
     * @param request the request
     * @param login the login
     * @return true if recorded, false if the session is not in sign-up mode
     */
    public static boolean recordSignUp( HttpServletRequest request, LoginSettings login ) {
        SignUp signUp = getSignUp( request );
        if( signUp == null ) {
            return false;
        }
        signUp.result = login;
        signUp.pending = null;
        return true;
    }

    /**
     * @param request the request
     * @return the account of the session's sign-up, or null
     */
    public static GUID getSignUpAccountID( HttpServletRequest request ) {
        SignUp signUp = getSignUp( request );
        return signUp == null ? null : signUp.userId;
    }

    /**
     * A processor that has logged in: recorded in sign-up mode, else made the session's login.
     * @return false if the login has no account and may not create one
     */
    private static boolean loggedIn( HttpServletRequest request, LoginProcessor processor ) {
        if( recordSignUp( request, processor.createLoginSettings( processor.getLoginID() ) ) ) {
            return true;
        }
        if( processor.isCreationBlocked() ) {
            return false;
        }
        setCurrentLoginProcessor( request, processor );
        return true;
    }

    /**
     * Handles the login data of a request: in sign-up mode a Basic authorization is checked with the sign-up's
     * login and recorded; else a Basic authorization logs in; else a form login (POST with "inputPassword") goes to
     * the session's waiting processor.
     * @param request the request
     * @param response the response
     * @return false if the login handling has answered the request
     */
    public static boolean initHttpRequest( HttpServletRequest request, HttpServletResponse response ) {
        SignUp signUp = getSignUp( request );
        String authorization = request.getHeader( "Authorization" );
        String[] credentials = decodeBasic( authorization );
        if( signUp != null && credentials != null ) {
            LoginProcessor processor;
            if( signUp.description != null ) {
                processor = signUp.description.getProvider().create( signUp.description );
                if( !transferBasic( processor, credentials, request, response ) ) {
                    processor = null;
                }
            } else {
                processor = createLoginProcessor( authorization, request, response, isApplicationRequest( request ) );
            }
            if( processor != null ) {
                recordSignUp( request, processor.createLoginSettings( processor.getLoginID() ) );
            }
            return true;
        }
        if( getCurrentLoginProcessor( request ) != null ) {
            return true;
        }
        LoginProcessor pending = signUp != null && signUp.pending != null ? signUp.pending : getLoginProcessor( request.getSession( false ) );
        if( pending != null && pending.getLoginID() == null && pending.supportsFormLogin()
            && "POST".equalsIgnoreCase( request.getMethod() ) && request.getParameter( FORM_PASSWORD ) != null ) {
            if( pending.transferFormLoginData( request, response ) && loggedIn( request, pending ) ) {
                // after a form login the browser loads the requested page again
                try {
                    response.sendRedirect( request.getRequestURL().toString() );
                } catch( IOException e ) {
                    throw new UncheckedIOException( e );
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Makes sure a user is logged in: the last used login (cookie) or a single non-interactive login is asked for,
     * else the client gets 401 (with the Basic challenge for applications; browsers get the login page).
     * @param request the request
     * @param response the response
     * @return true if a user is logged in, false if the login handling has answered the request
     */
    public static boolean forceLogin( HttpServletRequest request, HttpServletResponse response ) {
        if( getCurrentLoginProcessor( request ) != null ) {
            return true;
        }
        List<AuthenticationDescription> descriptions = getAuthenticationDescriptions( request );
        String last = getAuthenticationDescriptionCookie( request );
        for( AuthenticationDescription description : descriptions ) {
            if( description.getName().equals( last ) ) {
                return forceLogin( description, request, response );
            }
        }
        if( descriptions.size() == 1 && descriptions.get( 0 ).getBasicSupport() == BasicSupport.No ) {
            return forceLogin( descriptions.get( 0 ), request, response );
        }
        if( isApplicationRequest( request ) ) {
            requestBasicLogin( response );
        } else {
            response.setStatus( HttpServletResponse.SC_UNAUTHORIZED );
        }
        return false;
    }

    /**
     * Logs in with one login: with the request's Basic authorization if it fits, else the login's processor waits
     * in the session (or the sign-up) and asks the client for the login data.
     * @param description the login
     * @param request the request
     * @param response the response
     * @return true if logged in (or recorded for the sign-up)
     */
    public static boolean forceLogin( AuthenticationDescription description, HttpServletRequest request, HttpServletResponse response ) {
        LoginProcessor processor = description.getProvider().create( description );
        if( transferBasic( processor, decodeBasic( request.getHeader( "Authorization" ) ), request, response ) ) {
            return loggedIn( request, processor );
        }
        SignUp signUp = getSignUp( request );
        if( signUp != null ) {
            signUp.pending = processor;
        } else {
            request.getSession( true ).setAttribute( SESSION_KEY, processor );
        }
        processor.requestLoginData( request, response );
        return false;
    }

    /**
     * @param name a user or group name, e.g. a Windows "DOMAIN\\user"
     * @return the name with each backslash replaced by a slash
     */
    public static String normalizeSlashes( String name ) {
        return name.replace( '\\', '/' );
    }
}
