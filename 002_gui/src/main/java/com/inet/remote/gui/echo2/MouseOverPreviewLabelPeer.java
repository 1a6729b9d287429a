/*
 * Renders a label whose client element gets mouse-over preview behaviour from a loaded script. On
 * render it reads two component properties, one mapping target components to images and one
 * mapping them to colours, and encodes them into a single targets string. That string goes to the
 * script's message processor in an "init" directive after the update. On disposal the same
 * targets, reduced to their ids, go out in a "dispose" directive before removal. Both paths first
 * add the script library to the server message, so the client has it loaded before the directives
 * run.
 */
package com.inet.remote.gui.echo2;

import java.util.HashMap;
import java.util.Map;

import nextapp.echo2.app.Color;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.update.ServerComponentUpdate;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webcontainer.RenderContext;
import nextapp.echo2.webcontainer.image.ImageRenderSupport;
import nextapp.echo2.webcontainer.image.ImageTools;
import nextapp.echo2.webcontainer.syncpeer.LabelPeer;
import nextapp.echo2.webrender.ServerMessage;
import nextapp.echo2.webrender.Service;
import nextapp.echo2.webrender.WebRenderServlet;
import nextapp.echo2.webrender.service.JavaScriptService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Label peer that adds mouse over preview image functionality.
 *
 */
public class MouseOverPreviewLabelPeer
  extends LabelPeer
{
    /**
     * Script resource served to the client under this service id; both render methods refer to it
     * only by this id.
     */
    private static final Service mouseOverService = JavaScriptService.forResource( "Echo.MouseOverTarget", "/com/inet/remote/gui/js/MouseOverTarget.js" );

    static
    {
        // Runs when the class loads and registers the script with the servlet's service registry,
        // so the client can fetch the library id added in the render methods.
        WebRenderServlet.getServiceRegistry().add( mouseOverService );
    }

    @Override
    public void renderHtml( RenderContext rc, ServerComponentUpdate update, Node parentNode, Component component )
    {
        ServerMessage serverMessage = rc.getServerMessage();
        serverMessage.addLibrary( mouseOverService.getId() );
        super.renderHtml( rc, update, parentNode, component );
        String elementId = ContainerInstance.getElementId( component );
        String targets = "";
        // Both properties are read untyped, and anything other than a HashMap is ignored. A
        // missing target map yields an empty targets string and an "init" directive with no
        // entries.
        Object prop = component.getProperty( "mouseOverPreviewTarget" );
        Object colorProp = component.getProperty( "mouseOverPreviewColor" );
        HashMap<Component, Color> colors = null;
        if( colorProp instanceof HashMap )
              colors = (HashMap<Component, Color>)colorProp;
        if( prop instanceof HashMap )
        {
            // Construct the javascript targets string. Each entry separated with |
            // Each entry has the form c_componentId=rgb(r,g,b)=imageUrl
            for( Map.Entry<Component,ImageReference> e : ((HashMap<Component,ImageReference>)prop).entrySet() )
            {
                // The separator goes only between entries, so two targets give "A|B" with no
                // leading or trailing bar.
                if( targets.length() > 0 )
                    targets += "|";
                final ImageReference image = e.getValue();
                // For a target with render id X and a red colour, the entry becomes
                // "c_X=rgb(255,0,0)=" followed by the image URI.
                String entry = "c_" + e.getKey().getRenderId() + "=";
                boolean foundColor = false;
                if( colors != null )
                {
                    Color color = colors.get( e.getKey() );
                    if( color != null )
                    {
                        entry += "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")=";
                        foundColor = true;
                    }
                }
                // A target without a colour, or any target when no colour map is set, falls back
                // to black.
                if( !foundColor )
                    entry += "rgb(0,0,0)=";
                // Returns the captured image whatever name is asked for, so the URI built below
                // resolves to this entry's own image, keyed by that image's render id.
                ImageRenderSupport imageSupport = new ImageRenderSupport()
                {
                    @Override
                    public ImageReference getImage( Component c, String name )
                    {
                        return image;
                    }
                };
                entry += ImageTools.getUri( rc, imageSupport, component, e.getValue().getRenderId() );
                targets += entry;
            }
        }
        // Create the server message
        Element itemized = serverMessage.getItemizedDirective( ServerMessage.GROUP_ID_POSTUPDATE, "EchoMouseOverTarget.MessageProcessor", "init", //$NON-NLS-1$ //$NON-NLS-2$
                                                               new String[]{"overTargets"}, new String[]{targets} ); //$NON-NLS-1$
        // The item element ties the directive to this label's element id, which the client uses to
        // find the label.
        Element e = serverMessage.getDocument().createElement( "item" ); //$NON-NLS-1$
        e.setAttribute( "eid", elementId ); //$NON-NLS-1$
        itemized.appendChild( e );
    }

    @Override
    public void renderDispose( RenderContext rc, ServerComponentUpdate update, Component component )
    {
        ServerMessage serverMessage = rc.getServerMessage();
        serverMessage.addLibrary( mouseOverService.getId() );
        super.renderDispose( rc, update, component );
        String targets = "";
        // Only the target map is read here; each entry is "c_" plus the target's render id, with
        // no colour or image, joined by "|".
        Object prop = component.getProperty( "mouseOverPreviewTarget" );
        if( prop instanceof HashMap )
        {
            // Construct the javascript targets string. Each entry separated with |
            for( Map.Entry<Component,ImageReference> e : ((HashMap<Component,ImageReference>)prop).entrySet() )
            {
                if( targets.length() > 0 )
                    targets += "|";
                String entry = "c_" + e.getKey().getRenderId();
                targets += entry;
            }
        }
        // Create Server message
        Element itemized = serverMessage.getItemizedDirective( ServerMessage.GROUP_ID_PREREMOVE, "EchoMouseOverTarget.MessageProcessor", "dispose", //$NON-NLS-1$ //$NON-NLS-2$
                                                               new String[]{"overTargets"}, new String[]{targets} ); //$NON-NLS-1$
        // The pre-remove group sends this before the element is taken out, so the script can still
        // reach it.
        Element e = serverMessage.getDocument().createElement( "item" ); //$NON-NLS-1$
        e.setAttribute( "eid", ContainerInstance.getElementId( component ) ); //$NON-NLS-1$
        itemized.appendChild( e );
    }

}
