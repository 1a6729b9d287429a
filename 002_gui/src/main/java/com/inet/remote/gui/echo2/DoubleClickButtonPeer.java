/*
 * Extends Echo2's button peer so the browser can report double clicks. The script service is
 * registered once when the class loads. renderHtml queues an init directive for each button after
 * its normal markup, and renderDispose queues a dispose directive before the inherited cleanup.
 * processAction turns the client's "dblclick" action into the component action "dblActionCommand"
 * and leaves every other action to the plain button handling.
 */
package com.inet.remote.gui.echo2;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.update.ServerComponentUpdate;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webcontainer.RenderContext;
import nextapp.echo2.webcontainer.syncpeer.ButtonPeer;
import nextapp.echo2.webrender.ServerMessage;
import nextapp.echo2.webrender.Service;
import nextapp.echo2.webrender.WebRenderServlet;
import nextapp.echo2.webrender.service.JavaScriptService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A button with support for double clicks
 */
public class DoubleClickButtonPeer extends ButtonPeer {

    /**
     * The script is served under the id "Echo.DblClickButton". Both render methods add this id as
     * a library, so the client has it loaded before the directives run.
     */
    private static final Service dblClickButtonService = JavaScriptService.forResource( "Echo.DblClickButton",
            "/com/inet/remote/gui/js/DblClickButton.js" );

    static {
        WebRenderServlet.getServiceRegistry().add( dblClickButtonService );
    }

    @Override
    public void processAction( ContainerInstance ci, Component component, Element actionElement ) {
        if( "dblclick".equals( actionElement.getAttribute( "name" ) ) ) {
            // The value is null, so only the command name "dblActionCommand" tells a listener that
            // this was a double click.
            ci.getUpdateManager().getClientUpdateManager().setComponentAction( component, "dblActionCommand", null );
        } else {
            // Single clicks and any other action names keep the inherited behaviour, so the button
            // still fires its normal action.
            super.processAction( ci, component, actionElement );
        }
    }

    @Override
    public void renderDispose( RenderContext rc, ServerComponentUpdate update, Component component ) {
        rc.getServerMessage().addLibrary( dblClickButtonService.getId() );
        ServerMessage serverMessage = rc.getServerMessage();
        // This directive goes into the pre-remove group, so the client script can detach from the
        // button element before Echo removes it.
        Element directiveElement = serverMessage.getItemizedDirective( ServerMessage.GROUP_ID_PREREMOVE, "DblClickButton.MessageProcessor", "dispose", new String[0], new String[0] );

        Element itemElement = serverMessage.getDocument().createElement( "item" );
        itemElement.setAttribute( "eid", ContainerInstance.getElementId( component ) );
        directiveElement.appendChild( itemElement );
        super.renderDispose( rc, update, component );
    }

    @Override
    public void renderHtml( RenderContext rc, ServerComponentUpdate update, Node parent, Component component ) {
        // The inherited markup comes first because the post-update init directive finds the button
        // by its element id, here passed as "pid".
        super.renderHtml( rc, update, parent, component );
        rc.getServerMessage().addLibrary( dblClickButtonService.getId() );
        ServerMessage serverMessage = rc.getServerMessage();
        Element directiveElement = serverMessage.getItemizedDirective( ServerMessage.GROUP_ID_POSTUPDATE, "DblClickButton.MessageProcessor", "init", new String[]{"pid"}, new String[]{ContainerInstance.getElementId( component )} );

        Element itemElement = serverMessage.getDocument().createElement( "item" );
        itemElement.setAttribute( "eid", ContainerInstance.getElementId( component ) );
        directiveElement.appendChild( itemElement );
    }
}
