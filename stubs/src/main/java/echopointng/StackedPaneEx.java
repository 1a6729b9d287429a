/*
 * Stand-in for the EchoPointNG class StackedPaneEx (the library is not served by Maven Central).
 * Here it is an Echo2 ContentPane that holds several panes and shows only the one pushed last.
 */
package echopointng;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;

/**
 * Stack of panes; the top one is visible.
 */
public class StackedPaneEx extends ContentPane {

    @Override
    public boolean isValidChild( Component child ) {
        return true;
    }

    /**
     * Puts the component on top (adding it if needed) and hides all other children.
     */
    public void push( Component component ) {
        if( component.getParent() != this ) {
            add( component );
        }
        for( Component child : getComponents() ) {
            child.setVisible( child == component );
        }
    }
}
