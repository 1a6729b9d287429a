package com.inet.remote.gui.angular.userdetails;

import com.inet.permissions.SystemPermissionChecker;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.UsersAndGroups;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Retrieves the information about the user system state (e.g. whether the current user has the users and groups manager permission)
 */
public class UserServiceDataMethod extends ServiceMethod<Void, UserServiceResponseData>
{

    @Override
    public String getMethodName()
    {
        return "usersandgroups.servicedata";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public Object invoke( HttpServletRequest request, HttpServletResponse response, Object data ) throws IOException
    {
        return getServiceData( request, response, (Void)data );
    }

    /**
     * Gets the information of the user service
     *
     * @param request http request
     * @param response http response
     * @param data null
     * @return the service data
     * @throws IOException if any error occurs
     */
    public UserServiceResponseData getServiceData( HttpServletRequest request, HttpServletResponse response, Void data )
        throws IOException
    {
        // Only reports the permission as a flag. This method rejects no caller itself and does not
        // check for a login.
        boolean managerEnabled = SystemPermissionChecker.checkAccess( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER );
        return new UserServiceResponseData( managerEnabled );
    }

}
