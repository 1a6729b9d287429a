package com.inet.remote.gui.echo2;

import java.util.EventListener;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.extras.app.DragSource;

/**
 * A drag source that also reports double clicks on its component: a double click fires an action
 * event with the command "dblActionCommand" (see {@link DoubleClickDragSourcePeer}).
 */
public class DoubleClickDragSource extends DragSource {

    private static final long serialVersionUID = 1L;

    /**
     * Makes the given component draggable.
     * @param source the dragged component
     */
    public DoubleClickDragSource( Component source ) {
        super( source );
    }

    /**
     * Adds a listener of double clicks.
     * @param listener the listener
     */
    public void addActionListener( ActionListener listener ) {
        // The listeners go into the component's listener list under ActionListener, where
        // processInput reads them back.
        getEventListenerList().addListener( ActionListener.class, listener );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processInput( String inputName, Object inputValue ) {
        // The drag input of the base class is handled first. A double click only adds the action
        // event.
        super.processInput( inputName, inputValue );
        if( DoubleClickButton.INPUT_DOUBLE_CLICK.equals( inputName ) ) {
            ActionEvent event = new ActionEvent( this, DoubleClickButton.INPUT_DOUBLE_CLICK );
            // Listeners are called directly in list order. The event's source is this drag source,
            // not the dragged component.
            for( EventListener listener : getEventListenerList().getListeners( ActionListener.class ) ) {
                ((ActionListener)listener).actionPerformed( event );
            }
        }
    }
}
