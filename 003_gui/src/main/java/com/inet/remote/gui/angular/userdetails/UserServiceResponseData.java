/*
 * Carries the three access flags computed by UserServiceDataMethod to the client; the values can
 * only be set through the public constructor, and the class has no getters.
 */
package com.inet.remote.gui.angular.userdetails;

import com.inet.annotations.JsonData;

@JsonData
public class UserServiceResponseData
{

  private boolean hasAccessToUsersAndGroups;

  private boolean hasAccessToUsersAndGroupsManager;

  private boolean hasAccessToUsersAndGroupsAdmin;

  private UserServiceResponseData()
  {
  }

  public UserServiceResponseData( boolean hasAccessToUsersAndGroups, boolean hasAccessToUsersAndGroupsManager,
                                  boolean hasAccessToUsersAndGroupsAdmin )
  {
    this.hasAccessToUsersAndGroups = hasAccessToUsersAndGroups;
    this.hasAccessToUsersAndGroupsManager = hasAccessToUsersAndGroupsManager;
    this.hasAccessToUsersAndGroupsAdmin = hasAccessToUsersAndGroupsAdmin;
  }
}
