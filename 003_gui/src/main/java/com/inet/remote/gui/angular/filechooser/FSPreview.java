/*
 * Preview data for one file chooser item as JSON data: name, optional parent, last-modified value,
 * size and optional preview URL. There are no getters, so the fields are only set once through the
 * constructor.
 */
package com.inet.remote.gui.angular.filechooser;

import com.inet.annotations.JsonData;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * File preview data.
 */
@JsonData
public class FSPreview
{

  @Nonnull
  private String name;

  @Nullable
  private String parent;

  private long lastmodified;

  private long size;

  @Nullable
  private String previewurl;

  public FSPreview( @Nonnull String name, @Nullable String parent, long lastmodified, long size, @Nullable String previewurl )
  {
    this.name = name;
    this.parent = parent;
    this.lastmodified = lastmodified;
    this.size = size;
    this.previewurl = previewurl;
  }
}
