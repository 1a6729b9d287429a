package com.inet.remote.gui.modules.login.handler;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.AuthenticationDescription.BasicSupport;
import com.inet.authentication.base.LoginManager;
import com.inet.remote.gui.angular.ServiceMethod;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * List all AuthenticationDescriptions with their basic and form login support
 *
 */
public class ListAuthenticationDescriptionsMethod extends ServiceMethod
{


    /**
     * List all AuthenticationDescription managed by the current server.
     *
     * @param request the request
     * @param response the response
     * @param input the input data
     * @return the descriptions of all authentication providers
     * @throws IOException if response creation failed
     */
    public AuthenticationDescriptionResponse listAuthenticationDescriptions( HttpServletRequest request,
                                                                                HttpServletResponse response, Void input )
                                                                                                throws IOException
    {
        List<AuthenticationDescriptionWrapper> list = new ArrayList<>();
        // Lists every description without a request, unlike LoginServlet, which asks for the
        // descriptions of the current request.
        for( AuthenticationDescription ad : LoginManager.getAllAuthenticationDescriptions() )
        {
            // Also sets both flags; Only sets just basicOnly; No sets just allowFormLogin.
            boolean basicOnly = ad.getBasicSupport() == BasicSupport.Only;
            basicOnly |= ad.getBasicSupport() == BasicSupport.Also;
            boolean allowFormLogin = ad.getBasicSupport() == BasicSupport.Also;
            allowFormLogin |= ad.getBasicSupport() == BasicSupport.No;
            list.add( new AuthenticationDescriptionWrapper( ad.getProvider().name(), ad.getName(), ad.getDisplayName(),
                                                            ad.getColor(), basicOnly, allowFormLogin ) );
        }
        return new AuthenticationDescriptionResponse( list );
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getMethodName()
    {
        // The name that clients send in the "method" parameter.
        return "login_getauthenticationdescriptions";
    }

    /**
     * @inheritDoc
     */
    @Override
    public short getMethodType()
    {
        return 1;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Object invoke( HttpServletRequest request, HttpServletResponse response, Object object ) throws IOException
    {
        // The input carries no data; the cast only succeeds for null.
        return listAuthenticationDescriptions( request, response, (Void)object );
    }

}
