/*
 * Gives Echo2 tables a double-click event on top of the stock table peer. A registered script is
 * loaded on the client whenever a table is rendered or disposed. Each rendered table gets an init
 * directive after its HTML, and each removed table gets a dispose directive before the inherited
 * teardown. A "dblclick" action arriving from the client becomes the component action
 * "dblActionCommand"; all other table actions, such as selection, follow TablePeer.
 */
package com.inet.remote.gui.echo2;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.update.ServerComponentUpdate;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webcontainer.RenderContext;
import nextapp.echo2.webcontainer.syncpeer.TablePeer;
import nextapp.echo2.webrender.ServerMessage;
import nextapp.echo2.webrender.Service;
import nextapp.echo2.webrender.WebRenderServlet;
import nextapp.echo2.webrender.service.JavaScriptService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A Table with support for double clicks
 */
public class DoubleClickTablePeer extends TablePeer {

    /**
     * Registered under "Echo.DblClickTable"; the render methods reference this id through getId().
     */
    private static final Service dblClickTableService = JavaScriptService.forResource( "Echo.DblClickTable",
            "/com/inet/remote/gui/js/DblClickTable.js" );

    static {
        WebRenderServlet.getServiceRegistry().add( dblClickTableService );
    }

    @Override
    public void processAction( ContainerInstance ci, Component component, Element actionElement ) {
        if( "dblclick".equals( actionElement.getAttribute( "name" ) ) ) {
            // The null value means only the command name "dblActionCommand" reaches listeners.
            ci.getUpdateManager().getClientUpdateManager().setComponentAction( component, "dblActionCommand", null );
        } else {
            super.processAction( ci, component, actionElement );
        }
    }

    @Override
    public void renderDispose( RenderContext rc, ServerComponentUpdate update, Component component ) {
        rc.getServerMessage().addLibrary( dblClickTableService.getId() );
        ServerMessage serverMessage = rc.getServerMessage();
        // The dispose directive is queued before super.renderDispose, in the pre-remove group, so
        // the client script can unhook the table while its element is still present.
        Element directiveElement = serverMessage.getItemizedDirective( ServerMessage.GROUP_ID_PREREMOVE, "DblClickTable.MessageProcessor", "dispose", new String[0], new String[0] );

        Element itemElement = serverMessage.getDocument().createElement( "item" );
        itemElement.setAttribute( "eid", ContainerInstance.getElementId( component ) );
        directiveElement.appendChild( itemElement );
        super.renderDispose( rc, update, component );
    }

    @Override
    public void renderHtml( RenderContext rc, ServerComponentUpdate update, Node parent, Component component ) {
        // The inherited HTML is rendered first, so the post-update init directive can find the
        // table element by its id.
        super.renderHtml( rc, update, parent, component );
        rc.getServerMessage().addLibrary( dblClickTableService.getId() );
        ServerMessage serverMessage = rc.getServerMessage();
        Element directiveElement = serverMessage.getItemizedDirective( ServerMessage.GROUP_ID_POSTUPDATE, "DblClickTable.MessageProcessor", "init", new String[]{"pid"}, new String[]{ContainerInstance.getElementId( component )} );

        Element itemElement = serverMessage.getDocument().createElement( "item" );
        itemElement.setAttribute( "eid", ContainerInstance.getElementId( component ) );
        directiveElement.appendChild( itemElement );
    }
}
