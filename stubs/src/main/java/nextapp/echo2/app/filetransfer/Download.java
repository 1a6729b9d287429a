/*
 * Stand-in for the Echo2 FileTransfer class Download (the library is not served by Maven
 * Central). Here it is an Echo2 Command that hands its provider's file on: DownloadPeer serves it
 * to the browser when the command is rendered.
 */
package nextapp.echo2.app.filetransfer;

import nextapp.echo2.app.Command;

/**
 * Command that sends the file of a {@link DownloadProvider} to the browser.
 */
public class Download implements Command {

    private final DownloadProvider provider;

    /**
     * @param provider the source of the file
     * @param active not kept: every download starts when the command is rendered
     */
    public Download( DownloadProvider provider, boolean active ) {
        this.provider = provider;
    }

    public DownloadProvider getProvider() {
        return provider;
    }
}
