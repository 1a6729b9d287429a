package com.inet.remote.gui.angular.filechooser;

import com.inet.lib.core.OS;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ForkJoinPool;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;
import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * Implementation handling files within the local file system.
 *
 */
public class LocalFileSystemService implements FileSystemService
{

    private static final HashMap<String, String> pathByIconId = new HashMap<>();

    private static JFileChooser fileChooser;

    private static boolean viewInitialized;

    private static FileSystemView fileSystemView;

    /**
     * Create a new {@link LocalFileSystemService}.
     */
    public LocalFileSystemService()
    {
        // initialize the file system view in the background
        ForkJoinPool.commonPool().execute( () -> getFileSystemView() );
    }

    private static FileSystemView getFileSystemView()
    {
        // The flag is set before the view is created, so a failing initialization is attempted
        // only once and later calls return null instead of retrying; the check is not
        // synchronized, so the constructor's background task and a request thread can both enter
        // here.
        if( !viewInitialized )
        {
            viewInitialized = true;
            try
            {
                fileSystemView = FileSystemView.getFileSystemView();
                Path fileTree = null;
                try
                {
                    // Asking for the icon of a throwaway directory forces the native shell access
                    // up front, so a broken environment fails here, inside the catch, instead of
                    // in later icon or name lookups.
                    fileTree = Files.createTempDirectory( ".inetTempFolder" );
                    fileSystemView.getSystemIcon( fileTree.toFile() );
                }
                finally
                {
                    if( fileTree != null )
                    {
                        // The temporary directory is removed even when the icon lookup throws; a
                        // failing delete is caught by the outer handler like any other error.
                        Files.delete( fileTree );
                    }
                }
            }
            catch( Throwable e )
            { // this can happen on some computers if the console is remote desktop and the windows key is also remote
                LogManager.getLogger( "Remotegui" ).warn( "Cannot access fileSystem-view: icons and labels in filechooser may be missing or wrong" );
                LogManager.getLogger( "Remotegui" ).warn( e );
            }
        }
        return fileSystemView;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String getExtensionName()
    {
        return "file";
    }

    /**
     * Get all available local roots, which is a combination of user-home and the system file-system as in a windows-explorer shown.
     * {@inheritDoc}
     */
    @Override
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Access is secured by login and permission. Pathes are controlled by code." )
    public List<FSFile> getRoots()
    {
        // Every public browse method returns null without the "configuration" permission, so
        // callers must treat null as access denied.
        if( !SystemPermissionChecker.checkAccess( Permission.valueOfExistingOrCreate( "configuration" ) ) )
        {
            return null;
        }
        final List<FSFile> result = new ArrayList<>();

        // This uses a fresh view instead of the cached field, so root listing works even when the
        // background initialization failed.
        FileSystemView fileSystemView = FileSystemView.getFileSystemView();

        final List<File> roots = new ArrayList<>();

        // A TreeSet both removes duplicates found by the different sources and keeps the
        // candidates in file order.
        final TreeSet<File> filesSet = new TreeSet<>();

        // All files in the set "filesSet" will then passed to the file system
        // roots.

        try
        {
            // Add the Desktop path
            final File desktopFile = new File( System.getProperty( "user.home" ) + File.separator + "Desktop" );

            // Normally we do not have a desktop on windows
            if( !OS.isWindows() && desktopFile.exists() && !filesSet.contains( desktopFile ) )
            {
                filesSet.add( desktopFile );
            }

            // Add the User Home path
            final File userHomeFile = new File( System.getProperty( "user.home" ) );
            if( userHomeFile.exists() && !filesSet.contains( userHomeFile ) )
            {
                filesSet.add( userHomeFile );
            }
        }
        catch( final SecurityException se )
        {
            // Ignoring security exceptions, to avoid any aborts, getting files
            // maybe not granted.
        }

        if( OS.isMac() )
        {
            try
            {
                // Adding all available volume paths on Mac OS X
                final char fs = File.separatorChar;
                final File[] vFiles = new File( fs + "Volumes" + fs ).listFiles( new FileFilter()
                {
                    @Override
                    public boolean accept( final File pathname )
                    {
                        // Adding filter to accept directories only
                        return pathname.isDirectory();
                    }
                } );

                // Adding default volume path applications
                filesSet.add( new File( fs + "Applications" + fs ) );

                // Filter all Volumes files
                if( vFiles != null )
                {
                    for( int i = 0; i < vFiles.length; i++ )
                    {
                        if( !filesSet.contains( vFiles[i] ) )
                        {
                            filesSet.add( vFiles[i] );
                        }
                    }
                }
            }
            catch( final SecurityException se )
            {
                // Ignore
            }
        }
        else
        {
            // The /media subdirectories are added on Unix, and the generic shell roots and
            // File.listRoots are still merged in below.
            if( OS.isUnix() )
            {

                try
                {
                    // Adding all available volume paths on Unix OS's
                    final char fs = File.separatorChar;

                    final File[] mFiles = new File( fs + "media" + fs ).listFiles( new FileFilter()
                    {
                        @Override
                        public boolean accept( final File pathname )
                        {
                            // Adding filter for directories
                            return pathname.isDirectory();
                        }
                    } );

                    // Filter all Media files
                    if( mFiles != null )
                    {
                        for( int i = 0; i < mFiles.length; i++ )
                        {
                            if( !filesSet.contains( mFiles[i] ) )
                            {
                                filesSet.add( mFiles[i] );
                            }
                        }
                    }
                }
                catch( final SecurityException se )
                {
                    // Ignore
                }

            }

            File[] files = null;
            try
            {
                files = fileSystemView.getRoots();
            }
            catch( Throwable ex )
            {
                // get roots does not work if the windows key is mapped via remote desktop so we ignore the error since the
                // integrity of the result is checked later
            }

            File[] fileFiles = null;
            try
            {
                fileFiles = File.listRoots();
            }
            catch( Throwable ex )
            {
                // ignore
            }

            if( files != null ) // can be missing if the windows-key is remote mapped
            {
                // Filtering double entries with the TreeSet Parameter
                for( final File rootFile : files )
                {
                    // Filtering drive roots, which are not isDrive
                    if( OS.isWindows() )
                    {
                        try
                        {
                            if( !fileSystemView.isDrive( rootFile ) )
                            {
                                if( !filesSet.contains( rootFile ) )
                                {
                                    filesSet.add( rootFile );
                                }
                            }
                        }
                        catch( Throwable ex )
                        {
                            // this can happen on some computers if the console is remote desktop and the windows key is also remote
                            if( !filesSet.contains( rootFile ) )
                            {
                                filesSet.add( rootFile );
                            }
                        }
                    }
                    else
                    {
                        if( !filesSet.contains( rootFile ) )
                        {
                            filesSet.add( rootFile );
                        }
                    }
                }
            }

            if( fileFiles != null ) // can be missing if the windows-key is remote mapped
            {
                for( final File rootFile : fileFiles )
                {
                    // Adding drive roots, which are isDrive
                    if( OS.isWindows() )
                    {
                        try
                        {
                            // Only real drives are taken from File.listRoots on Windows, the
                            // counterpart of the filter above.
                            if( fileSystemView.isDrive( rootFile ) )
                            {
                                if( !filesSet.contains( rootFile ) )
                                {
                                    filesSet.add( rootFile );
                                }
                            }
                        }
                        catch( Throwable ex )
                        {
                            // this can happen on some computers if the console is remote desktop and the windows key is also remote
                            if( !filesSet.contains( rootFile ) )
                            {
                                filesSet.add( rootFile );
                            }
                        }
                    }
                    else
                    {
                        if( !filesSet.contains( rootFile ) )
                        {
                            filesSet.add( rootFile );
                        }
                    }
                }
            }
        }

        // Filtering not exist elements, because on windows all removable drives
        // are listed without disk
        for( final File testFile : filesSet )
        {
            boolean isTraversable = true;
            // This can throw very strange errors like the windows shell is missing (for remote desktop under specific circumstances)
            try
            {
                // A failing check leaves isTraversable true, so the entry is still judged by
                // exists and canRead alone.
                isTraversable = fileSystemView.isTraversable( testFile );
            }
            catch( Throwable ex )
            {
                // ignore
            }
            if( isTraversable )
            {
                // Removable drives without a disk are listed but do not exist, and they are
                // dropped here.
                if( testFile.exists() )
                {
                    if( testFile.canRead() )
                    {
                        // On windows the floppy check is skipped
                        if( OS.isWindows() )
                        {
                            roots.add( testFile );
                        }
                        else
                        {
                            try
                            {
                                // Outside Windows floppy drives are skipped, since probing them
                                // can be slow; on failure the entry is kept.
                                if( !fileSystemView.isFloppyDrive( testFile ) )
                                {
                                    // Not on windows we simply add the item
                                    roots.add( testFile );
                                }
                            }
                            catch( Throwable ex )
                            {
                                // can fail if remote control and windows key remote so we can simply add it
                                roots.add( testFile );
                            }
                        }
                    }
                }
            }
        }

        // Sorting the roots collection
        Collections.sort( roots );
        for( File root : roots )
        {
            if( root.canRead() )
            {
                String rootPath = root.getAbsolutePath();

                String encrpytedFilePath = null;
                try
                {
                    // The Base64 form of the UTF-8 absolute path is sent as the file's id, for
                    // example "/tmp" becomes "L3RtcA=="; it is null only if UTF-8 were
                    // unsupported.
                    encrpytedFilePath = new String( Base64.getEncoder().encode( rootPath.getBytes( "UTF-8" ) ), "UTF-8" );
                }
                catch( UnsupportedEncodingException e )
                {
                    //can not happen, this would happen if we have a JVM why does not know UTF-8
                }
                result.add( new FSFile( getExtensionName(), rootPath, getDisplayName( root ), encrpytedFilePath, getIconId( root ),
                                        root.isDirectory(), root.isHidden() ) );
            }
        }
        return result;
    }

    private String getDisplayName( File file )
    {
        // The fallback order is shell name, then file name, then the full path; a root such as
        // "C:\" has an empty file name, so it shows its path.
        String name = "";
        try
        {
            // On Mac the Swing file chooser provides the names and icons; other systems use the
            // system view.
            if( OS.isMac() && getFileChooser() != null )
            {
                name = getFileChooser().getName( file );
            }
            else
            {
                FileSystemView fsv = getFileSystemView();
                if( fsv != null )
                {
                    name = fsv.getSystemDisplayName( file );
                }
            }
        }
        catch( Throwable t )
        {
            // window key is remote so we must ignore the error
        }
        if( name == null || name.length() == 0 )
        {
            // if the mapping of the windows-key is lost the name can not be determined and there are many aspects that can fail
            name = file.getName();
        }
        if( name.length() == 0 )
        {
            name = file.toString();
        }
        return name;
    }

    private JFileChooser getFileChooser()
    {
        if( fileChooser == null )
        {
            try
            {
                fileChooser = new JFileChooser();
            }
            catch( Throwable t )
            {
                // window key is remote so we must ignore the error
            }
        }
        return fileChooser;
    }

    private String getIconId( File file )
    {
        // Files whose icons render to the same PNG share one id, so the client fetches each
        // distinct image only once through getFileImage.
        String hash = computeHash( file );

        // pathByIconId is static and shared by all instances and request threads, so updates hold
        // its lock.
        synchronized( pathByIconId )
        {
            // The first file seen with a given icon hash keeps the entry, so later files with
            // identical icons reuse that path to render the image; any file with the same icon
            // serves.
            if( !pathByIconId.containsKey( hash ) )
            {
                pathByIconId.put( hash, file.getAbsolutePath() );
            }
        }

        return hash;
    }

    @SuppressFBWarnings( value = "WEAK_MESSAGE_DIGEST_SHA1", justification = "just for checksum, legacy code" )
    private String computeHash( File file )
    {
        byte[] iconPng = getIconPng( file );
        if( iconPng != null )
        {
            try
            {
                // Only a non-null PNG is hashed, so a file whose icon cannot be rendered gets a
                // null icon id and is never registered in pathByIconId.
                final MessageDigest digest = MessageDigest.getInstance( "SHA" );
                digest.reset();
                byte[] temp = digest.digest( iconPng );
                // The SHA digest is 20 bytes, which is at most 40 hex digits; the width of 42 pads
                // every id with leading zeros to a fixed length, so equal icons always give equal
                // strings.
                return String.format( "%1$042x", new BigInteger( 1, temp ) );
            }
            catch( Throwable e )
            {
                LogManager.getLogger( "Remotegui" ).warn( "Could not calculate image hash." );
                LogManager.getLogger( "Remotegui" ).warn( e );
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getFileImage( String iconId )
    {
        // This lookup only returns an image for ids produced earlier by getIconId; an unknown id
        // yields null instead of touching the file system.
        String path = pathByIconId.get( iconId );
        if( path == null )
        {
            return null;
        }
        return getIconPng( new File( path ) );
    }

    byte[] getIconPng( File file )
    {
        if( file == null )
        {
            return null;
        }
        // if filesystem view fails it can be that the windows-key was mapped via remote desktop
        Icon icon = null;
        try
        {
            if( OS.isMac() && getFileChooser() != null )
            {
                icon = getFileChooser().getIcon( file );
            }
            else
            {
                FileSystemView fsv = getFileSystemView();
                if( fsv != null )
                {
                    icon = fsv.getSystemIcon( file );
                }
            }
        }
        catch( Throwable t )
        {
            // window key is mapped via remote desktop and the software to handle that is missing
        }

        if( icon != null )
        {
            // A negative size marks an icon that cannot be painted, so the generic look-and-feel
            // icon is used instead.
            if( icon.getIconWidth() < 0 || icon.getIconHeight() < 0 )
            {
                icon = null;
            }
        }
        if( icon == null )
        {
            try
            {
                icon = UIManager.getIcon( file.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon" );
            }
            catch( Throwable t )
            {
                //this does fail on some headless jvm
            }
            // Null is returned when no icon exists or its size is invalid, which happens on some
            // headless JVMs.
            if( icon == null || icon.getIconWidth() < 0 || icon.getIconHeight() < 0 )
            {
                return null;
            }
        }

        BufferedImage image = new BufferedImage( icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB );
        Graphics2D graphics = image.createGraphics();
        // The chooser may be null here; it only serves as the paint target component.
        icon.paintIcon( getFileChooser(), graphics, 0, 0 );
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try
        {
            // If encoding fails the partly filled stream is still returned, possibly as an empty
            // array.
            ImageIO.write( image, "PNG", bout );
        }
        catch( IOException e )
        {
            LogManager.getLogger( "Remotegui" ).error( e );
        }
        return bout.toByteArray();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Access is secured by login and permission. Path traversal is allowed for administrators." )
    public List<FSFile> getFileSystemFiles( String folderPath, final boolean directories )
    {
        if( !SystemPermissionChecker.checkAccess( Permission.valueOfExistingOrCreate( "configuration" ) ) )
        {
            return null;
        }

        //for simplicity if the path from the client is a windows like path we convert it
        //(since the browser does not show a java exception if the locale is english it helps
        folderPath = folderPath.replace( '/', File.separatorChar );

        final List<FSFile> result = new ArrayList<>();

        // If the path is not a directory, its parent folder is listed
        File fold = new File( folderPath );
        if( !fold.isAbsolute() )
        {
            fold = fold.getAbsoluteFile();
        }
        // A path naming a file or a non-existing entry lists its parent folder instead.
        if( !fold.isDirectory() )
        {
            fold = fold.getParentFile();
        }
        if( fold == null )
        {
            // fold is null when we click on >Computer<.isRoot() == true
            return result;
        }

        if( fold.exists() && fold.canRead() )
        {
            // Use the given filter for files and directories
            final File[] files = fold.listFiles( new FileFilter()
            {
                @Override
                public boolean accept( final File pathname )
                {
                    // Hidden files are left out but hidden directories stay, so they can still be
                    // entered.
                    if( pathname.isHidden() == true && !pathname.isDirectory() )
                    {
                        return false;
                    }
                    if( directories )
                    {
                        return pathname.isDirectory();
                    }
                    else
                    {
                        return true;
                    }
                }
            } );

            // Can happen in case of inaccessible folders (e.g. C:\\System Volume Information)
            if( files == null )
            {
                // Null, not an empty list, tells the caller the folder could not be listed.
                return null;
            }
            //The files in the folder should be sorted lexicographically
            Arrays.sort( files );

            // Adding all files to the result
            for( File file : files )
            {
                String filePath = file.getAbsolutePath();

                String encrpytedFilePath = null;
                try
                {
                    encrpytedFilePath = new String( Base64.getEncoder().encode( filePath.getBytes( "UTF-8" ) ), "UTF-8" );
                }
                catch( UnsupportedEncodingException e )
                {
                    //can not happen, this would happen if we have a JVM why does not know UTF-8
                }
                result.add( new FSFile( getExtensionName(), filePath, getDisplayName( file ), encrpytedFilePath, getIconId( file ),
                                        file.isDirectory(), file.isHidden() ) );
            }

            // The final order puts directories before files, each group by label ignoring case;
            // the earlier sort by file only fixes the order of equal labels.
            Collections.sort( result, new Comparator<FSFile>()
            {
                public int compareFiles( FSFile o1, FSFile o2 )
                {
                    if( o1.isDir() == o2.isDir() )
                    {
                        // we have the same type so simple handle both with equal compare
                        return (o1.getLabel()).compareToIgnoreCase( o2.getLabel() );
                    }
                    else if( o1.isDir() && !o2.isDir() )
                    {
                        return -1;
                    }
                    else if( !o1.isDir() && o2.isDir() )
                    {
                        return 1;
                    }
                    else
                    {
                        return 0;
                    }
                }

                @Override
                public int compare( FSFile o1, FSFile o2 )
                {
                    return compareFiles( o1, o2 );
                }
            } );

            return result;
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Access is secured by login and permission. Path traversal is allowed for administrators." )
    public FSFile getFile( String path )
    {
        if( !SystemPermissionChecker.checkAccess( Permission.valueOfExistingOrCreate( "configuration" ) ) )
        {
            return null;
        }

        //for simplicity if the path from the client is a windows like path we convert it
        path = path.replace( '/', File.separatorChar );

        final File file;
        // getting the absolute path if possible
        File filetmp = new File( path );
        // An existing absolute path is reported in its canonical absolute form; other paths are
        // returned as given, so a non-existing path keeps the client's text.
        if( filetmp.exists() && filetmp.isAbsolute() )
        {
            file = filetmp;
            path = file.getAbsolutePath();
        }
        else
        {
            file = filetmp;
        }

        String encrpytedPath = null;
        try
        {
            encrpytedPath = new String( Base64.getEncoder().encode( path.getBytes( "UTF-8" ) ), "UTF-8" );
        }
        catch( UnsupportedEncodingException e )
        {
            //can not happen, this would happen if we have a JVM why does not know UTF-8
        }
        return new FSFile( getExtensionName(), path, getDisplayName( file ), encrpytedPath, getIconId( file ), isFolderPath( path, file ),
                           file.isHidden() );
    }

    private boolean isFolderPath( String path, final File file )
    {
        //if we do not have a path which end with file seperator it normally is a file not a folder,
        //but for example on linux a wrong path could be a valid folder too
        return file.isDirectory() || path.endsWith( File.separator );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Access is secured by login and permission. Path traversal is allowed for administrators." )
    public FSFile getParent( String path )
    {
        if( !SystemPermissionChecker.checkAccess( Permission.valueOfExistingOrCreate( "configuration" ) ) )
        {
            return null;
        }

        //for simplicity if the path from the client is a windows like path we convert it
        //so the browser does not show a java exception if the locale is English the helps)
        path = path.replace( '/', File.separatorChar );

        File folder = new File( path );
        if( !isFolderPath( path, folder ) )
        {
            // For a file path the containing folder is found first, so the parent of "/a/b/c.txt"
            // is "/a/".
            folder = folder.getParentFile();
        }
        if( folder == null )
        {
            return null;
        }

        File parent = folder.getParentFile();
        // A file system root has no parent, so null is returned at the top.
        if( parent == null )
        {
            return null;
        }

        String parentPath = parent.getAbsolutePath();
        if( !parentPath.endsWith( File.separator ) )
        {
            parentPath += File.separator;
        }
        return getFile( parentPath );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Access is secured by login and permission. Path traversal is allowed for administrators." )
    public FSFile getFolder( String path )
    {
        if( !SystemPermissionChecker.checkAccess( Permission.valueOfExistingOrCreate( "configuration" ) ) )
        {
            return null;
        }

        //for simplicity if the path from the client is a windows like path we convert it, so the browser does not show a java exception if the locale is English the helps)
        path = path.replace( '/', File.separatorChar );

        // Relative paths are resolved against the working directory before the folder is taken.
        File folder = new File( new File( path ).getAbsolutePath() );
        if( !isFolderPath( path, folder ) )
        {
            folder = folder.getParentFile();
        }
        if( folder == null )
        {
            return null;
        }

        String folderPath = folder.getAbsolutePath();
        if( !folderPath.endsWith( File.separator ) )
        {
            folderPath += File.separator;
        }
        return getFile( folderPath );
    }

    /**
     * Try to generate a absolute folderPath based of the given basePath.<br>
     * Relative pathes will be appended to basePath if possible. Otherwise the
     * relative path will be normalized like Paths.get("").resolve(subPath)
     * would do it.
     *
     * @param basePath base path normally the path of the file in which the links exist. (if there is link without any base absolute pathes are required)
     * @param folderPath path of the link or a file uri
     * @return absolute folderPath string matching the given subPath to the
     *         basePath.<br>
     *         Example: basePath = "C:\\Temp\myProgram.exe" subPath =
     *         "..\..\Documents\myDoc.pdf" will result in
     *         "C:\\Users\myUser\Documents\myDoc.pdf" Example: basePath = "" or
     *         null subPath = "..\..\Documents\myDoc.pdf" will result in
     *         "..\..\Documents\myDoc.pdf"
     */
    @Override
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Pathes and access are checked by caller" )
    public String normalizePath( String basePath, String folderPath )
    {
        try
        {
            // A "file:" URL is converted to a plain path first; other strings fail the parse and
            // pass on unchanged.
            URL url = new URL( folderPath );
            if( "file".equalsIgnoreCase( url.getProtocol() ) )
            {
                // we have an url with file like file://localhost/C:/Dir/MyFile.txt (on windows)
                folderPath = IOFunctions.getFile( url ).getPath();
            }
        }
        catch( Throwable e )
        {
            //just a relative or other non file URL (like a program name
        }
        // Without a base path the result is the converted path, relative or not.
        if( basePath != null )
        {
            try
            {
                // Create the link absolute path and normalize the file object.
                folderPath = Paths.get( basePath ).resolve( folderPath ).toString();
            }
            catch( InvalidPathException e )
            {
                try
                {
                    // Fall back to the base path alone.
                    folderPath = Paths.get( basePath ).toString();
                }
                catch( InvalidPathException e1 )
                {
                    //from the folderpath and the basepath both can not used to create a path of a null value
                    folderPath = Paths.get( "" ).toString();
                }
            }
        }
        return folderPath;
    }

    @Override
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "File path is used for protocol check. No file access possible." )
    public boolean isResponsible( String path )
    {
        try
        {
            String protocol = URI.create( path ).getScheme();
            // Any URI with a scheme decides by the scheme alone, except a single letter on Windows,
            // which is a drive letter; for a Windows path like "C:\x" URI parsing fails on the
            // backslash and the path check below handles it.
            if( protocol != null && !( OS.isWindows() && protocol.length() == 1 ) )
            {
                return "file".equalsIgnoreCase( protocol );
            }
        }
        catch( Throwable e )
        {
            //just a relative or other non file URL (like a program name)
        }
        try
        {
            // Default is saving as file if path is accepted by java file API
            Paths.get( path );
            // Any string the platform accepts as a path counts as a local file, whether or not it
            // exists.
            return true;
        }
        catch( InvalidPathException e )
        {
            return false;
        }
    }

}
