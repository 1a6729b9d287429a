/*
 * Serves the icon image for a login method chosen by the "provider" and "logintype" request
 * parameters. The icon URL is looked up in three stages: a description whose name equals either
 * parameter, then the registered AuthenticationProvider whose name equals the provider, asked for
 * its best description for that login type, and finally a bundled key.png. The resolved URL is
 * streamed as static content, and a missing file is answered with a 404 plus error handling.
 */
package com.inet.remote.gui.modules.login.handler;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.base.LoginManager;
import com.inet.error.BaseErrorCode;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Get the authentication icon.
 */
public final class AuthenticationIconMethod extends ServiceMethod<Void, Void>
{
    /**
     * {@inheritDoc}
     */
    @Override
    public Void invoke( HttpServletRequest request, HttpServletResponse response, Void payload ) throws IOException
    {
        String loginType = request.getParameter( "provider" );
        String loginName = request.getParameter( "logintype" );
        if ( "system".equalsIgnoreCase( loginType ) )
        {
            // For the system provider the login type takes the provider's place, so with
            // provider=system and logintype=x both comparisons below test against x.
            loginType = loginName;
        }
        URL iconURL = null;
        Collection<AuthenticationDescription> descriptions = LoginManager.getAllAuthenticationDescriptions();
        for( AuthenticationDescription description : descriptions )
        {
            String name = description.getName();
            // The first description in collection order whose name matches either parameter wins.
            if( name.equals( loginName ) || name.equals( loginType ) )
            {
                iconURL = description.getIconURL();
                break;
            }
        }
        // search for internal providers
        if( iconURL == null )
        {
            DynamicExtensionManager des = DynamicExtensionManager.getInstance();
            for( AuthenticationProvider p : des.get( AuthenticationProvider.class ) )
            {
                // Only the first provider with a matching name is consulted; the break below ends
                // the search even when it yields no description.
                if( loginType.equals( p.name() ) )
                {
                    Map<String, String> find = new HashMap<String, String>();
                    // The single "logintype" entry is the criterion the provider uses to pick its
                    // best login form.
                    find.put( "logintype", loginName );
                    AuthenticationDescription bestLoginForm = p.getAuthenticationDescription( find, false, false );
                    if( bestLoginForm != null )
                    {
                        iconURL = bestLoginForm.getIconURL();
                    }
                    break;
                }
            }
        }
        if( iconURL == null )
        {
            // Fallback so a URL is always passed on to serveStaticContent.
            iconURL = getClass().getResource( "/com/inet/remote/gui/modules/login/key.png" );
        }

        try
        {
            AngularContentService.serveStaticContent( request, response, iconURL, "/login", true );
        }
        catch( FileNotFoundException e )
        {
            // The status is set before handleError so the client sees 404 whatever the error
            // handler writes.
            response.setStatus( HttpServletResponse.SC_NOT_FOUND );
            AngularContentService.handleError( request, response, getMethodName(), "/login",
                    BaseErrorCode.AccessDeniedOrFileNotExists, e );
        }
        // The response is written directly, so there is no payload to return.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "authenticationicon";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getMethodType()
    {
        return 2;
    }

}
