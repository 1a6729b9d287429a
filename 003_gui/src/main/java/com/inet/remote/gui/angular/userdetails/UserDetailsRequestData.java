/*
 * Request body carrying the id string of the user whose details are requested.
 */
package com.inet.remote.gui.angular.userdetails;

import com.inet.annotations.JsonData;

@JsonData
public class UserDetailsRequestData
{

  private String id;

  private UserDetailsRequestData()
  {
  }

  public String getId()
  {
    return id;
  }
}
