package com.inet.remote.gui.angular.filechooser;

import com.inet.annotations.JsonData;

/**
 * Request data for a filechooser preview.
 */
@JsonData
public class FSPreviewRequest
{

  private String path;

  private String protocol;

  /**
   * Relative paths are resolved against this base path.
   */
  private String basePath;

  /**
   * The protocol used by the filechooser.
   * 
   * @return the protocol
   */
  public String getProtocol()
  {
    return protocol;
  }

  /**
   * The path of the item used by the filechooser.
   * 
   * @return the path
   */
  public String getPath()
  {
    return path;
  }

  /**
   * The base path provided as a default option to the filechooser.
   * 
   * @return the basepath
   */
  public String getBasePath()
  {
    return basePath;
  }

}
