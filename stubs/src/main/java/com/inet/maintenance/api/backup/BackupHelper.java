/*
 * Stand-in for the host platform's zip helper of backup tasks: it zips the data below a
 * persistence folder and extracts such a zip into a persistence folder, with java.util.zip.
 */
package com.inet.maintenance.api.backup;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;

public class BackupHelper {

    /**
     * Writes the data below a persistence folder into a zip, with paths relative to the folder. A
     * missing folder gives an empty zip.
     * @param folder the persistence folder
     * @param zipFile the zip to write
     * @param progress receives the progress after each file
     * @throws IOException if reading or writing fails
     */
    public void createZipFromFolderContent( PersistenceEntry folder, Path zipFile, FileProgress progress ) throws IOException {
        List<PersistenceEntry> files = new ArrayList<>();
        collectFiles( folder, files );
        try( ZipOutputStream out = new ZipOutputStream( Files.newOutputStream( zipFile ) ) ) {
            int done = 0;
            for( PersistenceEntry file : files ) {
                out.putNextEntry( new ZipEntry( file.getPath().substring( folder.getPath().length() + 1 ) ) );
                try( InputStream in = file.getInputStream() ) {
                    in.transferTo( out );
                }
                out.closeEntry();
                done++;
                progress.progressUpdate( done * 100 / files.size(), done );
            }
        }
    }

    private static void collectFiles( PersistenceEntry entry, List<PersistenceEntry> files ) {
        for( PersistenceEntry child : entry.getChildren() ) {
            if( child.getBytes() != null ) {
                files.add( child );
            } else {
                collectFiles( child, files );
            }
        }
    }

    /**
     * Extracts a zip that createZipFromFolderContent wrote into a persistence folder.
     * @param zipFile the zip
     * @param folder the target persistence folder
     * @param clearFolder true to delete the folder's content first
     * @param progress receives the progress after each file
     * @throws IOException if reading or writing fails, or an entry points outside the folder
     */
    public void extractZipIntoFolder( Path zipFile, PersistenceEntry folder, boolean clearFolder, FileProgress progress ) throws IOException {
        if( clearFolder ) {
            folder.deleteTree();
        }
        try( ZipFile zip = new ZipFile( zipFile.toFile() ) ) {
            int done = 0;
            for( ZipEntry entry : Collections.list( zip.entries() ) ) {
                if( ("/" + entry.getName() + "/").contains( "/../" ) ) {
                    throw new IOException( "zip entry outside the folder: " + entry.getName() );
                }
                if( !entry.isDirectory() ) {
                    PersistenceEntry target = Persistence.getInstance().resolve( folder.getPath() + '/' + entry.getName() );
                    try( InputStream in = zip.getInputStream( entry ); OutputStream out = target.getOutputStream() ) {
                        in.transferTo( out );
                    }
                }
                done++;
                progress.progressUpdate( done * 100 / zip.size(), done );
            }
        }
    }
}
