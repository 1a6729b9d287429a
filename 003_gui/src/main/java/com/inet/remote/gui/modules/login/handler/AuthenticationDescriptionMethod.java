/*
 * Collects the login methods offered to browsers and returns them together with a flag telling
 * whether password reset can be offered. Each description from LoginManager is flattened into a
 * wrapper holding provider name, name, display name, color and two booleans derived from its
 * BasicSupport value. The reset flag is only computed when the "mail" plugin is loaded and
 * otherwise stays false. invoke routes the generic service call straight to
 * getAuthenticationDescriptions.
 */
package com.inet.remote.gui.modules.login.handler;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.AuthenticationDescription.BasicSupport;
import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.base.LoginManager;
import com.inet.plugin.Executable;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.modules.passwordreset.PasswordResetService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Returns the authentication descriptions as {@link AuthenticationDescriptionWrapper}.
 */
public class AuthenticationDescriptionMethod extends ServiceMethod
{
    /**
     * Get a list of all authentication descriptions.
     *
     * @param request the http request
     * @param response the http response
     * @param data the request data
     * @return the authentication descriptions and whether a password reset is available
     * @throws IOException If something went wrong while getting params or passing it to client.
     */
    public AuthenticationDescriptionResponse getAuthenticationDescriptions( HttpServletRequest request,
                                                                            HttpServletResponse response,
                                                                            Void data ) throws IOException
    {
        Collection<AuthenticationDescription> descriptions = LoginManager.getBrowserAuthenticationDescriptions();

        List<AuthenticationDescriptionWrapper> list = new ArrayList<>();
        for( AuthenticationDescription description : descriptions )
        {
            AuthenticationProvider provider = description.getProvider();
            // True for Only and Also, so a method that accepts Basic credentials is marked usable
            // that way.
            boolean basicSupport = description.getBasicSupport() == BasicSupport.Only
                    || description.getBasicSupport() == BasicSupport.Also;
            // True for Also and No, so Also sets both flags, Only sets just basicSupport and No
            // sets just withoutBasicSupport.
            boolean withoutBasicSupport = description.getBasicSupport() == BasicSupport.Also
                    || description.getBasicSupport() == BasicSupport.No;
            list.add( new AuthenticationDescriptionWrapper( provider.name(), description.getName(),
                                                            description.getDisplayName(), description.getColor(),
                                                            basicSupport, withoutBasicSupport ) );
        }

        // A holder is needed because the anonymous Executable can only capture effectively final
        // locals. It starts false, which is the answer when the plugin is absent.
        AtomicBoolean passwordResetAvailable = new AtomicBoolean( false );
        ServerPluginManager.getInstance().runIfPluginLoaded( "mail", new Executable()
        {

            @Override
            public void execute()
            {
                passwordResetAvailable.set( new PasswordResetService().isPasswordResetAllowed() );
            }

        } );

        // The flag is read after runIfPluginLoaded returns, so it holds whatever execute() stored,
        // or false.
        return new AuthenticationDescriptionResponse( list, passwordResetAvailable.get() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "login_getauthenticationdescriptions";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getMethodType()
    {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke( HttpServletRequest request, HttpServletResponse response,
                          Object data ) throws IOException
    {
        // Void has no instances, so the cast only succeeds when data is null.
        return getAuthenticationDescriptions( request, response, (Void)data );
    }

}
