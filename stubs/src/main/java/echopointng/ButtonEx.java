/*
 * Stand-in for the EchoPointNG class ButtonEx (the library is not served by Maven Central).
 * Here it is a plain Echo2 Button that the menu items build on and styles are registered for.
 */
package echopointng;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.ImageReference;

/**
 * Echo2 button; rendered by the core button peer.
 */
public class ButtonEx extends Button {

    public ButtonEx( String text ) {
        super( text );
    }

    public ButtonEx( String text, ImageReference icon ) {
        super( text, icon );
    }
}
