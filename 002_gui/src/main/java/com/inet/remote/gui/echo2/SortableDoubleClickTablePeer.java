/*
 * Extends the table renderer with a client script for sorting and double-click handling. Rendering
 * adds an "init" directive after the parent's output, and disposal sends a "dispose" directive
 * before removal, both keyed by the table's element id. Client actions named "dblclick" become a
 * component action on the server. All other actions go to the parent handler unchanged.
 */
package com.inet.remote.gui.echo2;

import echopointng.ui.syncpeer.TableExPeer;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.update.ServerComponentUpdate;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webcontainer.RenderContext;
import nextapp.echo2.webrender.ServerMessage;
import nextapp.echo2.webrender.Service;
import nextapp.echo2.webrender.WebRenderServlet;
import nextapp.echo2.webrender.service.JavaScriptService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A table peer that adds client side sorting and a double click action.
 *
 */
public class SortableDoubleClickTablePeer
    extends TableExPeer
{
    private static final Service sortTableService = JavaScriptService.forResource( "Echo.SortDblClickTable", "/com/inet/remote/gui/js/SortDblClickTable.js" );

    static
    {
        // Runs once when the class loads, so the library id added during rendering can be served.
        WebRenderServlet.getServiceRegistry().add( sortTableService );
    }

    @Override
    public void processAction( ContainerInstance ci, Component component, Element actionElement )
    {
        String actionName = actionElement.getAttribute( "name" );
        // A double-click is recorded as the component action "dblActionCommand" with a null value
        // and never reaches the parent's action processing.
        if( "dblclick".equals( actionName ) )
        {
            ci.getUpdateManager().getClientUpdateManager().setComponentAction( component, "dblActionCommand", null );
        }
        else
        {
            super.processAction( ci, component, actionElement );
        }

    }

    /**
     * @see nextapp.echo2.webcontainer.ComponentSynchronizePeer#renderDispose(RenderContext,ServerComponentUpdate,
     *      Component)
     */
    @Override
    public void renderDispose( nextapp.echo2.webcontainer.RenderContext rc, ServerComponentUpdate update, Component component )
    {
        // The library and the pre-remove directive are written before the parent's dispose output,
        // so the client script can release the table while its element still exists.
        rc.getServerMessage().addLibrary( sortTableService.getId() );
        ServerMessage serverMessage = rc.getServerMessage();
        Element itemizedDirective = serverMessage.getItemizedDirective( ServerMessage.GROUP_ID_PREREMOVE, "SortDblClickTable.MessageProcessor",
                                                                        "dispose", //$NON-NLS-1$ //$NON-NLS-2$
                                                                        new String[]{}, new String[]{} ); //$NON-NLS-1$
        Element item = serverMessage.getDocument().createElement( "item" ); //$NON-NLS-1$
        item.setAttribute( "eid", ContainerInstance.getElementId( component ) ); //$NON-NLS-1$
        itemizedDirective.appendChild( item );
        super.renderDispose( rc, update, component );
    }

    /**
     * @see nextapp.echo2.webcontainer.ComponentSynchronizePeer#renderHtml(RenderContext,ServerComponentUpdate,
     *      Node, Component)
     */
    @Override
    public void renderHtml( RenderContext rc, ServerComponentUpdate update, Node targetNode, Component component )
    {
        // The parent renders the table first. The init directive is post-update, so the script
        // runs on the rendered element, with "pid" equal to the item's "eid".
        super.renderHtml( rc, update, targetNode, component );
        rc.getServerMessage().addLibrary( sortTableService.getId() );
        ServerMessage serverMessage = rc.getServerMessage();
        Element itemizedDirective = serverMessage.getItemizedDirective( ServerMessage.GROUP_ID_POSTUPDATE, "SortDblClickTable.MessageProcessor", "init", //$NON-NLS-1$ //$NON-NLS-2$
                                                                        new String[]{"pid"}, //$NON-NLS-1$
                                                                        new String[]{ContainerInstance.getElementId( component )} );
        Element item = serverMessage.getDocument().createElement( "item" ); //$NON-NLS-1$
        item.setAttribute( "eid", ContainerInstance.getElementId( component ) ); //$NON-NLS-1$
        itemizedDirective.appendChild( item );
    }
}
