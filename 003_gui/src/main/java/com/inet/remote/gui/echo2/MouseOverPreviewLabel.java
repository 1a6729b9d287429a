package com.inet.remote.gui.echo2;

import java.util.HashMap;

import nextapp.echo2.app.Color;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Label;

/**
 * A label showing a preview image that changes while the mouse is over one of the registered
 * components (see {@link MouseOverPreviewLabelPeer}).
 */
public class MouseOverPreviewLabel extends Label {

    private static final long serialVersionUID = 1L;

    /**
     * Keyed by the watched component and always holding the same keys as colors, since both maps
     * are filled together.
     */
    private final HashMap<Component, ImageReference> images = new HashMap<Component, ImageReference>();

    private final HashMap<Component, Color> colors = new HashMap<Component, Color>();

    /**
     * Shows the image while the mouse is over the component; the component is marked with the color.
     * @param component the component to watch
     * @param image the image to show
     * @param color the marking color
     */
    public void registerImageForComponent( Component component, ImageReference image, Color color ) {
        // Registering a component again replaces its image and color rather than adding a second
        // entry.
        images.put( component, image );
        colors.put( component, color );
        // Both whole maps are set again after every registration, so the properties always cover
        // all components registered so far.
        setProperty( "mouseOverPreviewColor", colors );
        setProperty( "mouseOverPreviewTarget", images );
    }
}
