package com.inet.remote.gui.angular.theme.data;

import com.inet.annotations.JsonData;

/**
 * A theme the user can choose: its key (null for the theme of all users) and its display name.
 */
@JsonData
public class ThemeEntry
{
  /**
   * A null key stands for the theme of all users, so null is a valid value and must be kept.
   */
  private String key;

  private String name;

  /**
   * @param key the key of the theme, null for the theme of all users
   * @param name the display name
   */
  public ThemeEntry( String key, String name )
  {
    this.key = key;
    this.name = name;
  }

  /**
   * @return the key of the theme, null for the theme of all users
   */
  public String getKey()
  {
    return key;
  }
}
