package com.inet.remote.gui.angular.filechooser;

import com.inet.annotations.JsonData;

import java.util.List;

/**
 * Class representing the root data of a protocol.
 */
@JsonData
public class FSRoots
{
  private List<FSFile> roots;

  public FSRoots( List<FSFile> roots )
  {
    this.roots = roots;
  }

  public List<FSFile> getRoots()
  {
    return roots;
  }
}
