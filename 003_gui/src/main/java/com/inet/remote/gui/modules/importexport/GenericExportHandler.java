package com.inet.remote.gui.modules.importexport;

import com.inet.annotations.InternalApi;
import com.inet.lib.io.FastBufferedOutputStream;
import com.inet.lib.json.Json;
import com.inet.lib.util.StringFunctions;
import com.inet.shared.servlet.ServletUtils;

import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;

/**
 * Handler for exporting widgets and folders as a zip.
 *
 * @param <Folder> represents a folder for widget-categories (e.g. dashboard tab)
 * @param <Widget> represents a widget
 */
@InternalApi
public interface GenericExportHandler<Folder extends ExportableWidget, Widget extends ExportableWidget>
{

    /**
     * Creates the download response for a folder including its subfolders.
     *
     * @param response the response to write to.
     * @param filename the name of the download if the folder has no name.
     * @param folder the folder to export.
     * @param includeSubFolder if true then the subfolders are exported recursively.
     * @throws IOException
     */
    public default void writeFullZip( HttpServletResponse response, String filename, @Nonnull Folder folder, boolean includeSubFolder )
                                                                                                                                      throws IOException
    {
        // The caller's filename is the fallback used only when the folder has no name.
        String zipName = filename;
        if( !StringFunctions.isEmpty( folder.getName() ) )
        {
            // The folder name is filtered so that only letters, digits, '-', '_' and spaces reach
            // the download header.
            zipName = filterString( folder.getName() );
        }
        ServletUtils.setContentDisposition( response, zipName + ".zip", false );
        // Closing the zip stream also closes the response stream, so nothing can be written to the
        // response afterwards.
        try (ZipOutputStream fos = new ZipOutputStream( new FastBufferedOutputStream( response.getOutputStream() ) ))
        {
            // The root folder is written at path "" with no directory entry or folder.name entry
            // of its own; only subfolders get those.
            writeFolderEntries( folder, "", fos, includeSubFolder );
        }
    }

    private void writeFolderEntries( Folder folder, String path, ZipOutputStream fos, boolean subfolder ) throws IOException
    {
        // One buffer wraps the zip stream for the whole folder and is flushed after each widget,
        // so no widget bytes spill into the next entry.
        FastBufferedOutputStream buffer = new FastBufferedOutputStream( fos );
        List<Widget> widgets = getWidgetsFromFolder( folder );

        for( ExportableWidget widget : widgets )
        {
            // A widget's entry is named by its id alone, so two widgets with the same id in one
            // folder would collide in the zip.
            ZipEntry zipEntry = new ZipEntry( path + widget.getId() );
            fos.putNextEntry( zipEntry );
            writeWidgetData( buffer, (Widget)widget );
            // This flush must come before closeEntry, or buffered bytes would be written after the
            // entry is closed.
            buffer.flush();
            fos.closeEntry();
        }
        if( subfolder )
        {
            List<Folder> folders = getSubFoldersFromFolder( folder );
            for( ExportableWidget f : folders )
            {
                // Subfolders are addressed by id with a trailing slash, e.g.
                // "<parentId>/<childId>/"; the readable name goes into folder.name instead.
                String subfolderPath = path + f.getId().toString() + "/";
                ZipEntry zipEntry = new ZipEntry( subfolderPath );
                // An empty entry ending in "/" marks the directory, so empty folders survive the
                // round trip.
                fos.putNextEntry( zipEntry );
                fos.closeEntry();
                writeFolderDataToZip( fos, (Folder)f, subfolderPath );
                // The recursion has no depth guard, so a folder that contains itself would recurse
                // until the stack overflows.
                writeFolderEntries( (Folder)f, subfolderPath, fos, subfolder );
            }
        }
    }

    /**
     * Serializes the widget as JSON into the stream. Can be overridden to use another format.
     *
     * @param buffer the stream to write into
     * @param widget the widget to write
     * @throws IOException
     */
    public default void writeWidgetData( OutputStream buffer, Widget widget ) throws IOException
    {
        // JSON is the default format; the import side must be able to read whatever this writes.
        new Json().toJson( widget, buffer );
    }

    public @Nonnull List<Widget> getWidgetsFromFolder( Folder folder );

    public @Nonnull List<Folder> getSubFoldersFromFolder( Folder folder );

    /**
     * Write additional data about the folder to the zip.
     *
     * @param fos output stream
     * @param f the current folder
     * @param path the path of the folder in the zip
     * @throws IOException
     */
    public default void writeFolderDataToZip( ZipOutputStream fos, Folder f, String path ) throws IOException
    {

        // FOLDER_NAME in GenericImportHandler must match this name so the import skips the file
        // and restores the folder name from it.
        ZipEntry zipEntry = new ZipEntry( path + "folder.name" );
        fos.putNextEntry( zipEntry );
        fos.write( f.getName().getBytes( StandardCharsets.UTF_8 ) );
        fos.closeEntry();

    }

    /**
     * Replaces all special characters with "_"
     *
     * @param input input string
     * @return the String with removed special characters
     */
    public static String filterString( String input )
    {
        // Inside the class, "9-_" is a range from '9' to '_', so characters such as ':', '@',
        // 'A'-'Z' and '[' to '^' are kept. For example, "a/b" becomes "a_b".
        return input.replaceAll( "[^a-zA-Z0-9-_ ]", "_" );
    }

}
