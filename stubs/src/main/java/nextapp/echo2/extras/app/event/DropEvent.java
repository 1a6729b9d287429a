/*
 * Stand-in for the Echo2 Extras class event.DropEvent (the library is not served by Maven
 * Central). Here it carries the dragged source and the component it was dropped on.
 */
package nextapp.echo2.extras.app.event;

import java.util.EventObject;

/**
 * A drag source was dropped on a target.
 */
public class DropEvent extends EventObject {

    private final Object target;

    public DropEvent( Object source, Object target ) {
        super( source );
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }
}
