package com.inet.remote.gui.angular.theme.data;

import com.inet.annotations.JsonData;

/**
 * Data that holds permission information for formatting selection in the themes view.
 *
 */
@JsonData
public class ThemePermissions
{
  /**
   * There are no getters, so both flags are only read through the JSON serialization.
   */
  private boolean predefined;
  private boolean custom;

  /**
   * @param custom users having access to all custom formatting.
   */
  public void setCustom( boolean custom )
  {
    this.custom = custom;
  }

  /**
   * @param predefined users having access to at least one predefined theme.
   */
  public void setPredefined( boolean predefined )
  {
    this.predefined = predefined;
  }
}
