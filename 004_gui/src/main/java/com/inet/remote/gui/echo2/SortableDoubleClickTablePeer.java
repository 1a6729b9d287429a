/*
 * Rendering peer for a TableEx that adds a browser script and turns a client "dblclick" action
 * into the component action "dblActionCommand". Every other action goes to the base TableExPeer.
 * After each HTML render it queues an "init" directive for the script, and before disposal it
 * queues a "dispose" directive, each identifying the table by its element id.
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
 * Peer for a TableEx that loads the SortDblClickTable script and
 * reports double clicks as "dblActionCommand" actions.
 */
public class SortableDoubleClickTablePeer extends TableExPeer
{
    /**
     * A JavaScript service under the id "Echo.SortDblClickTable" that serves the script resource;
     * its id is added as a library to each server message that needs the script.
     */
    private final static Service sortService =
        JavaScriptService.forResource(
            "Echo.SortDblClickTable",
            "/com/inet/remote/gui/js/SortDblClickTable.js"
       );

    /**
     * Registering the service in the static initializer means it is registered once, when the
     * class loads, before any table using this peer is rendered.
     */
    static
    {
        WebRenderServlet.getServiceRegistry().add( sortService );
    }


    /**
     * @see echopointng.ui.syncpeer.TableExPeer#processAction(nextapp.echo2.webcontainer.ContainerInstance,
     *      nextapp.echo2.app.Component, org.w3c.dom.Element)
     */
    @Override
    public void processAction( ContainerInstance ci, Component component, Element actionElement )
    {

        // The action name is read from the client's action element; only "dblclick" is handled
        // here, and it is passed on with a null value.
        if( "dblclick".equals( actionElement.getAttribute( "name" ) ) )
        {
            ci
                .getUpdateManager()
                    .getClientUpdateManager()
                        .setComponentAction(
                            component,
                            "dblActionCommand",
                            null
                        )
            ;
        }
        else
        {
            // Every other action, such as a normal click or selection, keeps the base TableEx
            // handling.
            super.processAction( ci, component, actionElement );
        }
    }


    /**
     * @see echopointng.ui.syncpeer.TableExPeer#renderDispose(nextapp.echo2.webcontainer.RenderContext,
     *      nextapp.echo2.app.update.ServerComponentUpdate, nextapp.echo2.app.Component)
     */
    @Override
    public void renderDispose( RenderContext rc, ServerComponentUpdate update, Component component )
    {
        // The library is added again on dispose so that the dispose directive can still be handled
        // even if no render in this message loaded the script.
        rc.getServerMessage().addLibrary( sortService.getId() );
        final ServerMessage serverMessage = rc.getServerMessage();
        final Element itemizedDirective = serverMessage.getItemizedDirective(
            "preremove",
            "SortDblClickTable.MessageProcessor",
            "dispose",
            new String[]{},
            new String[]{}
        );

        // The item element carries the table's element id so the script knows which table to
        // release.
        final Element element = serverMessage.getDocument().createElement( "item" );
        element.setAttribute( "eid", ContainerInstance.getElementId( component ) );
        itemizedDirective.appendChild( element );
        super.renderDispose(rc, update, component);
    }

    /**
     * @see echopointng.ui.syncpeer.TableExPeer#renderHtml(nextapp.echo2.webcontainer.RenderContext,
     *      nextapp.echo2.app.update.ServerComponentUpdate, org.w3c.dom.Node, nextapp.echo2.app.Component)
     */
    @Override
    public void renderHtml( RenderContext rc, ServerComponentUpdate update, Node mainHtmlNode, Component component )
    {
        // The base render runs first, so the table's HTML is in the message before the init
        // directive that refers to it.
        super.renderHtml( rc, update, mainHtmlNode, component );

        rc.getServerMessage().addLibrary( sortService.getId() );
        final ServerMessage serverMessage = rc.getServerMessage();
        // The "init" directive is queued in the postupdate phase, with the table's element id as
        // both the pid parameter and the item's eid.
        final Element itemizedDirective = serverMessage.getItemizedDirective(
            "postupdate",
            "SortDblClickTable.MessageProcessor",
            "init",
            new String[]{"pid"},
            new String[]{ContainerInstance.getElementId( component )}
        );

        final Element element = serverMessage.getDocument().createElement( "item" );
        element.setAttribute( "eid", ContainerInstance.getElementId( component ) );
        itemizedDirective.appendChild( element );
    }
}
