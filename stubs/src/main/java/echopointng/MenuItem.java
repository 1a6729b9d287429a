/*
 * Stand-in for the EchoPointNG class MenuItem (the library is not served by Maven Central).
 * Here it is an Echo2 button that fires its action when clicked and carries named attributes.
 */
package echopointng;

import java.util.HashMap;
import java.util.Map;

import nextapp.echo2.app.Component;
import nextapp.echo2.app.ImageReference;

/**
 * Entry of a {@link Menu}.
 */
public class MenuItem extends ButtonEx {

    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public MenuItem( String text ) {
        super( text );
    }

    public MenuItem( String text, ImageReference icon ) {
        super( text, icon );
    }

    public Object getAttribute( String name ) {
        return attributes.get( name );
    }

    public void setAttribute( String name, Object value ) {
        attributes.put( name, value );
    }

    /**
     * @return the outermost menu that holds this item, or null
     */
    public Menu getRootMenu() {
        Menu root = null;
        for( Component parent = getParent(); parent != null; parent = parent.getParent() ) {
            if( parent instanceof Menu ) {
                root = (Menu)parent;
            }
        }
        return root;
    }
}
