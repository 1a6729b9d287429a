/*
 * Request for a file listing as JSON data: protocol, folder, a directories-only flag, a name
 * filter and a base path. Protocol and base path have getters but no setters, so code can only
 * read them, while folder, filter and the flag can also be changed.
 */
package com.inet.remote.gui.angular.filechooser;

import com.inet.annotations.JsonData;

/**
 * Class representing the request of a file listing.
 */
@JsonData
public class FSFilesRequest
{
  private String protocol;

  private String folder;

  private boolean directoriesOnly;

  private String filter;

  private String basePath;

  public String getProtocol()
  {
    return protocol;
  }

  public String getFolder()
  {
    return folder;
  }

  public boolean isDirectoriesOnly()
  {
    return directoriesOnly;
  }

  public String getFilter()
  {
    return filter;
  }

  public void setFilter( String filter )
  {
    this.filter = filter;
  }

  public void setFolder( String folder )
  {
    this.folder = folder;
  }

  public void setDirectoriesOnly( boolean directoriesOnly )
  {
    this.directoriesOnly = directoriesOnly;
  }

  public String getBasePath()
  {
    return basePath;
  }

}
