/*
 * Adds double-click reporting to the Echo2 Extras drag source peer, following the same steps as
 * the button and table peers. A script service is registered once per class load. renderHtml
 * queues an init directive after the drag source's own markup, and renderDispose queues a dispose
 * directive before the inherited dispose. processAction maps the client's "dblclick" action to the
 * component action "dblActionCommand" and passes any other action to DragSourcePeer.
 */
package com.inet.remote.gui.echo2;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.update.ServerComponentUpdate;
import nextapp.echo2.extras.webcontainer.DragSourcePeer;
import nextapp.echo2.webcontainer.ActionProcessor;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webcontainer.RenderContext;
import nextapp.echo2.webrender.ServerMessage;
import nextapp.echo2.webrender.Service;
import nextapp.echo2.webrender.WebRenderServlet;
import nextapp.echo2.webrender.service.JavaScriptService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A special {@link DragSourcePeer} with support for a double click on an {@link Component}.
 *
 */
public class DoubleClickDragSourcePeer extends DragSourcePeer implements ActionProcessor {

    /**
     * The script id "Echo.DblClickDragSource" is what both render methods add as a library for the
     * client to load.
     */
    private static final Service dblClickDragSourceService = JavaScriptService.forResource( "Echo.DblClickDragSource",
            "/com/inet/remote/gui/js/DblClickDragSource.js" );

    static {
        // The static initializer puts the service into the registry shared by the web render
        // servlet once, not once per peer instance.
        WebRenderServlet.getServiceRegistry().add( dblClickDragSourceService );
    }

    @Override
    public void processAction( ContainerInstance ci, Component component, Element actionElement ) {
        if( "dblclick".equals( actionElement.getAttribute( "name" ) ) ) {
            // Only the command name marks a double click; the action value stays null.
            ci.getUpdateManager().getClientUpdateManager().setComponentAction( component, "dblActionCommand", null );
        } else {
            super.processAction( ci, component, actionElement );
        }
    }

    @Override
    public void renderDispose( RenderContext rc, ServerComponentUpdate update, Component component ) {
        rc.getServerMessage().addLibrary( dblClickDragSourceService.getId() );
        ServerMessage serverMessage = rc.getServerMessage();
        // The dispose directive carries no attributes, only one item per component with the
        // element id in "eid". It sits in the pre-remove group so it runs while the element still
        // exists.
        Element directiveElement = serverMessage.getItemizedDirective( ServerMessage.GROUP_ID_PREREMOVE, "DblClickDragSource.MessageProcessor", "dispose", new String[0], new String[0] );

        Element itemElement = serverMessage.getDocument().createElement( "item" );
        itemElement.setAttribute( "eid", ContainerInstance.getElementId( component ) );
        directiveElement.appendChild( itemElement );
        super.renderDispose( rc, update, component );
    }

    @Override
    public void renderHtml( RenderContext rc, ServerComponentUpdate update, Node parent, Component component ) {
        // The drag source markup must exist before the init directive is queued, because that
        // directive targets the element through "pid" and "eid".
        super.renderHtml( rc, update, parent, component );
        rc.getServerMessage().addLibrary( dblClickDragSourceService.getId() );

        ServerMessage serverMessage = rc.getServerMessage();
        Element directiveElement = serverMessage.getItemizedDirective( ServerMessage.GROUP_ID_POSTUPDATE, "DblClickDragSource.MessageProcessor", "init", new String[]{"pid"}, new String[]{ContainerInstance.getElementId( component )} );

        Element itemElement = serverMessage.getDocument().createElement( "item" );
        itemElement.setAttribute( "eid", ContainerInstance.getElementId( component ) );
        directiveElement.appendChild( itemElement );
    }
}
