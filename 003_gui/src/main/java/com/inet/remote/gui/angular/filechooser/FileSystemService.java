package com.inet.remote.gui.angular.filechooser;

import com.inet.annotations.InternalApi;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.Permission;
import com.inet.plugin.NamedExtension;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Service giving access to a file system. The local file system is sorted after all others, which are sorted by name.
 */
@InternalApi
public interface FileSystemService extends NamedExtension
{

  /**
   * Default comparator for this service, which sorts the LocalFileSystemService after all other services.
   */
  Comparator<FileSystemService> FILESYSTEMSERVICE_COMPARATOR = new Comparator<FileSystemService>()
  {
    @Override
    public int compare( FileSystemService f1, FileSystemService f2 )
    {
      // The local file system is always sorted last; all other services are ordered by extension
      // name ignoring case.
      boolean local1 = (f1 instanceof LocalFileSystemService);
      boolean local2 = (f2 instanceof LocalFileSystemService);
      if( local1 != local2 )
      {
        // A positive value places the local service after the other one.
        return local1 ? 1 : -1;
      }
      // Two local services are also compared by name.
      return f1.getExtensionName().compareToIgnoreCase( f2.getExtensionName() );
    }
  };

  /**
   * Returns the root entries for this filesystem. These items are directly shown to the user
   *
   * @return list of root items
   */
  @Nullable
  public List<FSFile> getRoots();

  /**
   * Returns the image for an media file. That could be a full size image or a scaled preview.
   * 
   * @param path to the file
   * @return byte array with the image data or {@code null} if the type/size is not data of an image
   */
  public byte[] getFileImage( @Nonnull String path );

  /**
   * Returns the list of children of the path. To create the structure it is only required to know the directories.
   *
   * @param path to list files
   * @param directoriesOnly true to return only directories
   * @return fileinfo for all children
   */
  @Nullable
  public List<FSFile> getFileSystemFiles( @Nonnull String path, boolean directoriesOnly );

  /**
   * Creates a fileinfo of the requested path.
   *
   * @param path to check
   * @return fileinfo or null if the file does not exists.
   */
  @Nullable
  public FSFile getFile( @Nonnull String path );

  /**
   * Creates a fileinfo for the parent folder of the given path.
   *
   * @param path to parent folder
   * @return fileinfo if the files are not root of this type or null if the parent folder does not exists
   */
  @Nullable
  public FSFile getParent( @Nonnull String path );

  /**
   * Creates a fileinfo of the requested folder.
   *
   * @param folder to check
   * @return fileinfo or null if the folder does not exists.
   */
  @Nullable
  public FSFile getFolder( @Nonnull String folder );

  /**
   * Converts the provided path to a normalized absolute version. The path can be relative.
   *
   * @param baseFolder to supply relatives paths
   * @param path to normalize
   * @return the absolute and normalize version of the path
   */
  @Nonnull
  public String normalizePath( @Nullable String baseFolder, @Nonnull String path );

  /**
   * Check if this filesystem handels the requested protocol
   * 
   * @param protocol to check
   * @return true if this filesystem can access all data of the protocol kind
   */
  public boolean isResponsible( @Nonnull String protocol );

  /**
   * Optional permission that need to be granted for this Filesystem service. If the permission is {@code null} or the
   * permission is granted the service is visible.
   * 
   * @return permission to access this filesystem
   */
  @Nullable
  public Permission getRequiredPermission();

  /**
   * Returns an stream to write data to the specific file.
   * 
   * @param fileURL to the requested file
   * @return stream to write data to the file.
   * @throws IOException if the file can not be written
   * @throws AccessDeniedException if the service does not allow to create files
   * @throws IllegalArgumentException if the file is invalid or unsupproted by this service.
   */
  @Nonnull
  public OutputStream getOutputStream( URL fileURL )
    throws IOException, AccessDeniedException, IllegalArgumentException;

  /**
   * Returns a small preview for the item.
   * 
   * @param path to the item
   * @return preview data or {@code null} if path not exists or could not be accessed.
   */
  @Nullable
  public FSPreview getPreviewData( @Nonnull String path );

}
