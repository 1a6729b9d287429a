/*
 * Stand-in for the Echo2 FileTransfer interface DownloadProvider (the library is not served by
 * Maven Central). Here it supplies the name, type, size and bytes of a file for a Download.
 */
package nextapp.echo2.app.filetransfer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Source of a file sent to the browser.
 */
public interface DownloadProvider {

    String getContentType();

    String getFileName();

    /**
     * @return the size in bytes, or a value below 1 if it is not known
     */
    int getSize();

    void writeFile( OutputStream out ) throws IOException;
}
