package com.inet.remote.gui.modules.importexport;

import com.inet.annotations.InternalApi;
import com.inet.http.ClientMessageException;
import com.inet.http.upload.AttachmentDescription;
import com.inet.http.utils.MimeTypes;
import com.inet.id.GUID;
import com.inet.lib.util.IOFunctions;
import com.inet.remote.gui.RemoteGuiServerPlugin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.Nullable;

/**
 * Handler for importing widgets and folders from uploaded files.
 *
 * @param <Folder> represents a folder for widget-categories (e.g. dashboard tab)
 * @param <Widget> represents a widget
 */
@InternalApi
public interface GenericImportHandler<Folder extends ExportableWidget, Widget extends ExportableWidget>
{

    /**
     * Name of the folder description file
     */
    public static final String FOLDER_NAME = "folder.name";

    /**
     * Iterates through all uploaded files and tries to import them.
     *
     * @param req the request with the data
     * @param descriptions descriptions of the upload
     * @param failedImports list of error messages of the failed imports
     * @param importedFolders list of already existing paths
     * @param importedWidgets counter of the imported widgets
     * @param validateFirst on true only create the data but do not import them
     * @param forceOverwrite if the widget should be updated and not added
     * @param rootFolder the folder to import into
     */
    public default void iterateParts( HttpServletRequest req, List<AttachmentDescription> descriptions, List<String> failedImports,
                                      List<String> importedFolders, AtomicInteger importedWidgets, boolean validateFirst,
                                      boolean forceOverwrite, Folder rootFolder )
    {

        // Parts are looked up by position, so description i must correspond to the part named
        // "attachment" + i.
        for( int i = 0; i < descriptions.size(); i++ )
        {
            AttachmentDescription attDesc = descriptions.get( i );
            try
            {
                Part part = req.getPart( "attachment" + i );
                handleUpload( attDesc, part, rootFolder, failedImports, importedFolders, importedWidgets, validateFirst,
                              forceOverwrite );
            }
            catch( Throwable t )
            {
                // Any failure, including Errors, is caught per attachment, so one bad file does
                // not stop the others from being imported.
                RemoteGuiServerPlugin.LOGGER.warn( t );
                failedImports.add( RemoteGuiServerPlugin.MSG.getMsg( "genericimport.import.error", attDesc.getName() ) );
            }
        }
    }

