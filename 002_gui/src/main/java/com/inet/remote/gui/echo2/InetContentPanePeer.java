/*
 * Synchronises an InetContentPane with its browser script, which reports the pane's size. A static
 * block registers the script once. Render and dispose queue "init" and "dispose" directives that
 * carry only the pane's element id. Height and width values sent by the client are parsed into
 * Extents and queued for the pane, which keeps them as its current size.
 */
package com.inet.remote.gui.echo2;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.update.ServerComponentUpdate;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webcontainer.RenderContext;
import nextapp.echo2.webcontainer.propertyrender.ExtentRender;
import nextapp.echo2.webcontainer.syncpeer.ContentPanePeer;
import nextapp.echo2.webrender.ServerMessage;
import nextapp.echo2.webrender.Service;
import nextapp.echo2.webrender.WebRenderServlet;
import nextapp.echo2.webrender.service.JavaScriptService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Synchronization peer for <code>InetContentPane</code>s: gets content sizes.
 */
public class InetContentPanePeer extends ContentPanePeer {

    private static final Service inetContentPaneService = JavaScriptService.forResource("Echo.InetContentPane",
                                                                               "/com/inet/remote/gui/js/InetContentPane.js");

    static {
        WebRenderServlet.getServiceRegistry().add(inetContentPaneService);
    }

    @Override
    public void renderDispose(RenderContext rc, ServerComponentUpdate update, Component component) {
        ServerMessage serverMessage = rc.getServerMessage();
        serverMessage.addLibrary(inetContentPaneService.getId());

        // Unlike the button peer, this adds the dispose directive after the ContentPanePeer
        // disposal has been rendered. It is still a preremove directive, so the client runs it
        // before removal.
        super.renderDispose(rc, update, component);

        // With no attributes, one directive collects an item for every pane disposed in the same
        // message.
        Element itemizedDirective = serverMessage.getItemizedDirective("preremove", "EchoInetContentPane.MessageProcessor", "dispose", new String[] {}, new String[] {});
        Element item = serverMessage.getDocument().createElement("item");
        item.setAttribute("eid", ContainerInstance.getElementId(component));
        itemizedDirective.appendChild(item);
    }

    @Override
    public void renderHtml(RenderContext rc, ServerComponentUpdate update, Node parentNode, Component component) {
        ServerMessage serverMessage = rc.getServerMessage();
        serverMessage.addLibrary(inetContentPaneService.getId());

        super.renderHtml(rc, update, parentNode, component);

        String elementId = ContainerInstance.getElementId(component);
        // Queued after the pane's HTML is rendered, and run by the client once the update is
        // applied.
        Element itemizedDirective = serverMessage.getItemizedDirective("postupdate", "EchoInetContentPane.MessageProcessor", "init", new String[] {}, new String[] {});
        Element item = serverMessage.getDocument().createElement("item");
        item.setAttribute("eid", elementId);
        itemizedDirective.appendChild(item);
    }

    @Override
    public void processPropertyUpdate(ContainerInstance ci, Component component, Element e) {
        // Only "height" and "width" are parsed into Extents and queued for
        // InetContentPane.processInput; any other property goes to ContentPanePeer.
        if ("height".equals(e.getAttribute("name"))) {
            Extent extent = ExtentRender.toExtent(e.getAttribute("value"));
            ci.getUpdateManager().getClientUpdateManager().setComponentProperty(component, "height", extent);
        } else if ("width".equals(e.getAttribute("name"))) {
            Extent extent = ExtentRender.toExtent(e.getAttribute("value"));
            ci.getUpdateManager().getClientUpdateManager().setComponentProperty(component, "width", extent);
        } else {
            super.processPropertyUpdate(ci, component, e);
        }
    }
}
