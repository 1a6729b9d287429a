/*
 * Stand-in for the Echo2 FileTransfer rendering peer of Download (the library is not served by
 * Maven Central). Here it keeps the rendered Download in the HTTP session under a new id and
 * opens the download service's URL in the browser; the service writes the provider's file as an
 * attachment, once.
 */
package nextapp.echo2.webcontainer.filetransfer;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import nextapp.echo2.app.Command;
import nextapp.echo2.app.filetransfer.Download;
import nextapp.echo2.app.filetransfer.DownloadProvider;
import nextapp.echo2.webcontainer.CommandSynchronizePeer;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webcontainer.RenderContext;
import nextapp.echo2.webcontainer.command.BrowserOpenWindowCommand;
import nextapp.echo2.webcontainer.syncpeer.BrowserCommandPeer;
import nextapp.echo2.webrender.Connection;
import nextapp.echo2.webrender.ContentType;
import nextapp.echo2.webrender.Service;
import nextapp.echo2.webrender.UserInstance;
import nextapp.echo2.webrender.WebRenderServlet;

/**
 * Peer of {@link Download}, bound in META-INF/nextapp/echo2/SynchronizePeerBindings.properties.
 */
public class DownloadPeer implements CommandSynchronizePeer {

    private static final String SESSION_KEY = DownloadPeer.class.getName();

    private static final Service SERVICE = new Service() {

        @Override
        public String getId() {
            return "EchoFileTransfer.Download";
        }

        @Override
        public int getVersion() {
            return DO_NOT_CACHE;
        }

        @Override
        public void service( Connection conn ) throws IOException {
            UserInstance userInstance = conn.getUserInstance();
            String id = conn.getRequest().getParameter( "did" );
            Download download = userInstance == null || id == null ? null : pending( userInstance.getSession() ).remove( id );
            if( download == null ) {
                conn.getResponse().sendError( HttpServletResponse.SC_NOT_FOUND );
                return;
            }
            DownloadProvider provider = download.getProvider();
            String type = provider.getContentType();
            conn.setContentType( new ContentType( type == null ? "application/octet-stream" : type, true ) );
            String name = provider.getFileName() == null ? "download" : provider.getFileName().replaceAll( "[\"\\r\\n]", "_" );
            conn.getResponse().setHeader( "Content-Disposition", "attachment; filename=\"" + name + "\"" );
            if( provider.getSize() > 0 ) {
                conn.getResponse().setContentLength( provider.getSize() );
            }
            provider.writeFile( conn.getOutputStream() );
        }
    };

    static {
        WebRenderServlet.getServiceRegistry().add( SERVICE );
    }

    @Override
    public void render( RenderContext rc, Command command ) {
        ContainerInstance ci = rc.getContainerInstance();
        String id = UUID.randomUUID().toString();
        pending( ci.getSession() ).put( id, (Download)command );
        String uri = ci.getServiceUri( SERVICE, new String[] { "did" }, new String[] { id } );
        new BrowserCommandPeer().render( rc, new BrowserOpenWindowCommand( uri, "_self", null ) );
    }

    /**
     * @return the downloads of the session that were rendered but not yet fetched
     */
    @SuppressWarnings( "unchecked" )
    private static Map<String, Download> pending( HttpSession session ) {
        synchronized( session ) {
            Map<String, Download> map = (Map<String, Download>)session.getAttribute( SESSION_KEY );
            if( map == null ) {
                map = new ConcurrentHashMap<String, Download>();
                session.setAttribute( SESSION_KEY, map );
            }
            return map;
        }
    }
}
