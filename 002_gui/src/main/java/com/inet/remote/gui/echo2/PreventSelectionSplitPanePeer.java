/*
 * Extends split pane rendering with a client script that stops text selection inside the pane.
 * When the pane is added, it sends an "init" directive after the update. When it is disposed, it
 * sends a "dispose" directive before removal. Each directive names the pane's element id, and both
 * methods add the script library to the message before handing off to the parent renderer.
 */
package com.inet.remote.gui.echo2;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.update.ServerComponentUpdate;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webcontainer.RenderContext;
import nextapp.echo2.webcontainer.syncpeer.SplitPanePeer;
import nextapp.echo2.webrender.ServerMessage;
import nextapp.echo2.webrender.Service;
import nextapp.echo2.webrender.WebRenderServlet;
import nextapp.echo2.webrender.service.JavaScriptService;

import org.w3c.dom.Element;

/**
 * Synchronization peer for a split pane that prevents text selection.
 *
 */
public class PreventSelectionSplitPanePeer
    extends SplitPanePeer

{
    private static final Service splitPaneService = JavaScriptService.forResource( "Echo.PreventSelectionSplitPane", "/com/inet/remote/gui/js/PreventSelectionSplitPane.js" );

    static
    {
        // Registration happens once, when the class loads, so the script id added in both methods
        // can be served to the client.
        WebRenderServlet.getServiceRegistry().add( splitPaneService );
    }

    @Override
    public void renderDispose( RenderContext rc, ServerComponentUpdate update, Component component )
    {
        ServerMessage serverMessage = rc.getServerMessage();
        serverMessage.addLibrary( splitPaneService.getId() );
        super.renderDispose( rc, update, component );
        // Dispose carries no parameters; the item's element id alone tells the client which pane
        // to release. The pre-remove group sends it while the element still exists.
        Element itemizedDirective = serverMessage.getItemizedDirective( ServerMessage.GROUP_ID_PREREMOVE,
                                                                        "EchoPreventSelectionSplitPane.MessageProcessor", "dispose", //$NON-NLS-1$ //$NON-NLS-2$
                                                                        new String[]{}, new String[]{} ); //$NON-NLS-1$
        Element item = serverMessage.getDocument().createElement( "item" ); //$NON-NLS-1$
        item.setAttribute( "eid", ContainerInstance.getElementId( component ) ); //$NON-NLS-1$
        itemizedDirective.appendChild( item );
    }

    @Override
    public void renderAdd( RenderContext rc, ServerComponentUpdate update, String targetId, Component component )
    {
        ServerMessage serverMessage = rc.getServerMessage();
        serverMessage.addLibrary( splitPaneService.getId() );
        super.renderAdd( rc, update, targetId, component );
        String pid = ContainerInstance.getElementId( component );
        // The post-update group makes the client run init after the parent's markup is in place;
        // "pid" and the item's "eid" hold the same element id.
        Element itemized = serverMessage.getItemizedDirective( ServerMessage.GROUP_ID_POSTUPDATE, "EchoPreventSelectionSplitPane.MessageProcessor",
                                                               "init", //$NON-NLS-1$ //$NON-NLS-2$
                                                               new String[]{"pid"}, new String[]{ContainerInstance.getElementId( component )} ); //$NON-NLS-1$
        Element e = serverMessage.getDocument().createElement( "item" ); //$NON-NLS-1$
        e.setAttribute( "eid", pid ); //$NON-NLS-1$
        itemized.appendChild( e );
    }

}
