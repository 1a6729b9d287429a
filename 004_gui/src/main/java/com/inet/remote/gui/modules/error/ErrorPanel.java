package com.inet.remote.gui.modules.error;

import echopointng.ContainerEx;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.ResourceImageReference;

/**
 * A panel of the error module: an icon for the kind of error and its message.
 */
public abstract class ErrorPanel
{
    /**
     * Creates the content: the icon, then the message.
     *
     * @return a {@link ContainerEx} holding icon and message
     */
    public Component createContent()
    {
        ContainerEx cont = new ContainerEx();
        // The icon is added before the message, so it is the first child of the container.
        cont.add( new Label( getIconImage() ) );
        Label message = new Label( getDisplayMessage() );
        // Only the message gets a style name; the icon label keeps the default style.
        message.setStyleName( "errormessage" );
        cont.add( message );
        return cont;
    }

    /**
     * @return the icon for the kind of error
     */
    protected abstract ResourceImageReference getIconImage();

    /**
     * @return the message to show
     */
    protected abstract String getDisplayMessage();
}
