/*
 * Synchronises a HeightDetermineButton with its browser script. A static block registers the
 * script service once, when the class loads. renderHtml renders the button and then queues an
 * "init" call. renderDispose queues a matching "dispose" call before the element is removed. Both
 * calls carry the height component's element id as dhid and the button's element id as an item.
 * The client sends back determinedHeight, which processPropertyUpdate turns into an Extent for the
 * button.
 */
package com.inet.remote.gui.echo2;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.update.ServerComponentUpdate;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webcontainer.RenderContext;
import nextapp.echo2.webcontainer.propertyrender.ExtentRender;
import nextapp.echo2.webcontainer.syncpeer.ButtonPeer;
import nextapp.echo2.webrender.ServerMessage;
import nextapp.echo2.webrender.Service;
import nextapp.echo2.webrender.WebRenderServlet;
import nextapp.echo2.webrender.service.JavaScriptService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Synchronization peer for {@link HeightDetermineButton}s.
 */
public class HeightDetermineButtonPeer extends ButtonPeer {

    /**
     * The service is created once and shared by every peer instance, so the script is registered
     * only once.
     */
    private static final Service heightDetermineButtonService = JavaScriptService.forResource("Echo.HeightDetermineButton",
                                                                                              "/com/inet/remote/gui/js/HeightDetermineButton.js");

    static {
        WebRenderServlet.getServiceRegistry().add(heightDetermineButtonService);
    }

    @Override
    public void processPropertyUpdate(ContainerInstance ci, Component component, Element propertyElement) {
        // Only determinedHeight is parsed here; any other property name goes to ButtonPeer.
        if (HeightDetermineButton.PROPERTY_DETERMINED_HEIGHT.equals(propertyElement.getAttribute("name"))) {
            Extent extent = ExtentRender.toExtent(propertyElement.getAttribute("value"));
            // Queues the parsed Extent as a client property of the button, which the update
            // manager later passes to HeightDetermineButton.processInput.
            ci.getUpdateManager().getClientUpdateManager().setComponentProperty(component, HeightDetermineButton.PROPERTY_DETERMINED_HEIGHT, extent);
        } else {
            super.processPropertyUpdate(ci, component, propertyElement);
        }
    }

    @Override
    public void renderDispose(RenderContext rc, ServerComponentUpdate update, Component component) {
        // Adds the script library so the client has the message processor loaded before this
        // directive runs.
        rc.getServerMessage().addLibrary(heightDetermineButtonService.getId());
        ServerMessage serverMessage = rc.getServerMessage();
        // ServerMessage reuses a directive with the same phase, processor, method and dhid.
        // Buttons that watch one height component therefore share one directive, with one item
        // each.
        Element itemizedDirective = serverMessage.getItemizedDirective("preremove", "HeightDetermineButton.MessageProcessor",
                "dispose", new String[]{"dhid" }, new String[]{
                        ContainerInstance.getElementId(((HeightDetermineButton)component).getHeightComponent())});
        Element item = serverMessage.getDocument().createElement("item");
        item.setAttribute("eid", ContainerInstance.getElementId(component));
        itemizedDirective.appendChild(item);
        super.renderDispose(rc, update, component);
    }

    @Override
    public void renderHtml(RenderContext rc, ServerComponentUpdate update, Node parentNode, Component component) {
        // Renders the button first. The init directive is a postupdate, so it runs only after this
        // markup exists.
        super.renderHtml(rc, update, parentNode, component);
        rc.getServerMessage().addLibrary(heightDetermineButtonService.getId());
        ServerMessage serverMessage = rc.getServerMessage();
        Element itemizedDirective = serverMessage.getItemizedDirective("postupdate", "HeightDetermineButton.MessageProcessor",
                "init", new String[]{"dhid" }, new String[]{
                        ContainerInstance.getElementId(((HeightDetermineButton)component).getHeightComponent())});
        Element item = serverMessage.getDocument().createElement("item");
        item.setAttribute("eid", ContainerInstance.getElementId(component));
        itemizedDirective.appendChild(item);
    }
}
