/*
 * Stand-in for the Echo2 FileTransfer class UploadSelect (the library is not served by Maven
 * Central). Here it is an Echo2 Button labelled with the send button text; a file fed to
 * upload(...) is passed to its single UploadListener as an UploadEvent.
 */
package nextapp.echo2.app.filetransfer;

import java.io.ByteArrayInputStream;
import java.util.TooManyListenersException;

import nextapp.echo2.app.Button;

/**
 * File upload field with one listener.
 */
public class UploadSelect extends Button {

    private UploadListener listener;

    /**
     * A field whose send button reads "Upload" until another text is set.
     */
    public UploadSelect() {
        setText( "Upload" );
    }

    /**
     * @throws TooManyListenersException if a listener is already registered
     */
    public void addUploadListener( UploadListener listener ) throws TooManyListenersException {
        if( this.listener != null ) {
            throw new TooManyListenersException();
        }
        this.listener = listener;
    }

    public void setEnabledSendButtonText( String text ) {
        setText( text );
    }

    public void setSendButtonDisplayed( boolean displayed ) {
        setProperty( "sendButtonDisplayed", Boolean.valueOf( displayed ) );
    }

    /**
     * Delivers an uploaded file: to invalidFileUpload if it has no name or no content, else to
     * fileUpload. Without a listener the file is dropped.
     */
    public void upload( String fileName, String contentType, byte[] data ) {
        if( listener == null ) {
            return;
        }
        UploadEvent event = new UploadEvent( this, fileName, contentType, data.length, new ByteArrayInputStream( data ) );
        if( fileName == null || fileName.isEmpty() || data.length == 0 ) {
            listener.invalidFileUpload( event );
        } else {
            listener.fileUpload( event );
        }
    }
}
