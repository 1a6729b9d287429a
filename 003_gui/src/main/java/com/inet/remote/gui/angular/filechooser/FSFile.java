/*
 * Describes one file or folder entry of a file chooser as JSON data: protocol, path, uri, display
 * label, path and icon ids, and directory and hidden flags. The constructor adds a trailing
 * separator to directory paths, and the getters only read the stored fields.
 */
package com.inet.remote.gui.angular.filechooser;

import com.inet.annotations.JsonData;

import java.io.File;

/**
 * Class representing a file.
 */
@JsonData
public class FSFile
{
  private String protocol;

  private boolean dir;

  private boolean hidden;

  private String label;

  private String path;

  private String uri;

  private String pathid;

  private String iconid;

  public FSFile( String protocol, String path, String label, String pathid, String iconid, boolean dir,
                 boolean hidden )
  {
    // Uses the path as the uri as well; the uri keeps the unmodified path, while the stored path
    // may gain a separator.
    this( protocol, path, path, label, pathid, iconid, dir, hidden );
  }

  public FSFile( String protocol, String uri, String path, String label, String pathid, String iconid, boolean dir,
                 boolean hidden )
  {
    if( dir )
    {
      // ensure that path is ending with a separator
      String sep = "file".equals( protocol ) ? File.separator : "/";
      if( !path.endsWith( sep ) )
      {
        path += sep;
      }
    }
    this.protocol = protocol;
    this.uri = uri;
    this.path = path;
    this.label = label;
    this.pathid = pathid;
    this.iconid = iconid;
    this.dir = dir;
    this.hidden = hidden;
  }

  public String getProtocol()
  {
    return protocol;
  }

  public boolean isDir()
  {
    return dir;
  }

  public boolean isHidden()
  {
    return hidden;
  }

  public String getLabel()
  {
    return label;
  }

  public String getPath()
  {
    return path;
  }

  public String getUri()
  {
    return uri;
  }

  public String getPathid()
  {
    return pathid;
  }

  public String getIconid()
  {
    return iconid;
  }
}
