package com.inet.remote.gui.angular.theme.data;

import com.inet.annotations.JsonData;

import java.util.List;
import java.util.Map;

/**
 * Meta data object. Transports the necessary information to the themes view for the gui configuration.
 * Allows to set and receive several theme processing relevant data.
 *
 */
@JsonData
public class AvailableThemes
{

  /**
   * Each of these fields stays null until its setter is called, and the getters return the stored
   * reference as it is.
   */
  private List<ThemeEntry> availableThemes;

  /**
   * The selected theme should be a real entry, with 'Default Theme' standing in when nothing is
   * chosen.
   */
  private ThemeEntry selectedTheme;

  /**
   * Only colors the user has overridden go here; the rest come from the default colors.
   */
  private List<ColorEntry> customColors;

  /**
   * The keys are color names and the values are hex strings, so a custom color can be matched to
   * its default by name.
   */
  private Map<String, String> defaultColors;

  /**
   * @param availableThemes a entry for every theme which is shown in the themes view.
   */
  public void setAvailableThemes( List<ThemeEntry> availableThemes )
  {
    this.availableThemes = availableThemes;
  }

  /**
   * @param customColors the on from the user overridden colors.
   */
  public void setCustomColors( List<ColorEntry> customColors )
  {
    this.customColors = customColors;
  }

  /**
   * Returns the custom colors entry. see {@link #setCustomColors(List)}
   *
   * @return  the custom colors entry list.
   */
  public List<ColorEntry> getCustomColors()
  {
    return customColors;
  }

  /**
   * @param defaultColors a mapping from the color name to its hex value representation.
   *
   */
  public void setDefaultColors( Map<String, String> defaultColors )
  {
    this.defaultColors = defaultColors;
  }

  /**
   * Returns the default colors map. see {@link #setDefaultColors(Map)}
   *
   * @return the default colors.
   */
  public Map<String, String> getDefaultColors()
  {
    return defaultColors;
  }

  /**
   * @param selectedTheme the current selected theme. This should not be null, but instead the theme 'Default Theme'.
   */
  public void setSelectedTheme( ThemeEntry selectedTheme )
  {
    this.selectedTheme = selectedTheme;
  }
  /**
   * Returns the selected theme entry. see {@link #setSelectedTheme(ThemeEntry)}
   *
   * @return  the selected theme.
   */
  public ThemeEntry getSelectedTheme()
  {
    return selectedTheme;
  }

}
