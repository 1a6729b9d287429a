/*
 * Response of a file listing as JSON data: the child entries, the requested file, its parent, the
 * current folder and the breadcrumb entries, all taken unchanged from the constructor.
 */
package com.inet.remote.gui.angular.filechooser;

import com.inet.annotations.JsonData;

import java.util.List;

/**
 * Class representing the response of a file listing.
 */
@JsonData
public class FSFiles
{
  private List<FSFile> files;

  private FSFile file;

  private FSFile parent;

  private FSFile currentFolder;

  private List<FSFile> crumbs;

  public FSFiles( List<FSFile> files, FSFile file, FSFile parent, FSFile currentFolder, List<FSFile> crumbs )
  {
    this.files = files;
    this.file = file;
    this.parent = parent;
    this.currentFolder = currentFolder;
    this.crumbs = crumbs;
  }

  public List<FSFile> getFiles()
  {
    return files;
  }
}
