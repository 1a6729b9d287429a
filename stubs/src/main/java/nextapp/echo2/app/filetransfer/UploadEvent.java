/*
 * Stand-in for the Echo2 FileTransfer class UploadEvent (the library is not served by Maven
 * Central). Here it carries the name, type, size and content of an uploaded file.
 */
package nextapp.echo2.app.filetransfer;

import java.io.InputStream;
import java.util.EventObject;

/**
 * An uploaded file.
 */
public class UploadEvent extends EventObject {

    private final String fileName;

    private final String contentType;

    private final int size;

    private final transient InputStream inputStream;

    public UploadEvent( Object source, String fileName, String contentType, int size, InputStream inputStream ) {
        super( source );
        this.fileName = fileName;
        this.contentType = contentType;
        this.size = size;
        this.inputStream = inputStream;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public int getSize() {
        return size;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
