/*
 * Error panel for a ready-made message string, shown with the generic error icon; the text is
 * returned exactly as given, with no localization or formatting.
 */
package com.inet.remote.gui.modules.error;

import com.inet.remote.gui.StaticImageReference;

import echopointng.ContainerEx;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.ResourceImageReference;

/**
 * {@link ErrorPanel} for a single error message.
 */
public class StringErrorPanel extends ErrorPanel
{

    private final String message;

    /**
     * @param message The message to display.
     */
    public StringErrorPanel( String message )
    {
        this.message = message;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component createContent()
    {
        // Nothing is added; the base content is returned unchanged apart from a cast that fails
        // unless the base returns a ContainerEx.
        ContainerEx cont = (ContainerEx)super.createContent();
        return cont;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceImageReference getIconImage()
    {
        return new StaticImageReference( "/com/inet/remote/gui/template/images/error/error-types-error.png" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDisplayMessage()
    {
        return message;
    }
}
