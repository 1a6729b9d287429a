package com.inet.remote.gui.angular.theme.data;

import com.inet.annotations.JsonData;

/**
 * A theme variable with its display name, tooltip and value.
 */
@JsonData
public class ColorEntry
{
  /**
   * Only the key has a getter here. Name, tooltip and value are read only when the object is
   * written as JSON.
   */
  private String key;

  private String name;

  private String tooltip;

  private String value;

  /**
   * @param key the theme variable
   * @param name the display name
   * @param tooltip the tooltip
   * @param value the value of the variable
   */
  public ColorEntry( String key, String name, String tooltip, String value )
  {
    this.key = key;
    this.name = name;
    this.tooltip = tooltip;
    this.value = value;
  }

  /**
   * @return the theme variable
   */
  public String getKey()
  {
    return key;
  }
}
