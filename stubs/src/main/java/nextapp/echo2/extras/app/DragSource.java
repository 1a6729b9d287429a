/*
 * Stand-in for the Echo2 Extras class DragSource (the library is not served by Maven Central).
 * Here it is an Echo2 Column around the draggable component; a "drop" input naming one of its
 * drop targets is passed to its DropListeners as a DropEvent.
 */
package nextapp.echo2.extras.app;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.extras.app.event.DropEvent;
import nextapp.echo2.extras.app.event.DropListener;

/**
 * Makes its child draggable onto the registered drop targets.
 */
public class DragSource extends Column {

    /** input name of a drop; the value is the target component */
    public static final String INPUT_DROP = "drop";

    private final List<Component> dropTargets = new ArrayList<Component>();

    public DragSource( Component child ) {
        add( child );
    }

    public void addDropTarget( Component target ) {
        dropTargets.add( target );
    }

    public void addDropTargetListener( DropListener listener ) {
        getEventListenerList().addListener( DropListener.class, listener );
    }

    @Override
    public void processInput( String inputName, Object inputValue ) {
        super.processInput( inputName, inputValue );
        if( INPUT_DROP.equals( inputName ) && dropTargets.contains( inputValue ) ) {
            DropEvent event = new DropEvent( this, inputValue );
            for( EventListener listener : getEventListenerList().getListeners( DropListener.class ) ) {
                ((DropListener)listener).dropPerformed( event );
            }
        }
    }
}
