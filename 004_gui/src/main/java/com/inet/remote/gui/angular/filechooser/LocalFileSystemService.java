/*
 * Exposes the server's local disk to the file chooser under the extension name "file". Each entry
 * is an FSFile carrying the absolute path, a display name, the Base64 form of the UTF-8 path and
 * an icon id. The id is a hash of the rendered PNG icon and is stored with a sample path in a
 * shared static map, so getFileImage can later re-render the icon for a client that sends only the
 * id. Names and icons come from a JFileChooser on macOS and from FileSystemView elsewhere, both
 * held in static fields. getRoots, getFileSystemFiles, getFile, getParent and getFolder return
 * null unless the caller holds the configuration permission.
 */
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
import java.net.URL;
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

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * Implementation of FileSystemService that provides access to the local file
 * system.
 */
public class LocalFileSystemService implements FileSystemService
{

    /**
     * Maps an icon hash to the first absolute path rendered with that icon. The map is shared by
     * all instances and written under its own lock, and this class only adds entries, never
     * removes them.
     */
    private static final HashMap<String, String> pathsByIconId = new HashMap<String, String>();

    /**
     * Created lazily by getFileChooser. It supplies names and icons on macOS and is the component
     * passed to paintIcon on every platform. It stays null if construction fails.
     */
    private static JFileChooser fileChooser;

    private static FileSystemView fileSystemView;

