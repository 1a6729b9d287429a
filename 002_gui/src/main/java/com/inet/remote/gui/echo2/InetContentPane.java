package com.inet.remote.gui.echo2;

import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.webcontainer.propertyrender.ExtentRender;

/**
 * Content pane which receives its current size from the client.
 */
public class InetContentPane extends ContentPane {

    /**
     * Defaults are used until the client first reports a size.
     */
    private Extent height = new Extent(400);
    private Extent width = new Extent(600);

    @Override
    public void processInput(String inputName, Object inputValue) {
        if ("height".equals(inputName)) {
            height = ExtentRender.toExtent(inputValue.toString());
        } else if ("width".equals(inputName)) {
            width = ExtentRender.toExtent(inputValue.toString());
        }
        // Unlike the height button, size inputs are also passed to the base pane.
        super.processInput(inputName, inputValue);
    }

    /**
     * Get the height.
     *
     * @return the height
     */
    public Extent getHeight() {
        return height;
    }

    /**
     * Get the width.
     *
     * @return the width
     */
    public Extent getWidth() {
        return width;
    }

}
