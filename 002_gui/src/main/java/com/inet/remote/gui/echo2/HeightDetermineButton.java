package com.inet.remote.gui.echo2;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.webcontainer.propertyrender.ExtentRender;

/**
 * A button which lets the client determine the height of another component and reports it back to the server.
 */
public class HeightDetermineButton extends Button {

    private Component heightComponent;

    private Extent determinedHeight;

    /**
     * The <code>name</code> of the property of a <code>HeightDetermineButton</code> which is sent by the client with
     * the determined height.
     */
    public static final String PROPERTY_DETERMINED_HEIGHT = "determinedHeight";

    /**
     * @param heightComponent Component whose height needs to be determined
     */
    public HeightDetermineButton(Component heightComponent){
        this.heightComponent = heightComponent;
    }

    /**
     * @param heightComponent Component whose height needs to be determined
     */
    public void setHeightComponent(Component heightComponent){
        this.heightComponent = heightComponent;
    }

    /**
     *
     * @return Component whose height needs to be determined
     */
    public Component getHeightComponent(){
        return heightComponent;
    }

    @Override
    public void processInput(String name, Object value) {
        if (PROPERTY_DETERMINED_HEIGHT.equals(name)) {
            // The value is parsed with the web container's extent syntax; a null value would throw
            // here.
            determinedHeight = ExtentRender.toExtent(value.toString());
        } else {
            super.processInput(name, value);
        }
    }

    /**
     *
     * @return The determined height, or null if not yet determined.
     */
    public Extent getDeterminedHeight() {
        return determinedHeight;
    }
}
