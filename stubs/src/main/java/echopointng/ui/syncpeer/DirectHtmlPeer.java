/*
 * Stand-in for the EchoPointNG rendering peer of DirectHtml (the library is not served by Maven
 * Central). Here it renders an empty element and a directive with which the client script puts the
 * HTML into it.
 */
package echopointng.ui.syncpeer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.update.ServerComponentUpdate;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webcontainer.RenderContext;
import nextapp.echo2.webcontainer.syncpeer.LabelPeer;
import nextapp.echo2.webrender.ServerMessage;
import nextapp.echo2.webrender.Service;
import nextapp.echo2.webrender.WebRenderServlet;
import nextapp.echo2.webrender.service.JavaScriptService;

/**
 * Peer of {@link echopointng.DirectHtml}: its text is shown as HTML.
 */
public class DirectHtmlPeer extends LabelPeer {

    private static final Service SERVICE = JavaScriptService.forResource( "EchoPointNG.DirectHtml", "/echopointng/ui/resource/js/DirectHtml.js" );

    static {
        WebRenderServlet.getServiceRegistry().add( SERVICE );
    }

    @Override
    public void renderHtml( RenderContext rc, ServerComponentUpdate update, Node parentNode, Component component ) {
        String elementId = ContainerInstance.getElementId( component );
        Element div = parentNode.getOwnerDocument().createElement( "div" );
        div.setAttribute( "id", elementId );
        parentNode.appendChild( div );
        ServerMessage serverMessage = rc.getServerMessage();
        serverMessage.addLibrary( SERVICE.getId() );
        Element directive = serverMessage.getItemizedDirective( ServerMessage.GROUP_ID_POSTUPDATE, "DirectHtml.MessageProcessor", "init", new String[0], new String[0] );
        Element item = serverMessage.getDocument().createElement( "item" );
        item.setAttribute( "eid", elementId );
        item.setAttribute( "html", ((Label)component).getText() == null ? "" : ((Label)component).getText() );
        directive.appendChild( item );
    }
}
