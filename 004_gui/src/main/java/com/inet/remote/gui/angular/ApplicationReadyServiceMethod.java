package com.inet.remote.gui.angular;

import com.inet.authentication.base.LoginManager;
import com.inet.persistence.MaintenanceMode;
import com.inet.plugin.veto.VetoManager;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.ModuleManager;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Check if the application is ready.<br>
 *  If the application is not ready, the http 503 status is set.<br>
 *  If the module requires a login, the login is forced.
 */
public final class ApplicationReadyServiceMethod extends ServiceMethod<Void, Void>
{
    /**
     * Check if the application is running as expected.
     * @param req the http request
     * @param resp the http response
     * @param input not used
     * @return always null
     * @throws IOException should not occur
     */
    public Void checkApplicationReady( javax.servlet.http.HttpServletRequest req,
                                       javax.servlet.http.HttpServletResponse resp,
                                       Void input )
        throws IOException
    {
        String path = req.getParameter( "modulepath" );
        // A missing or unknown modulepath yields a null module, which skips the login handling
        // below.
        IModule module = ModuleManager.getInstance().getModule( path );

        //check for vetoed access
        if ( VetoManager.getInstance().isCurrentlyVetoed() //it is an internal blocked access
            || MaintenanceMode.getState() != MaintenanceMode.NONE) //server maintenance like shutdown in progress
        {
            //it is either an external access in tight maintenance or an internal one blocked by the veto
            resp.setStatus( HttpServletResponse.SC_SERVICE_UNAVAILABLE );

            return null;
        }

        if( UserManager.getInstance().getCurrentUserAccount() == null )
        {
            //handle login
            if( module != null && (module.getRequiredPermission() != null || module.authenticationRequired() ) )
            {
                //have user logged in to access the current page
                if ( !LoginManager.forceLogin( req, resp ) )
                {
                    //We will get invoked again with an authorized request, do nothing here
                    return null;
                }
                else
                {
                    if ( UserManager.getInstance().getCurrentUserAccount() == null )
                    {
                        // A login that returns true but leaves no user reports 503 instead of
                        // throwing.
                        resp.setStatus( HttpServletResponse.SC_SERVICE_UNAVAILABLE );
                    }
                }
            }
        }


        return null;
    }

    /**
     * @see ServiceMethod#getMethodName()
     */
    @Override
    public String getMethodName()
    {
        return "applicationready";
    }

    /**
     * @see ServiceMethod#getMethodType()
     */
    @Override
    public short getMethodType()
    {
        return POST;
    }

    /**
     * @see ServiceMethod#invoke(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object)
     */
    @Override
    public Void invoke( javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse resp, Void input )
        throws IOException
    {
        return checkApplicationReady( req, resp, input );
    }
}
