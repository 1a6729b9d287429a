package com.inet.remote.gui.modules.passwordreset.handler;

import com.inet.http.ClientMessageException;
import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.modules.passwordreset.PasswordResetService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Service method that requests a password reset link.
 */
public class RequestResetLinkMethod extends ServiceMethod<RequestResetLinkData, Void>
{

    /**
     * Requests a password reset link for the given account name.
     * 
     * @param request not used
     * @param response not used
     * @param data the loginID to reset the password
     * @return nothing
     * @throws IOException if an I/O error occurs
     */
    public Void requestResetLink(
            HttpServletRequest request,
            HttpServletResponse response,
            RequestResetLinkData data) throws IOException
    {
        // A null data object would fail here with a NullPointerException.
        String name = data.getName();

        // Null and empty names are both rejected before the service is called.
        if( StringFunctions.isEmpty( name ) )
        {
            throw new ClientMessageException( PasswordResetService.messages.getMsg("passwordreset.noname") );
        }

        // The outcome of the request is not reported to the client; the method returns nothing
        // either way.
        new PasswordResetService().requestPasswordReset(name);

        return null;
    }

    @Override
    public String getMethodName()
    {
        return "resetpassword.requestlink";
    }

    @Override
    public short getMethodType()
    {
        // Same method type as the save-new-password service method.
        return 1;
    }

    @Override
    public Void invoke(
            HttpServletRequest request,
            HttpServletResponse response,
            RequestResetLinkData pData) throws IOException
    {
        return requestResetLink( request, response, pData );
    }
}
