/*
 * Stand-in for the EchoPointNG class MenuButton (the library is not served by Maven Central).
 * Here it is a {@link Menu} (an Echo2 Column of its items) that keeps its own text and icon as
 * properties.
 */
package echopointng;

import nextapp.echo2.app.ImageReference;

/**
 * Menu that opens from a button.
 */
public class MenuButton extends Menu {

    public MenuButton() {
    }

    public MenuButton( String text ) {
        super( text, null );
    }

    public MenuButton( String text, ImageReference icon ) {
        super( text, icon );
    }
}
