/*
 * Wraps the detail map built by UserDetailsMethod for the response; the private no-argument
 * constructor leaves the map null.
 */
package com.inet.remote.gui.angular.userdetails;

import com.inet.annotations.JsonData;

import java.util.HashMap;

@JsonData
public class UserDetailsResponseData
{

  private HashMap<String, Object> userdetails;

  private UserDetailsResponseData()
  {
  }

  public UserDetailsResponseData( HashMap<String, Object> userdetails )
  {
    this.userdetails = userdetails;
  }

  public HashMap<String, Object> getUserdetails()
  {
    return userdetails;
  }
}
