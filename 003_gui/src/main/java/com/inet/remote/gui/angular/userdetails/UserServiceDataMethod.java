/*
 * Serves the "usersandgroups.servicedata" service method, which reports three access flags for the
 * current user to the client. getServiceData checks whether the plugin "usersandgroupsmanager" is
 * loaded and checks three system permissions, then combines them so that each flag is true only
 * when the plugin is loaded and its matching permission is granted. The request carries no data;
 * invoke just casts its argument to Void and delegates.
 */
package com.inet.remote.gui.angular.userdetails;

import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.UsersAndGroups;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

import javax.annotation.Nonnull;

public class UserServiceDataMethod extends ServiceMethod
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

  public UserServiceResponseData getServiceData( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, Void requestData ) throws IOException
  {

    final ServerPluginManager instance = ServerPluginManager.getInstance();
    boolean pluginLoaded = instance.isPluginLoaded( "usersandgroupsmanager");

    boolean hasManagerPermission = SystemPermissionChecker.checkAccess( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER );
    boolean hasCreateUsersPermission = SystemPermissionChecker.checkAccess( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER_CREATEUSERS );
    boolean hasAdminPermission = SystemPermissionChecker.checkAccess( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER_ADMIN);

    // Example: a user holding all three permissions while the plugin is not loaded gets false for
    // every flag.
    boolean hasAccessToUsersAndGroups = pluginLoaded && hasManagerPermission;
    boolean hasAccessToUsersAndGroupsManager = pluginLoaded && hasCreateUsersPermission;
    boolean hasAccessToUsersAndGroupsAdmin = pluginLoaded && hasAdminPermission;

    return new UserServiceResponseData(hasAccessToUsersAndGroups, hasAccessToUsersAndGroupsManager, hasAccessToUsersAndGroupsAdmin);
  }

  @Override
  public Object invoke(@Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, Object data) throws IOException
  {
    return getServiceData(request, response, (Void) data);
  }

}
