/*
 * Provides the "file" file system service, which browses the server's local disk for the web file
 * chooser. The listing, lookup and preview calls first check hosting access for the CONFIGURATION
 * permission and return null when it is missing. They then convert forward slashes to platform
 * separators and build FSFile entries with a URI, a display name, a Base64 path and an icon key.
 * An icon key is a SHA hash of the file's rendered PNG icon: getFileKey records each key with the
 * first path that produced it in a static map, and getFileImage later re-renders that path's icon
 * from the key. Display names and icons come from Swing's FileSystemView, or from a JFileChooser
 * on macOS, both created lazily and shared statically.
 */
package com.inet.remote.gui.angular.filechooser;

import com.inet.classloader.BaseLocator;
import com.inet.http.utils.MimeTypes;
import com.inet.lib.core.OS;
import com.inet.lib.io.FastBufferedOutputStream;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ForkJoinPool;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class LocalFileSystemService implements FileSystemService
{
    /**
     * Maps an icon hash key to the absolute path of the first file seen with that icon; it is
     * static, so all instances share it, writes synchronize on it, and entries are never removed.
     */
    private static final HashMap<String, String> pathsByHash = new HashMap<String, String>();

    /**
     * Created lazily by getFileChooser and still null if construction threw, so every caller
     * checks for null.
     */
    private static JFileChooser fileChooser;

    /**
     * Set before the view is created, so initFileSystemView attempts creation at most once; later
     * calls return whatever fileSystemView holds, which is null if getFileSystemView itself
     * failed.
     */
    private static boolean viewInitialized;

    private static FileSystemView fileSystemView;

    public LocalFileSystemService()
    {
        // Starts initializing the shared view on the common pool; because the flag is static,
        // later constructions find the work already done.
        ForkJoinPool.commonPool().execute(() -> initFileSystemView());
    }

    private static FileSystemView initFileSystemView()
    {
        if (!viewInitialized)
        {
            viewInitialized = true;
            try
            {
                fileSystemView = FileSystemView.getFileSystemView();
                Path path = null;
                try
                {
                    // Asks once for the icon of a new temporary directory so the view's icon
                    // lookup runs during initialization; the finally block deletes the directory
                    // whether or not that call succeeds.
                    path = Files.createTempDirectory(".inetTempFolder");
                    fileSystemView.getSystemIcon(path.toFile());
                }
                finally
                {
                    if (path != null)
                    {
                        Files.delete(path);
                    }
                }
            }
            catch (Throwable e)
            {
                // Any failure is only logged, and callers cope with a missing view by falling back
                // to plain file names and look-and-feel icons.
                LogManager.getLogger("Remotegui").warn("Cannot access fileSystem-view: icons and labels in filechooser may be missing or wrong");
                LogManager.getLogger("Remotegui").warn(e);
            }
        }
        return fileSystemView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public @Nonnull String getExtensionName()
    {
        return "file";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Access is secured by login and permission. Pathes are controlled by code.")
    public @Nullable List<FSFile> getRoots()
    {
        // Without the permission the result is null rather than an empty list.
        if (!SystemPermissionChecker.checkHostingAccess(getRequiredPermission()))
        {
            return null;
        }

        List<FSFile> roots = new ArrayList<FSFile>();
        FileSystemView fsv = FileSystemView.getFileSystemView();
        List<File> entries = new ArrayList<File>();
        // A TreeSet keeps the candidates unique and ordered by File's natural path ordering.
        TreeSet<File> possibleRoots = new TreeSet<File>();

        //home desktop etc
        try
        {
            // The Desktop folder under the home directory is a candidate only off Windows, while
            // the home directory is one on every platform; a SecurityException skips the rest of
            // this block.
            File desktop = new File(System.getProperty("user.home") + File.separator + "Desktop");
            if (!OS.isWindows() && //theses entries are not on windows necessary.
                    desktop.exists() && !possibleRoots.contains(desktop))
            {
                possibleRoots.add(desktop);
            }
            File home = new File(System.getProperty("user.home"));
            if (home.exists() && !possibleRoots.contains(home))
            {
                possibleRoots.add(home);
            }
        }
        catch (SecurityException se)
        {
        }

        //mac
        if (OS.isMac())
        {
            try
            {
                String separator = String.valueOf(File.separatorChar);
                // On macOS each directory under /Volumes is offered as a mounted volume, plus
                // /Applications; listFiles returns null when /Volumes cannot be listed, which the
                // null check covers.
                File[] subFolders = new File(separator + "Volumes" + separator).listFiles(new FileFilter()
                {
                    @Override
                    public boolean accept(File pathname)
                    {
                        return pathname.isDirectory();
                    }
                });

                //also add the main "directory", the applications directory, too
                possibleRoots.add(new File(separator + "Applications" + separator));
                if (subFolders != null)
                {
                    for (File file : subFolders)
                    {
                        if (!possibleRoots.contains(file))
                        {
                            possibleRoots.add(file);
                        }
                    }
                }
            }
            catch (SecurityException se)
            {
            }
        }
        else
        {
            if (OS.isUnix()) //linux
            {
                try
                {
                    String separator = String.valueOf(File.separatorChar);
                    // On other Unix systems each directory under /media is offered.
                    File[] subFolders = new File(separator + "media" + separator).listFiles(new FileFilter()
                    {
                        @Override
                        public boolean accept(File pathname)
                        {
                            return pathname.isDirectory();
                        }
                    });

                    if (subFolders != null)
                    {
                        for (File file : subFolders)
                        {
                            if (!possibleRoots.contains(file))
                            {
                                possibleRoots.add(file);
                            }
                        }
                    }
                }
                catch (SecurityException se)
                {
                }
            }

            File[] s1 = null;
            try
            {
                // Each root source is read in its own try, so a failure in one still leaves the
                // other.
                s1 = fsv.getRoots();
            }
            catch (Throwable e)
            {
            }

            File[] s2 = null;
            try
            {
                s2 = File.listRoots();
            }
            catch (Throwable e)
            {
            }

            if (s1 != null)
            {
                for (File file : s1)
                {
                    // On Windows the view's roots contribute only entries that are not drives, and
                    // File.listRoots below contributes only drives; if isDrive throws, the entry
                    // is kept anyway.
                    if (OS.isWindows())
                    {
                        try
                        {
                            if (!fsv.isDrive(file) && !possibleRoots.contains(file))
                            {
                                possibleRoots.add(file);
                            }
                        }
                        catch (Throwable e1)
                        {
                            if (!possibleRoots.contains(file))
                            {
                                possibleRoots.add(file);
                            }
                        }
                    }
                    else if (!possibleRoots.contains(file))
                    {
                        possibleRoots.add(file);
                    }
                }
            }

            if (s2 != null)
            {
                for (File file : s2)
                {
                    // Mirrors the check above: here only drives are taken on Windows, so each
                    // drive comes from one source.
                    if (OS.isWindows())
                    {
                        try
                        {
                            if (fsv.isDrive(file) && !possibleRoots.contains(file))
                            {
                                possibleRoots.add(file);
                            }
                        }
                        catch (Throwable e)
                        {
                            if (!possibleRoots.contains(file))
                            {
                                possibleRoots.add(file);
                            }
                        }
                    }
                    else if (!possibleRoots.contains(file))
                    {
                        possibleRoots.add(file);
                    }
                }
            }
        }

        //try to filter out floppy drives
        for (Iterator<File> iter = possibleRoots.iterator(); iter.hasNext();)
        {
            File dir = iter.next();
            // isTravers defaults to true, so an exception from the view keeps the candidate; it
            // survives only if it also exists and is readable.
            boolean isTravers = true;
            try
            {
                isTravers = fsv.isTraversable(dir);
            }
            catch (Throwable t)
            {

            }
            if (isTravers && dir.exists() && dir.canRead())
            {
                // The floppy check is skipped on Windows; elsewhere floppy drives are dropped, and
                // an exception from the check counts as not a floppy.
                if (OS.isWindows())
                {
                    entries.add(dir);
                }
                else
                {
                    try
                    {
                        if (!fsv.isFloppyDrive(dir))
                        {
                            entries.add(dir);
                        }
                    }
                    catch (Throwable t)
                    {
                        entries.add(dir);
                    }
                }
            }
        }
        // The final list is sorted by File ordering; each entry's encoded path is the Base64 of
        // its UTF-8 absolute path, so "/home" becomes "L2hvbWU=".
        Collections.sort(entries);
        for (File file : entries)
        {
            if (file.canRead())
            {
                String path = file.getAbsolutePath();
                String enc_path = null;
                try
                {
                    enc_path = new String(Base64.getEncoder().encode(path.getBytes("UTF-8")), "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    // Will never happen!
                }
                // getFileKey renders the icon and registers its hash, so the icon of each listed
                // root can later be served through getFileImage.
                roots.add(new FSFile(getExtensionName(), file.toURI().toString(), path, getDisplayName(file), enc_path, getFileKey(file), file.isDirectory(), file.isHidden()));
            }
        }
        return roots;
    }



    /**
     * Return the name of this file for display
     *
     * @param f a file
     * @return the name of the file
     */
    private String getDisplayName(File f)
    {
        // Names fall back in order: the chooser or system display name, then the file name, then
        // the full path, so a root such as "/", whose getName is empty, shows as "/".
        String displayName = "";
        try
        {
            if (OS.isMac() && getFileChooser() != null)
            {
                // on macOS the name is taken from the JFileChooser
                displayName = getFileChooser().getName(f);
            }
            else
            {
                FileSystemView view = initFileSystemView();
                if (view != null)
                {
                    displayName = view.getSystemDisplayName(f);
                }
            }
        }
        catch (Throwable e)
        {
            // ignore
        }
        if (displayName == null || displayName.length() == 0)
        {
            displayName = f.getName();
        }
        if (displayName.length() == 0)
        {
            displayName = f.toString();
        }
        return displayName;
    }

    private JFileChooser getFileChooser()
    {
        // While the field is null each call tries again, because a failed construction leaves it
        // null.
        if (fileChooser == null)
        {
            try
            {
                fileChooser = new JFileChooser();
            }
            catch (Throwable e)
            {
                // ignore exception from JFileChooser
            }
        }
        return fileChooser;
    }

    private String getFileKey(File file)
    {

        // The key hashes the file's icon, not its path, so all files with the same icon share one
        // key and only the first path stored for it is kept; rendering that path's icon yields the
        // same image. When no icon bytes can be produced the key is null.
        String key = computeFileHash(file);
        synchronized (pathsByHash)
        {
            if (!pathsByHash.containsKey(key))
            {
                pathsByHash.put(key, file.getAbsolutePath());
            }
        }
        return key;
    }

    @SuppressFBWarnings(value = "WEAK_MESSAGE_DIGEST_SHA1", justification = "just for checksum, legacy code")
    private String computeFileHash(File file)
    {
        byte[] srcBytes = getFileIconBytes(file);
        if (srcBytes != null)
        {
            // We do not use any key. We only wanna calculate a hash.
            // Therefore the algorithm is not relevant here
            try
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.reset();
                byte[] hashBytes = md.digest(srcBytes);

                // Reading the digest as an unsigned BigInteger keeps it non-negative, and %042x
                // prints it as lowercase hex zero-padded to a fixed 42 characters.
                return String.format("%1$042x", new BigInteger(1, hashBytes));
            }
            catch (Throwable e)
            {
                LogManager.getLogger("Remotegui").warn("Could not calculate image hash.");
                LogManager.getLogger("Remotegui").warn(e);
            }
        }
        return null;
    }

    @Override
    public byte[] getFileImage(@Nonnull String iconName)
    {
        // Only keys registered by an earlier listing resolve; an unknown key gives null, which the
        // icon endpoint turns into a 404.
        String path = pathsByHash.get(iconName);
        return path == null ? null : getFileIconBytes(new File(path));
    }

    byte[] getFileIconBytes(File file)
    {
        if (file == null)
        {
            return null;
        }
        Icon icon = null;

        try
        {
            // The icon source is chosen the same way as in getDisplayName: the chooser on macOS,
            // otherwise the shared view.
            if (OS.isMac() && getFileChooser() != null)
            {
                // on macOS the icon is taken from the JFileChooser
                icon = getFileChooser().getIcon(file);
            }
            else
            {
                FileSystemView view = initFileSystemView();
                if (view != null)
                {
                    icon = view.getSystemIcon(file);
                }
            }
        }
        catch (Throwable t)
        {
            // ignore exception from FileSystemView or JFileChooser
        }
        // Icons reporting a negative size are treated as missing, because a BufferedImage cannot
        // be created with such dimensions.
        if (icon != null && (icon.getIconWidth() < 0 || icon.getIconHeight() < 0))
        {
            icon = null;
        }
        if (icon == null)
        {
            try
            {
                // The fallback is the look-and-feel's generic directory or file icon; if that is
                // also unusable, no bytes are produced.
                icon = UIManager.getIcon(file.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
            }
            catch (Throwable t)
            {
                // ignore exception from UIManager
            }
            if (icon == null || icon.getIconWidth() < 0 || icon.getIconHeight() < 0)
            {
                return null;
            }
        }

        // The icon is painted at its own size into an ARGB image, so transparent areas stay
        // transparent in the PNG.
        BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = img.createGraphics();
        icon.paintIcon(getFileChooser(), g2d, 0, 0);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            // A write failure is only logged, and whatever bytes were written, possibly none, are
            // returned.
            ImageIO.write(img, "PNG", baos);
        }
        catch (IOException ex)
        {
            LogManager.getLogger("Remotegui").error(ex);
        }
        byte[] output = baos.toByteArray();
        return output;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Access is secured by login and permission. Path traversal is allowed for administrators.")
    public List<FSFile> getFileSystemFiles(@Nonnull String path, boolean onlyFolder)
    {
        if (!SystemPermissionChecker.checkHostingAccess(getRequiredPermission()))
        {
            return null;
        }

        // Forward slashes from the client become platform separators, and a relative path is
        // resolved against the working directory.
        path = path.replace('/', File.separatorChar);
        List<FSFile> files = new ArrayList<FSFile>();
        File f = new File(path);
        if (!f.isAbsolute())
        {
            f = f.getAbsoluteFile();
        }
        // A path that is not a directory, such as a file name, lists its containing directory
        // instead; with no parent the result is an empty list, not null.
        if (!f.isDirectory())
        {
            f = f.getParentFile();
        }
        if (f == null)
        {
            return files;
        }

        // A missing or unreadable directory also yields an empty list.
        if (f.exists() && f.canRead())
        {
            File[] subfiles = f.listFiles(new FileFilter()
            {
                @Override
                public boolean accept(File f)
                {
                    // Hidden files are excluded but hidden directories are kept; with onlyFolder
                    // set, only directories pass.
                    if (f.isHidden() && !f.isDirectory())
                    {
                        return false;
                    }
                    return onlyFolder ? f.isDirectory() : true;
                }
            });
            // listFiles returns null on an I/O error, and the null is passed on so the caller can
            // report the folder as inaccessible.
            if (subfiles == null)
            {
                //access deny?
                return null;
            }
            Arrays.sort(subfiles);

            for (File file : subfiles)
            {
                String filePath = file.getAbsolutePath();
                String enc_path = null;
                try
                {
                    enc_path = new String(Base64.getEncoder().encode(filePath.getBytes("UTF-8")), "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    // Will never happen!
                }
                files.add(new FSFile(getExtensionName(), file.toURI().toString(), filePath, getDisplayName(file), enc_path, getFileKey(file), file.isDirectory(), file.isHidden()));
            }

            // Directories come before files, and each group is ordered by label ignoring case;
            // Collections.sort is stable, so labels equal ignoring case keep the path order from
            // Arrays.sort.
            Collections.sort(files, new Comparator()
            {
                public int compareFiles(FSFile o1, FSFile o2)
                {
                    boolean d1 = o1.isDir();
                    boolean d2 = o2.isDir();
                    if (d1 == d2)
                    {
                        String s1 = o1.getLabel();
                        String s2 = o2.getLabel();
                        return s1.compareToIgnoreCase(s2);
                    }

                    if (d1 && !d2)
                    {
                        return -1;
                    }

                    if (!d1 && d2)
                    {
                        return 1;
                    }

                    return 0;
                }

                public int compare(Object obj1, Object obj2)
                {
                    return compareFiles((FSFile)obj1, (FSFile)obj2);
                }
            });
        }

        return files;
    }

    @Override
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Access is secured by login and permission. Path traversal is allowed for administrators.")
    public FSFile getFile(@Nonnull String path)
    {
        if (!SystemPermissionChecker.checkHostingAccess(getRequiredPermission()))
        {
            return null;
        }

        path = path.replace('/', File.separatorChar);
        File f = new File(path);
        // Only the path string is made absolute here; the URI, display name and icon key are all
        // derived from f.
        if (!f.isAbsolute())
        {
            path = f.getAbsolutePath();
        }
        String enc_path = null;
        try
        {
            enc_path = new String(Base64.getEncoder().encode(path.getBytes("UTF-8")), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Will never happen!
        }
        // Because a trailing separator also counts as a directory, the names built by getParent
        // and getFolder always come back marked as directories.
        return new FSFile(getExtensionName(), f.toURI().toString(), path, getDisplayName(f), enc_path, getFileKey(f), isDirectoryPath(path, f), f.isHidden());
    }

    private boolean isDirectoryPath(String path, File file)
    {
        // a path ending with a separator is treated as a directory
        return file.isDirectory() || path.endsWith(File.separator);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Access is secured by login and permission. Path traversal is allowed for administrators.")
    public FSFile getParent(@Nonnull String path)
    {
        if (!SystemPermissionChecker.checkHostingAccess(getRequiredPermission()))
        {
            return null;
        }

        path = path.replace('/', File.separatorChar);
        File f = new File(path);
        // A file path starts from its containing directory, so both "/a/b/c.txt" for an existing
        // file and "/a/b/" yield the parent "/a/".
        if (!isDirectoryPath(path, f))
        {
            f = f.getParentFile();
        }
        if (f == null)
        {
            return null;
        }
        File parent = f.getParentFile();
        // At a root there is no parent and null is returned, which ends the ancestor walk in
        // getFolderContent.
        if (parent == null)
        {
            return null;
        }

        // The trailing separator makes getFile mark the result as a directory even when it cannot
        // be checked on disk.
        String name = parent.getAbsolutePath();
        if (!name.endsWith(File.separator))
        {
            name += File.separator;
        }
        return getFile(name);
    }

    @Override
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Access is secured by login and permission. Path traversal is allowed for administrators.")
    public FSFile getFolder(@Nonnull String path)
    {
        if (!SystemPermissionChecker.checkHostingAccess(getRequiredPermission()))
        {
            return null;
        }

        path = path.replace('/', File.separatorChar);
        // Unlike getParent, the path is made absolute first, so a relative file name such as
        // "notes.txt" still gets the working directory as its folder, and an existing directory
        // "/a/b" is returned as "/a/b/".
        File f = new File(new File(path).getAbsolutePath());
        if (!isDirectoryPath(path, f))
        {
            f = f.getParentFile();
        }
        if (f == null)
        {
            return null;
        }
        String name = f.getAbsolutePath();
        if (!name.endsWith(File.separator))
        {
            name += File.separator;
        }
        return getFile(name);
    }

    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Pathes and access are checked by caller")
    @Nonnull
    @Override
    public String normalizePath(@Nullable String rootBasePath, @Nonnull String basePath)
    {
        try
        {
            // A file: URL is converted to a plain path first; other schemes and strings that are
            // not URLs are left unchanged.
            URL url = new URL(basePath);
            if ("file".equalsIgnoreCase(url.getProtocol()))
            {
                basePath = IOFunctions.getFile(url).getPath();
            }
        }
        catch (Throwable e)
        {
            //do noting
        }
        if (rootBasePath != null)
        {
            try
            {
                // Resolving appends a relative path to the root but lets an absolute path replace
                // it: root "/data" with "reports" gives "/data/reports", with "/tmp" gives "/tmp".
                // An invalid combination falls back to the root alone and then to the empty path.
                basePath = Paths.get(rootBasePath).resolve(basePath).toString();
            }
            catch (InvalidPathException e)
            {
                try
                {
                    basePath = Paths.get(rootBasePath).toString();
                }
                catch (InvalidPathException e1)
                {
                    basePath = Paths.get("").toString();
                }
            }
        }
        return basePath;
    }

    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "File path is used for protocol check. No file access possible.")
    @Override
    public boolean isResponsible(@Nonnull String path)
    {
        try
        {
            // A path with a URI scheme is handled here only for the file scheme, except a single
            // letter on Windows, which is a drive letter. Without a scheme, it is accepted whenever
            // the platform can parse it as a path.
            String prot = URI.create(path).getScheme();
            if (prot != null && !(OS.isWindows() && prot.length() == 1))
            {
                return "file".equalsIgnoreCase(prot);
            }
        }
        catch (Throwable e)
        {
            //ignore, check it as a plain path
        }
        try
        {
            Paths.get(path);
            return true;
        }
        catch (@SuppressWarnings("unused") InvalidPathException e)
        {
            return false;
        }
    }

    @Override
    public @Nonnull Permission getRequiredPermission()
    {
        return Permission.CONFIGURATION;
    }

    @Override
    public @Nonnull OutputStream getOutputStream(URL saveTarget) throws IOException, AccessDeniedException
    {
        // Missing permission throws instead of returning null, since the result must not be null.
        if (!SystemPermissionChecker.checkHostingAccess(getRequiredPermission()))
        {
            throw new AccessDeniedException(getRequiredPermission());
        }

        File targetFile = IOFunctions.getFile(saveTarget);
        // The check runs on the resolved file, so a URL that points into a restricted location is
        // refused before anything is opened.
        if (BaseLocator.isRestrictedPath(targetFile.toPath()))
        {
            // restricted paths must not be written
            throw new AccessDeniedException(saveTarget);
        }

        // The caller owns the returned stream and must close it; opening it truncates an existing
        // file.
        return new FastBufferedOutputStream(new FileOutputStream(targetFile));
    }

    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Pathes and access are checked by caller")
    @Override
    public @Nullable FSPreview getPreviewData(@Nonnull String path)
    {
        if (!SystemPermissionChecker.checkHostingAccess(getRequiredPermission()))
        {
            return null;
        }

        path = path.replace('/', File.separatorChar);
        File f = new File(path);
        String preview = null;
        String type = MimeTypes.getMimeType(f.getName());
        // Only image MIME types smaller than 10 MiB (10,485,760 bytes) are inlined as a data URL;
        // for other, empty or unreadable files the preview is null, but the metadata is still
        // returned.
        if (type != null && type.startsWith("image/"))
        {
            if (f.length() < 1024 * 1024 * 10)
            {
                try
                {
                    byte[] content = IOFunctions.readBytes(f);
                    if (content != null && content.length > 0)
                    {
                        preview = IOFunctions.getDataUrlString(type, content);
                    }
                }
                catch (IOException e)
                {
                    // no preview
                }
            }
        }
        // The size is reported only for regular files, so directories show 0.
        return new FSPreview(getDisplayName(f), f.getParent(), f.lastModified(), f.isFile() ? f.length() : 0, preview);
    }
}
