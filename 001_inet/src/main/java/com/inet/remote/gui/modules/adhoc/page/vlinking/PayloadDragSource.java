package com.inet.remote.gui.modules.adhoc.page.vlinking;

import com.inet.remote.gui.echo2.DoubleClickDragSource;

import nextapp.echo2.app.Component;

/**
 * Extends the DoubleClickDragSource to hold a dragable payload object.
 */
public class PayloadDragSource extends DoubleClickDragSource
{

    /**
     * The payload is passed through unchanged and may be null.
     */
    private Object payload;

    /**
     * Sets up the Payloaddragsource.
     *
     * @param source
     *            the sourcecomponent
     * @param selection
     *            the represented payload
     */
    public PayloadDragSource(Component source, Object selection)
    {
        super(source);
        this.payload = selection;
    }

    /**
     * @return the payload
     */
    public Object getPayload()
    {
        return this.payload;
    }
}
