/*
 * Stand-in for the Echo2 FileTransfer rendering peer of UploadSelect (the library is not served by
 * Maven Central). Here it renders a file input and a send button; the button's script posts the
 * chosen file to the upload service, which hands name, type and bytes to UploadSelect.upload in
 * the application's context and the script then synchronizes the client.
 */
package nextapp.echo2.webcontainer.filetransfer;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.filetransfer.UploadSelect;
import nextapp.echo2.app.update.ServerComponentUpdate;
import nextapp.echo2.webcontainer.ComponentSynchronizePeer;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webcontainer.DomUpdateSupport;
import nextapp.echo2.webcontainer.RenderContext;
import nextapp.echo2.webrender.Connection;
import nextapp.echo2.webrender.Service;
import nextapp.echo2.webrender.WebRenderServlet;
import nextapp.echo2.webrender.servermessage.DomUpdate;
import nextapp.echo2.webrender.service.JavaScriptService;

/**
 * Peer of {@link UploadSelect}, bound in META-INF/nextapp/echo2/SynchronizePeerBindings.properties.
 */
public class UploadSelectPeer implements ComponentSynchronizePeer, DomUpdateSupport {

    private static final Service SCRIPT = JavaScriptService.forResource( "EchoFileTransfer.UploadSelect", "/nextapp/echo2/webcontainer/filetransfer/UploadSelect.js" );

    private static final Service RECEIVER = new Service() {

        @Override
        public String getId() {
            return "EchoFileTransfer.Upload";
        }

        @Override
        public int getVersion() {
            return DO_NOT_CACHE;
        }

        @Override
        public void service( Connection conn ) throws IOException {
            ContainerInstance ci = (ContainerInstance)conn.getUserInstance();
            // In this stub the whole request body is taken as the file's bytes, with its name and
            // type read from query parameters; the real FileTransfer peer instead posts a
            // multipart form from an embedded frame.
            byte[] data = conn.getRequest().getInputStream().readAllBytes();
            ApplicationInstance app = ci.getApplicationInstance();
            synchronized( app ) {
                Component component = ci.getComponentByElementId( conn.getRequest().getParameter( "cid" ) );
                if( component instanceof UploadSelect ) {
                    ApplicationInstance.setActive( app );
                    try {
                        ( (UploadSelect)component ).upload( conn.getRequest().getParameter( "name" ), conn.getRequest().getParameter( "type" ), data );
                    } finally {
                        ApplicationInstance.setActive( null );
                    }
                }
            }
            conn.getResponse().setStatus( 204 );
        }
    };

    static {
        WebRenderServlet.getServiceRegistry().add( SCRIPT );
        WebRenderServlet.getServiceRegistry().add( RECEIVER );
    }

    @Override
    public String getContainerId( Component child ) {
        throw new UnsupportedOperationException( "UploadSelect has no children" );
    }

    @Override
    public void renderAdd( RenderContext rc, ServerComponentUpdate update, String targetId, Component component ) {
        Element domAddElement = DomUpdate.renderElementAdd( rc.getServerMessage() );
        DocumentFragment fragment = domAddElement.getOwnerDocument().createDocumentFragment();
        renderHtml( rc, update, fragment, component );
        DomUpdate.renderElementAddContent( rc.getServerMessage(), domAddElement, targetId, fragment );
    }

    @Override
    public void renderHtml( RenderContext rc, ServerComponentUpdate update, Node parentNode, Component component ) {
        rc.getServerMessage().addLibrary( SCRIPT.getId() );
        String id = ContainerInstance.getElementId( component );
        String uri = rc.getContainerInstance().getServiceUri( RECEIVER, new String[] { "cid" }, new String[] { id } );
        Document doc = parentNode.getOwnerDocument();
        Element div = doc.createElement( "div" );
        div.setAttribute( "id", id );
        Element input = doc.createElement( "input" );
        input.setAttribute( "type", "file" );
        input.setAttribute( "id", id + "_file" );
        div.appendChild( input );
        Element send = doc.createElement( "button" );
        send.setAttribute( "id", id + "_send" );
        send.setAttribute( "onclick", "EchoUploadSelect.send('" + id + "','" + uri + "');" );
        send.appendChild( doc.createTextNode( String.valueOf( ( (UploadSelect)component ).getText() ) ) );
        div.appendChild( send );
        parentNode.appendChild( div );
    }

    @Override
    public void renderDispose( RenderContext rc, ServerComponentUpdate update, Component component ) {
    }

    @Override
    public boolean renderUpdate( RenderContext rc, ServerComponentUpdate update, String targetId ) {
        DomUpdate.renderElementRemove( rc.getServerMessage(), ContainerInstance.getElementId( update.getParent() ) );
        renderAdd( rc, update, targetId, update.getParent() );
        return true;
    }
}
