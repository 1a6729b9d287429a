package com.inet.remote.gui.angular.theme.data;

import com.inet.annotations.JsonData;

import java.util.HashMap;

/**
 * Holds a request received from the themes view.
 *
 */
@JsonData
public class ThemeSaveRequest
{

  private String theme;
  /**
   * This may be null if the request carried no colors, so callers should check before use.
   */
  private HashMap<String, String> colors;

  /**
   * The private constructor leaves instantiation to JSON deserialization, which fills both fields.
   */
  private ThemeSaveRequest()
  {
  }

  /**
   *
   * @return the identifier of the newly selected theme.
   */
  public String getTheme()
  {
    return theme;
  }

  /**
   * Should be used for colors table only.
   *
   * @return the map with custom colors.
   */
  public HashMap<String, String> getColors()
  {
    return colors;
  }
}
