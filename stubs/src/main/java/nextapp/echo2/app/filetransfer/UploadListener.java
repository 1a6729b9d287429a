/*
 * Stand-in for the Echo2 FileTransfer interface UploadListener (the library is not served by
 * Maven Central). Here it receives the files given to an UploadSelect.
 */
package nextapp.echo2.app.filetransfer;

import java.util.EventListener;

/**
 * Listener of an {@link UploadSelect}.
 */
public interface UploadListener extends EventListener {

    /**
     * A file with content arrived.
     */
    void fileUpload( UploadEvent event );

    /**
     * An upload without a file name or without content arrived.
     */
    void invalidFileUpload( UploadEvent event );
}
