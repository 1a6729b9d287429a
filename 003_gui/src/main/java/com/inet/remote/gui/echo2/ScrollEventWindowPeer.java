/*
 * Render peer for ScrollEventWindow that moves the window's scroll offsets between browser and
 * server. When the class loads, it registers a JavaScript resource as a web render service. On
 * every add, it puts that library into the server message and, after the standard window
 * rendering, adds an "init" item carrying the window's element id; on dispose it adds a matching
 * "dispose" item. Scroll values sent by the client arrive in processPropertyUpdate, are parsed
 * into Extents and recorded as client property updates, which Echo2 later hands to
 * ScrollEventWindow.processInput.
 */
package com.inet.remote.gui.echo2;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.update.ServerComponentUpdate;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webcontainer.RenderContext;
import nextapp.echo2.webcontainer.propertyrender.ExtentRender;
import nextapp.echo2.webcontainer.syncpeer.WindowPanePeer;
import nextapp.echo2.webrender.ServerMessage;
import nextapp.echo2.webrender.Service;
import nextapp.echo2.webrender.WebRenderServlet;
import nextapp.echo2.webrender.service.JavaScriptService;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The scrollEventWindow support class extends windowpanepeer to 
 * transfer the scroll positions between client and server.
 *
 */
public class ScrollEventWindowPeer extends WindowPanePeer
{
    
  /**
   * The id "Echo.ScrollEventWindow" names the library in server messages; the path is a classpath
   * resource.
   */
  private static final Service scrollEventWindowService = JavaScriptService.forResource("Echo.ScrollEventWindow",
      "/com/inet/remote/gui/js/ScrollEventWindow.js");

  static {
    // Runs once when the class is loaded, so the service is in the registry before any render
    // method asks for its id.
    WebRenderServlet.getServiceRegistry().add(scrollEventWindowService);
  }

  public ScrollEventWindowPeer()
  {
  }

  /**
   * Creates dispose method
   * @param rc the RenderContext
   * @param update the ServerComponentUpdate
   * @param component the Component
   */
  @Override
  public void renderDispose(RenderContext rc, ServerComponentUpdate update, Component component) {
      ServerMessage serverMessage = rc.getServerMessage();
      // Adding the library to the message makes the script available on the client when the
      // dispose directive is processed.
      serverMessage.addLibrary(scrollEventWindowService.getId());
      super.renderDispose(rc, update, component);

      // PREREMOVE directives are processed before the client removes the window's elements, so the
      // script can detach from an element that still exists.
      Element itemizedDirective = serverMessage.getItemizedDirective(ServerMessage.GROUP_ID_PREREMOVE, "EchoScrollEventWindow.MessageProcessor", "dispose", new String[]{}, new String[]{});

      Document serverDocument = serverMessage.getDocument();
      Element targetElement = serverDocument.createElement("item");
      // The element id tells the script which window to detach from.
      targetElement.setAttribute("eid", ContainerInstance.getElementId(component));
      itemizedDirective.appendChild(targetElement);
  }

  /**
   * Creates add method
   * @param rc the RenderContext
   * @param update the ServerComponentUpdate
   * @param parentId the parents id
   * @param component the component
   */
  @Override
  public void renderAdd(RenderContext rc, ServerComponentUpdate update,
                        String parentId, Component component) {
      ServerMessage serverMessage = rc.getServerMessage();
      serverMessage.addLibrary(scrollEventWindowService.getId());
      super.renderAdd(rc, update, parentId, component);

      String elementId = ContainerInstance.getElementId(component);

      // POSTUPDATE runs after the DOM produced by super.renderAdd exists on the client, so the
      // script can find the window by this id.
      Element itemizedDirective = serverMessage.getItemizedDirective(ServerMessage.GROUP_ID_POSTUPDATE, "EchoScrollEventWindow.MessageProcessor", "init", new String[]{}, new String[]{});

      Document serverDocument = serverMessage.getDocument();
      Element targetElement = serverDocument.createElement("item");
      targetElement.setAttribute("eid", elementId);
      itemizedDirective.appendChild(targetElement);

  }

  /**
   * Reacts on the data from the client
   * @param ci the Containerinstance
   * @param component the component
   * @param data the xmlelement from the client
   */
  @Override
  public void processPropertyUpdate(ContainerInstance ci, Component component,
                                    Element data) {
      if (ScrollEventWindow.PROPERTY_HORIZONTAL_SCROLL.equals(data.getAttribute("name"))) {
          // Parses the client's string form, for example "120px" becomes an Extent of 120 pixels.
          Extent hscroll = ExtentRender.toExtent(data.getAttribute("value"));
          // Only records the value; Echo2 later passes it to the component's processInput, which
          // calls setHorizontalScroll.
          ci.getUpdateManager().getClientUpdateManager().setComponentProperty(component, ScrollEventWindow.PROPERTY_HORIZONTAL_SCROLL, hscroll);

      }
      else if (ScrollEventWindow.PROPERTY_VERTICAL_SCROLL.equals(data.getAttribute("name"))) {
          Extent vscroll = ExtentRender.toExtent(data.getAttribute("value"));
          // ScrollEventWindow stores an incoming Extent of -1 as 0 for the vertical offset.
          ci.getUpdateManager().getClientUpdateManager().setComponentProperty(component, ScrollEventWindow.PROPERTY_VERTICAL_SCROLL, vscroll);

      }
      else {
          // Every other property is handled as for an ordinary WindowPane.
          super.processPropertyUpdate(ci, component, data);
      }


  }
}
