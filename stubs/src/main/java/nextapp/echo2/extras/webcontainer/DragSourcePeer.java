/*
 * Stand-in for the Echo2 Extras rendering peer of DragSource (the library is not served by Maven
 * Central). Here it renders like the Echo2 column peer and turns a client "drop" action, whose
 * "target" attribute is the element id of the target, into the DragSource's drop input.
 */
package nextapp.echo2.extras.webcontainer;

import org.w3c.dom.Element;

import nextapp.echo2.app.Component;
import nextapp.echo2.extras.app.DragSource;
import nextapp.echo2.webcontainer.ActionProcessor;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webcontainer.syncpeer.ColumnPeer;

/**
 * Peer of {@link DragSource}.
 */
public class DragSourcePeer extends ColumnPeer implements ActionProcessor {

    @Override
    public void processAction( ContainerInstance ci, Component component, Element actionElement ) {
        if( !DragSource.INPUT_DROP.equals( actionElement.getAttribute( "name" ) ) ) {
            return;
        }
        Component target = ci.getComponentByElementId( actionElement.getAttribute( "target" ) );
        if( target != null ) {
            ci.getUpdateManager().getClientUpdateManager().setComponentAction( component, DragSource.INPUT_DROP, target );
        }
    }
}
