/*
 * Stand-in for the Echo2 Extras interface event.DropListener (the library is not served by Maven
 * Central). Here it receives the drops of a DragSource.
 */
package nextapp.echo2.extras.app.event;

import java.util.EventListener;

/**
 * Listener for drops.
 */
public interface DropListener extends EventListener {

    void dropPerformed( DropEvent event );
}
