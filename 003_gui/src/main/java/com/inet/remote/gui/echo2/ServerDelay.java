/*
 * Builds the XHTML fragment that Echo2 shows while the client waits for the server. The fragment
 * is a hidden overlay that covers the whole page and shows a wait cursor, with a centred box
 * holding a loader image and the given text. The constructor assembles the DOM once and resolves
 * the image URL through a minimal RenderContext. That context takes the ContainerInstance from the
 * active connection and registers the image in its id table, so the constructor must run while the
 * Echo2 container is handling a request. getMessage returns the finished root element.
 */
package com.inet.remote.gui.echo2;

import com.inet.remote.gui.StaticImageReference;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.ResourceImageReference;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webcontainer.RenderContext;
import nextapp.echo2.webcontainer.image.ImageRenderSupport;
import nextapp.echo2.webcontainer.image.ImageTools;
import nextapp.echo2.webrender.Connection;
import nextapp.echo2.webrender.ServerDelayMessage;
import nextapp.echo2.webrender.ServerMessage;
import nextapp.echo2.webrender.UserInstance;
import nextapp.echo2.webrender.WebRenderServlet;
import nextapp.echo2.webrender.output.XmlDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A ServerDelayMessage that shows that the server is working.
 */
public class ServerDelay extends ServerDelayMessage
{
  /**
   * The overlay's root div, built once in the constructor; getMessage returns this same element on
   * every call.
   */
  private Element messageElement;

  private ResourceImageReference loaderImage = new StaticImageReference("/com/inet/remote/gui/template/images/loader.gif");

  /**
   * Create a new ServerDelay
   * @param messageText The text to show
   */
  public ServerDelay(String messageText) 
  {
      //  <div id="serverDelayMessage" style="position: absolute; top: 0px; left: 0px; width: 100%; height: 100%; cursor: wait; margin: 0px; padding: 0px; visibility: hidden; z-index: 10000;">
      //    <table style="width: 100%; height: 100%; border: 0px; padding: 0px;">
      //      <tbody>
      //        <tr>
      //          <td>
      //            <div id="serverDelayMessageLong" style="margin-top: 40px; margin-left: auto; margin-right: auto; background-color: rgb(255, 255, 255); color: rgb(0, 0, 0); padding: 40px; width: 200px; border: 2px groove rgb(191, 191, 207); font-family: verdana, arial, helvetica, sans-serif; font-size: 10pt; text-align: center;">
      //            <img src="resource/..." style="vertical-align:middle;"> messageText </div>
      //          </td>
      //        </tr>
      //      </tbody>
      //    </table>
      //  </div>
      // create the root element
      Document document =
        new XmlDocument("div", null, null, "http://www.w3.org/1999/xhtml").getDocument();

      Element rootElement = document.getDocumentElement();
      // "serverDelayMessage" and "serverDelayMessageLong" below are the element ids
      // ServerDelayMessage defines for the message and its long variant, which the client shows or
      // hides.
      rootElement.setAttribute("id", "serverDelayMessage");
      // Starts hidden so that nothing appears until the client reveals it; z-index 10000 lets it
      // cover the page content.
      rootElement.setAttribute("style", "position:absolute;"
                                        + "top:0px;"
                                        + "left:0px;"
                                        + "width:100%;"
                                        + "height:100%;"
                                        + "cursor:wait;"
                                        + "margin:0px;"
                                        + "padding:0px;"
                                        + "visibility:hidden;"
                                        + "z-index:10000;");

      // A table filling the overlay holds the box; the box's automatic side margins centre it
      // horizontally.
      Element tableElement = document.createElement("table");
      tableElement.setAttribute("style", "width:100%;height:100%;border:0px;padding:0px;");
      rootElement.appendChild(tableElement);
      Element tbodyElement = document.createElement("tbody");
      tableElement.appendChild(tbodyElement);
      Element trElement = document.createElement("tr");
      tbodyElement.appendChild(trElement);
      Element tdElement = document.createElement("td");
      trElement.appendChild(tdElement);
      Element innerDivElement = document.createElement("div");
      innerDivElement.setAttribute("id", "serverDelayMessageLong");

      // resolve the URI of the loader image, registering it at the active container instance
      String uri = ImageTools.getUri(new RenderContext()
        {
          // Cached after the first successful lookup, so later calls skip the connection lookup.
          private ContainerInstance containerInstance;
          
          @Override
          public ServerMessage getServerMessage()
          {
            // No server message is supplied; this context serves only to resolve the image URI.
            return null;
          }
          
          @Override
          public ContainerInstance getContainerInstance()
          {
            // Each call registers the image again, so the id table holds it whichever call path
            // ImageTools takes.
            if(containerInstance != null) {
              containerInstance.getIdTable().register(loaderImage);
              return containerInstance;
            }
            // Uses the connection of the request currently being handled; its user instance is a
            // ContainerInstance when it belongs to the Echo2 web container.
            UserInstance userInstance = getConnection().getUserInstance();
            if(userInstance instanceof ContainerInstance)
            {
              this.containerInstance = (ContainerInstance)userInstance;
              containerInstance.getIdTable().register(loaderImage);
              return containerInstance;
            }
            // Any other kind of user instance yields no container instance.
            return null;
          }
          
          @Override
          public Connection getConnection()
          {
            return WebRenderServlet.getActiveConnection();
          }
        }, new ImageRenderSupport() 
        { 
          @Override
          public ImageReference getImage(Component component, String imageId)
          {
            // Ignores the component and image id; the throwaway Label and the id "icon" only
            // satisfy the getUri signature.
            return loaderImage;
          }
          
        }, new Label(), "icon");
      Element imageElemenent = document.createElement("img");
      imageElemenent.setAttribute("src", uri);
      // hspace 10 puts horizontal space between the image and the text.
      imageElemenent.setAttribute("hspace", "10");
      imageElemenent.setAttribute("style", "vertical-align:middle;");
      
      innerDivElement.appendChild(imageElemenent);
      // Added as a text node, so markup characters in messageText are shown literally instead of
      // being interpreted as HTML.
      innerDivElement.appendChild(document.createTextNode(messageText));
      
      innerDivElement.setAttribute("style", "margin-top:40px;"
                                            + "margin-left:auto;"
                                            + "margin-right:auto;"
                                            + "background-color:#ffffff;"
                                            + "color:#000000;"
                                            + "padding:40px;"
                                            + "width:200px;"
                                            + "border:groove 2px #bfbfcf;"
                                            + "font-family:verdana,arial,helvetica,sans-serif;"
                                            + "font-size:10pt;"
                                            + "text-align:center;");
      tdElement.appendChild(innerDivElement);
      
      // Only the root is kept; the table, box, image and text hang below it.
      messageElement = rootElement;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Element getMessage()
  {
    return messageElement;
  }
}