    /**
     * Runs once at class load: it obtains the FileSystemView, asks it for the icon of a folder
     * freshly made in the working directory, and removes that folder in the finally block. Any
     * Throwable is only logged, so fileSystemView may stay null; the name and icon helpers check
     * for that.
     */
    static
    {
        try
        {
            fileSystemView = FileSystemView.getFileSystemView();
            File temp = null;
            try
            {
                temp = new File(".inetTempFolder");
                temp.mkdir();
                fileSystemView.getSystemIcon(temp);
            }
            finally
            {
                if (temp != null)
                {
                    temp.delete();
                }
            }
        }
        catch (Throwable e)
        {
            LogManager.getLogger("Remotegui")
                    .warn("Cannot access fileSystem-view: icons and labels in filechooser may be missing or wrong");
            LogManager.getLogger("Remotegui").warn(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExtensionName()
    {
        return "file";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<FSFile> getRoots()
    {
        // requires configuration permission
        if (!SystemPermissionChecker.checkAccess(Permission.valueOfExistingOrCreate("configuration")))
        {
            // Without the configuration permission the caller gets null, not an empty list.
            return null;
        }

        // results
        List<FSFile> roots = new ArrayList<FSFile>();

        // windows, unix, mac
        FileSystemView fsv = FileSystemView.getFileSystemView();
        List<File> drives = new ArrayList<File>();
        // The TreeSet drops duplicates when several sources report the same File and keeps the
        // candidates in File order.
        TreeSet<File> filesystemRoots = new TreeSet<File>();
        try
        {
            // %DESKTOP%
            File desktop = new File(System.getProperty("user.home") + File.separator + "Desktop");
            // The Desktop folder is offered only outside Windows, while the home folder is offered
            // everywhere. A SecurityException while reading the property or probing the files just
            // skips these entries.
            if (!OS.isWindows() && desktop.exists() && !filesystemRoots.contains(desktop))
            {
                filesystemRoots.add(desktop);
            }

            // %USERPROFILE%
            File userProfile = new File(System.getProperty("user.home"));
            if (userProfile.exists() && !filesystemRoots.contains(userProfile))
            {
                filesystemRoots.add(userProfile);
            }
        }
        catch (SecurityException e)
        {
        }

        // macOs: /Applications
        //        /Volumes/*
        if (OS.isMac())
        {
            try
            {
                String fileseperator = String.valueOf(File.separatorChar);
                // On macOS the candidates are /Applications plus every directory under /Volumes.
                // listFiles returns null if /Volumes cannot be listed, which the check below
                // handles. This branch adds no FileSystemView or File.listRoots roots.
                File[] volumes = new File(fileseperator + "Volumes" + fileseperator).listFiles(new FileFilter()
                {

                    @Override
                    public boolean accept(File pathname)
                    {
                        return pathname.isDirectory();
                    }
                });
                filesystemRoots.add(new File(fileseperator + "Applications" + fileseperator));
                if (volumes != null)
                {
                    for (File volume : volumes)
                    {
                        if (!filesystemRoots.contains(volume))
                        {
                            filesystemRoots.add(volume);
                        }
                    }
                }
            }
            catch (SecurityException e)
            {
            }
        }
        else
        {
            // unix: /media/*
            if (OS.isUnix())
            {
                try
                {
                    String fileseperator = String.valueOf(File.separatorChar);
                    // On other Unix systems, each directory under /media is added as a candidate.
                    File[] volumes = new File(fileseperator + "media" + fileseperator).listFiles(new FileFilter()
                    {

                        @Override
                        public boolean accept(File pathname)
                        {
                            return pathname.isDirectory();
                        }
                    });
                    if (volumes != null)
                    {
                        for (File volume : volumes)
                        {
                            if (!filesystemRoots.contains(volume))
                            {
                                filesystemRoots.add(volume);
                            }
                        }
                    }
                }
                catch (SecurityException e)
                {
                }
            }

            // file system-roots
            File[] fsRoots = null;
            try
            {
                // Both root sources are read inside catch-all blocks, so a failing source simply
                // contributes nothing.
                fsRoots = fsv.getRoots();
            }
            catch (Throwable t)
            {
            }

            // roots of java file-API / physical drives
            File[] physicalDrives = null;
            try
            {
                physicalDrives = File.listRoots();
            }
            catch (Throwable t)
            {
            }

            // windows: file system-roots may contain not-physical drives, they should
            // not appear on the base level
            if (fsRoots != null)
            {
                // On Windows, FileSystemView roots keep only non-drive entries and File.listRoots
                // keeps only drives, so each drive comes from one source. If isDrive throws, the
                // entry is kept anyway. Elsewhere both sources are added unfiltered.
                for (File f : fsRoots)
                {
                    if (OS.isWindows())
                    {
                        try
                        {
                            // filter out none-physical drive files
                            if (!fsv.isDrive(f) && !filesystemRoots.contains(f))
                            {
                                filesystemRoots.add(f);
                            }
                        }
                        catch (Throwable e)
                        {
                            if (!filesystemRoots.contains(f))
                            {
                                filesystemRoots.add(f);
                            }
                        }
                    }
                    else if (!filesystemRoots.contains(f))
                    {
                        filesystemRoots.add(f);
                    }
                }
            }

            // add physical roots
            if (physicalDrives != null)
            {
                // This applies the same rule in reverse: on Windows only entries that the view
                // reports as drives are kept here.
                for (File f : physicalDrives)
                {
                    if (OS.isWindows())
                    {
                        try
                        {
                            // windows might return some none drive files, filter out these files
                            if (fsv.isDrive(f) && !filesystemRoots.contains(f))
                            {
                                filesystemRoots.add(f);
                            }
                        }
                        catch (Throwable e)
                        {
                            if (!filesystemRoots.contains(f))
                            {
                                filesystemRoots.add(f);
                            }
                        }
                    }
                    else if (!filesystemRoots.contains(f))
                    {
                        filesystemRoots.add(f);
                    }
                }
            }
        }

        for (File f : filesystemRoots)
        {
            boolean showIt = true;
            try
            {
                // An entry is shown only if the view reports it as traversable and it exists and
                // is readable. If isTraversable throws, showIt stays true.
                showIt = fsv.isTraversable(f);
            }
            catch (Throwable e)
            {
            }
            if (showIt && f.exists() && f.canRead())
            {
                if (OS.isWindows())
                {
                    drives.add(f);
                }
                else
                {
                    try
                    {
                        // Outside Windows, floppy drives are skipped. If the floppy check throws,
                        // the entry is kept.
                        if (fsv.isFloppyDrive(f))
                        {
                            continue;
                        }
                        drives.add(f);
                    }
                    catch (Throwable t)
                    {
                        drives.add(f);
                    }
                }
            }
        }

        // The list is sorted by File order before conversion. A root that became unreadable since
        // the check above is dropped here.
        Collections.sort(drives);
        for (File drive : drives)
        {
            if (drive.canRead())
            {
                String path = drive.getAbsolutePath();
                String base64 = null;
                try
                {
                    // The same Base64 form of the UTF-8 path bytes is built in getFileSystemFiles
                    // and getFile; for example, "/tmp" becomes "L3RtcA==".
                    base64 = new String(Base64.getEncoder().encode(path.getBytes("UTF-8")), "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    // Ignore because all supported platforms must support this charset
                }

                // Each root entry registers its icon id, so getFileImage can serve the icon for it
                // later.
                roots.add(
                        new FSFile(getExtensionName(), path, displayName(drive), base64, registerIconId(drive), drive.isDirectory(),
                                drive.isHidden()));
            }
        }
        return roots;
    }

    /**
     * Returns the display name of the file, falling back to its name or its path.
     */
    private String displayName(File file)
    {
        // Tries the platform name first and then falls back step by step. For "/", the Java name
        // is empty, so if the view gives no name the result is the path "/" itself. Exceptions
        // from the Swing calls count as no name.
        String displayName = "";
        try
        {
            if (OS.isMac() && getFileChooser() != null)
            {
                displayName = getFileChooser().getName(file);
            }
            else if (fileSystemView != null)
            {
                displayName = fileSystemView.getSystemDisplayName(file);
            }
        }
        catch (Throwable t)
        {
        }
        if (displayName == null || displayName.length() == 0)
        {
            displayName = file.getName();
        }
        if (displayName.length() == 0)
        {
            displayName = file.toString();
        }
        return displayName;
    }

    /**
     * Lazily creates the shared file chooser, used for names and icons on a mac.
     * @return the file-chooser or null if it could not be created
     */
    private JFileChooser getFileChooser()
    {
        // A failed construction leaves the field null, so the next call tries again.
        if (fileChooser == null)
        {
            try
            {
                fileChooser = new JFileChooser();
            }
            catch (Throwable t)
            {
                // ignore any exception that might occur due to rights, UI-initialization etc
            }
        }
        return fileChooser;
    }

    private String registerIconId(File file)
    {
        // Identical icons produce the same hash, so many files share one id and the map keeps only
        // the first path seen for it.
        String md5 = computeImageHash(file);
        synchronized (pathsByIconId)
        {
            if (!pathsByIconId.containsKey(md5))
            {
                pathsByIconId.put(md5, file.getAbsolutePath());
            }
        }
        return md5;
    }

    private String computeImageHash(File file)
    {
        byte[] bytes = renderIconPng(file);
        if (bytes != null)
        {
            try
            {
                // The SHA digest of the PNG bytes is read as a positive BigInteger and printed as
                // lowercase hex, zero-padded to 42 characters. A failed render or digest gives
                // null.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.reset();
                byte[] buffer = md.digest(bytes);
                BigInteger bi = new BigInteger(1, buffer);
                return String.format("%1$042x", bi);
            }
            catch (Throwable e)
            {
                LogManager.getLogger("Remotegui").warn("Could not calculate image hash.");
                LogManager.getLogger("Remotegui").warn(e);
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getFileImage(String id)
    {
        // Only ids handed out by registerIconId resolve; an unknown id yields null. The icon is
        // rendered again from the stored path rather than cached as bytes.
        String path = pathsByIconId.get(id);
        return path == null ? null : renderIconPng(new File(path));
    }

    byte[] renderIconPng(File file)
    {
        if (file == null)
        {
            return null;
        }
        Icon icon = null;
        try
        {
            // Uses the same source as displayName: the chooser on macOS and the system view
            // elsewhere. Any exception leaves no icon.
            if (OS.isMac() && getFileChooser() != null)
            {
                icon = getFileChooser().getIcon(file);
            }
            else if (fileSystemView != null)
            {
                icon = fileSystemView.getSystemIcon(file);
            }
        }
        catch (Throwable t)
        {
        }
        if (icon != null)
        {
            // invalid size?
            if (icon.getIconWidth() < 0 || icon.getIconHeight() < 0)
            {
                // Negative dimensions cannot size a BufferedImage, so such an icon is discarded in
                // favour of the look-and-feel default.
                icon = null;
            }
        }
        if (icon == null)
        {
            try
            {
                // The fallback is the look-and-feel's generic folder or file icon. If that is
                // missing or also has a negative size, there is nothing to render and null is
                // returned.
                icon = UIManager.getIcon(file.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
            }
            catch (Throwable t)
            {
            }
            // invalid size?
            if (icon == null || icon.getIconWidth() < 0 || icon.getIconHeight() < 0)
            {
                // can't draw this icon
                return null;
            }
        }
        // draw icon
        BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        // The icon is painted at the origin of a transparent ARGB image of its own size, with the
        // chooser, possibly null, as the component.
        Graphics2D graphics = img.createGraphics();
        icon.paintIcon(getFileChooser(), graphics, 0, 0);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            // A write failure is only logged, and whatever bytes were written, possibly none, are
            // returned.
            ImageIO.write(img, "PNG", baos);
        }
        catch (IOException e)
        {
            LogManager.getLogger("Remotegui").error(e);
        }
        return baos.toByteArray();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<FSFile> getFileSystemFiles(String parentPath, final boolean onlyDir)
    {
        // requires configuration permission
        if (!SystemPermissionChecker.checkAccess(Permission.valueOfExistingOrCreate("configuration")))
        {
            // Without the configuration permission this returns null, which FolderContentMethod
            // reports as an inaccessible folder.
            return null;
        }

        // Slashes become the platform separator, so client paths like "C:/data" work on Windows. A
        // relative path is resolved against the working directory, and a file path falls back to
        // its folder; for example, "/tmp/a.txt" lists "/tmp".
        parentPath = parentPath.replace('/', File.separatorChar);
        List<FSFile> files = new ArrayList<FSFile>();
        File parent = new File(parentPath);
        if (!parent.isAbsolute())
        {
            parent = parent.getAbsoluteFile();
        }
        if (!parent.isDirectory())
        {
            parent = parent.getParentFile();
        }
        // A non-directory without a parent, such as a nonexistent drive root on Windows, yields an
        // empty list.
        if (parent == null)
        {
            return files;
        }
        // A missing or unreadable folder also yields an empty list, while null is kept for a
        // listing that fails after these checks.
        if (parent.exists() && parent.canRead())
        {
            File[] children = parent.listFiles(new FileFilter()
            {

                @Override
                public boolean accept(File pathname)
                {
                    // Hidden files are left out but hidden folders are kept. With onlyDir set, all
                    // files are dropped.
                    if (pathname.isHidden() && !pathname.isDirectory())
                    {
                        return false;
                    }

                    return !onlyDir || pathname.isDirectory();
                }

            });
            // null may be returned
            if (children == null)
            {
                // This null propagates to FolderContentMethod, which reports the folder as
                // inaccessible.
                return null;
            }
            // Sorting by File here and then with the stable Collections.sort below means entries
            // with equal labels keep their path order.
            Arrays.sort(children);
            for (File child : children)
            {
                String path = child.getAbsolutePath();
                String base64 = null;
                try
                {
                    base64 = new String(Base64.getEncoder().encode(path.getBytes("UTF-8")), "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    // Ignore because all supported platforms must support this charset
                }

                // Every child has its icon rendered and hashed while listing, so a folder costs
                // one icon render per entry.
                files.add(
                        new FSFile(getExtensionName(), path, displayName(child), base64, registerIconId(child), child.isDirectory(),
                                child.isHidden()));
            }

            //folders top, files after
            Collections.sort(files, new Comparator()
            {

                // Folders sort before files, and within each group labels compare
                // case-insensitively, so "b.txt" precedes "C.txt".
                private int compareEntries(FSFile a, FSFile b)
                {
                    if (a.isDir() == b.isDir())
                    {
                        return a.getLabel().compareToIgnoreCase(b.getLabel());
                    }
                    if (a.isDir() && !b.isDir())
                    {
                        return -1;
                    }
                    if (!a.isDir() && b.isDir())
                    {
                        return 1;
                    }
                    return 0;
                }

                @Override
                public int compare(Object o1, Object o2)
                {
                    return compareEntries((FSFile)o1, (FSFile)o2);
                }

            });
        }
        return files;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FSFile getFile(String path)
    {
        // requires configuration permission
        if (!SystemPermissionChecker.checkAccess(Permission.valueOfExistingOrCreate("configuration")))
        {
            return null;
        }

        // Only existing absolute paths are rewritten through getAbsolutePath. Otherwise the path
        // is kept as sent, after the separator swap, including any trailing separator.
        path = path.replace('/', File.separatorChar);
        File file = new File(path);
        if (file.exists() && file.isAbsolute())
        {
            path = file.getAbsolutePath();
        }
        String base64 = null;
        try
        {
            base64 = new String(Base64.getEncoder().encode(path.getBytes("UTF-8")), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Ignore because all supported platforms must support this charset
        }

        // The directory flag also holds for a path ending in a separator, so the entries built by
        // getParent and getFolder are marked as folders.
        return new FSFile(getExtensionName(), path, displayName(file), base64, registerIconId(file), isDirectoryPath(path, file),
                file.isHidden());
    }

    private boolean isDirectoryPath(String path, File file)
    {
        // A trailing separator marks a folder even when the File cannot confirm it, as with a
        // nonexistent "/x/".
        return file.isDirectory() || path.endsWith(File.separator);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FSFile getParent(String path)
    {
        // requires configuration permission
        if (!SystemPermissionChecker.checkAccess(Permission.valueOfExistingOrCreate("configuration")))
        {
            return null;
        }

        path = path.replace('/', File.separatorChar);
        File parent = new File(path);
        // Steps up once for a file path and then once more to the grandparent, so "/a/b/" and
        // "/a/b/c.txt" both give "/a/". A root yields null, which ends the ancestor loop in
        // FolderContentMethod.
        if (!isDirectoryPath(path, parent))
        {
            parent = parent.getParentFile();
        }
        if (parent == null)
        {
            return null;
        }
        File grandparent = parent.getParentFile();
        if (grandparent == null)
        {
            return null;
        }
        path = grandparent.getAbsolutePath();
        // The appended separator makes getFile mark the result as a folder.
        if (!path.endsWith(File.separator))
        {
            path += File.separator;
        }
        return getFile(path);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FSFile getFolder(String path)
    {
        // requires configuration permission
        if (!SystemPermissionChecker.checkAccess(Permission.valueOfExistingOrCreate("configuration")))
        {
            return null;
        }

        path = path.replace('/', File.separatorChar);
        // The path is made absolute first, so relative paths resolve against the working
        // directory. The trailing-separator test still uses the original string. A file path is
        // replaced by its folder; for example, "/a/b/c.txt" gives "/a/b/".
        File parent = new File(new File(path).getAbsolutePath());
        if (!isDirectoryPath(path, parent))
        {
            parent = parent.getParentFile();
        }
        if (parent == null)
        {
            return null;
        }
        path = parent.getAbsolutePath();
        if (!path.endsWith(File.separator))
        {
            path += File.separator;
        }
        return getFile(path);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String normalizePath(String basePath, String path)
    {
        // convert a file URL to a file system path
        try
        {
            // A string with the file protocol is converted to its File path. Anything that is not
            // a URL, or uses another scheme, passes through unchanged.
            URL url = new URL(path);
            if ("file".equalsIgnoreCase(url.getProtocol()))
            {
                File file = IOFunctions.getFile(url);
                path = file.getPath();
            }
        }
        catch (Throwable e)
        {
            // not a URL, treat it as a file system path
        }

        if (basePath != null)
        {
            try
            {
                // Path.resolve keeps an absolute path and joins a relative one, so base "/srv"
                // with "docs" gives "/srv/docs" while "/etc" stays "/etc". If the join is
                // rejected, the base alone is used; if the base itself is rejected, the working
                // directory is used. Without a base the path is returned as is.
                Path localPath = Paths.get(basePath);
                localPath = localPath.resolve(path);
                path = localPath.toString();
            }
            catch (InvalidPathException e)
            {
                try
                {
                    path = Paths.get(basePath).toString();
                }
                catch (InvalidPathException e2)
                {
                    // use the default working directory
                    path = Paths.get("").toString();
                }
            }
        }
        return path;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isResponsible(String path)
    {
        // Any string the default file system can parse as a path is accepted without looking at a
        // scheme. Only strings it rejects are then tried as URLs, where only the file protocol
        // counts.
        try
        {
            Paths.get(path);
            return true;
        }
        catch (InvalidPathException e)
        {
        }
        try
        {
            URL url = new URL(path);
            return "file".equalsIgnoreCase(url.getProtocol());
        }
        catch (Throwable e)
        {
        }
        return false;
    }

}