    /**
     * Imports widgets or folders from a file. The file can be a zip folder or a single widget.
     *
     * @param attDesc description of the file
     * @param part the actual file Part
     * @param folder the folder where the widgets should be imported
     * @param failedImports list of error messages of the failed imports
     * @param importedFolders list of already existing paths
     * @param importedWidgets counter of the imported widgets
     * @param validateFirst on true only create the data but do not import them
     * @param forceOverwrite if the widget should be updated and not added
     * @throws IOException
     */
    public default void handleUpload( AttachmentDescription attDesc, Part part, Folder folder, List<String> failedImports,
                                      List<String> importedFolders, AtomicInteger importedWidgets, boolean validateFirst,
                                      boolean forceOverwrite ) throws IOException
    {
        // A file counts as a zip if either the declared content type or the extension-derived MIME
        // type says so.
        if( "application/zip".equals( part.getContentType() ) || "application/zip".equals( MimeTypes.getMimeType( attDesc.getName() ) ) )
        {
            // zip uploaded, copy content to validate the zip
            File zipFile = File.createTempFile( "widgetimport", ".zip" );
            try
            {
                // The upload is copied to a temp file because ZipFile needs random access, which a
                // stream cannot give.
                try (FileOutputStream fos = new FileOutputStream( zipFile );
                     InputStream stream = part.getInputStream())
                {
                    IOFunctions.copyData( stream, fos );
                }
                try (ZipFile zip = new ZipFile( zipFile ))
                {
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while( entries.hasMoreElements() )
                    {
                        ZipEntry entry = entries.nextElement();
                        try
                        {
                            // Each entry path is walked from the root folder segment by segment,
                            // resolving or creating a folder for every directory segment.
                            String[] names = entry.getName().split( "/" );
                            GUID currentFolderId = folder.getId();
                            var currentFolder = folder;
                            // iterate over all path entries
                            for( int i = 0; i < names.length; i++ )
                            {
                                String entryName = names[i];
                                // get the folder for the current path
                                currentFolder = getFolderById(currentFolderId);
                                // In validation mode folders are not really created, so a null
                                // folder is accepted and passed on as null.
                                if (currentFolder == null && !validateFirst)
                                {
                                    // something is wrong with our expected order.
                                    throw new ClientMessageException("no current folder", new FileNotFoundException());
                                }
                                // if this is the last part of the path it must be the filename
                                if( i == names.length - 1 && !entry.isDirectory() )
                                {
                                    // ignore mac os sub files
                                    if( entryName.startsWith( "._" ) || entryName.equals( ".DS_Store" ) )
                                    {
                                        break;
                                    }
                                    // Folder description files are metadata, so they are never
                                    // imported as widgets.
                                    if( entryName.equals( FOLDER_NAME ) || listOfFilesForFolder().contains( entryName ) )
                                    {
                                        // ignore special file
                                        break;
                                    }
                                    importWidget( zip.getInputStream( entry ), currentFolder, importedFolders, validateFirst, forceOverwrite );
                                    // The counter counts only real imports, never validation
                                    // passes.
                                    if( !validateFirst )
                                    {
                                        importedWidgets.incrementAndGet();
                                    }
                                }
                                else
                                {
                                    // ignore mac os additions
                                    if( entryName.equals( "__MACOSX" ) || entryName.equals( ".Trashes" ) )
                                    {
                                        break;
                                    }
                                    String path = "";
                                    // The path is rebuilt up to and including the current segment,
                                    // with a trailing slash, e.g. names {"x","y","w"} at i=1 give
                                    // "x/y/".
                                    for( int j = 0; j <= i; j++ )
                                    {
                                        path += names[j];
                                        path += "/";
                                    }
                                    // use the folder name from the folder description file if present
                                    ZipEntry subEntry = zip.getEntry( path + FOLDER_NAME );
                                    if( subEntry != null )
                                    {
                                        // The folder.name content replaces the id-like path
                                        // segment, so the imported folder gets its readable name
                                        // back.
                                        entryName = IOFunctions.readString( zip.getInputStream( subEntry ), StandardCharsets.UTF_8 );
                                    }
                                    // importFolder is called for every entry that passes through
                                    // this segment, so it must return the existing folder for a
                                    // path it has already seen.
                                    currentFolderId = importFolder(validateFirst, zip, entryName, currentFolder, path);
                                }
                            }
                        }
                        catch( Exception e )
                        {
                            // A failure in one entry is recorded and the loop moves on to the
                            // remaining entries of the same zip.
                            RemoteGuiServerPlugin.LOGGER.debug( e );
                            failedImports.add( RemoteGuiServerPlugin.MSG.getMsg( "genericimport.import.error",
                                                                                 attDesc.getName() + " (" + entry.getName() + ")" )
                                               + ": " + e.getMessage() );
                        }
                    }
                }
            }
            finally
            {
                // The temp file is deleted even when reading or importing fails.
                zipFile.delete();
            }
        }
        else
        {
            // just one widget
            try (InputStream in = part.getInputStream())
            {
                // Any non-zip upload is treated as a single widget and imported directly into the
                // target folder.
                importWidget( in, folder, importedFolders, validateFirst, forceOverwrite );
                if( !validateFirst )
                {
                    importedWidgets.incrementAndGet();
                }
            }
        }
    }

    /**
     * Imports a folder from the zip file.
     *
     * @param validateFirst on true only create the data but do not import them
     * @param zip the zip file
     * @param name the name of the folder
     * @param currentFolder the current parent folder
     * @param path the path of the folder in the zip
     * @return the id of the imported folder
     * @throws IOException
     */
    GUID importFolder(boolean validateFirst, ZipFile zip, String name, Folder currentFolder, String path) throws IOException;

    /**
     * Imports a widget out of the InputStream. If validateFirst = true, only import to validate the content.
     *
     * @param in the inputstream
     * @param currentFolder the current folder that should contain the widget when imported
     * @param importedFolders list of already existing paths
     * @param validateFirst on true only create the data but do not import them
     * @param forceOverwrite if the widget should be updated and not added
     * @throws IOException
     */
    void importWidget( InputStream in, Folder currentFolder, List<String> importedFolders, boolean validateFirst, boolean forceOverwrite ) throws IOException;


    /**
     * Returns the folder with the given id.
     *
     * @param id the id of the folder
     * @return the folder or null if not found
     */
    @Nullable Folder getFolderById(GUID id);

    /**
     * return list of files in a folder the file names can be ignored to handle special files
     * @return the file names to ignore
     */
    List<String> listOfFilesForFolder();
}
