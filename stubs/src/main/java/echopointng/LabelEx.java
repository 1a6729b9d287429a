/*
 * Stand-in for the EchoPointNG class LabelEx (the library is not served by Maven Central).
 * Here it is an Echo2 Label that keeps the extra layout settings as component properties.
 */
package echopointng;

import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;

/**
 * Label with size, insets and the newline setting stored as properties.
 */
public class LabelEx extends Label {

    public LabelEx() {
    }

    public LabelEx( String text ) {
        super( text );
    }

    public void setIntepretNewlines( boolean intepretNewlines ) {
        setProperty( "intepretNewlines", Boolean.valueOf( intepretNewlines ) );
    }

    public void setWidth( Extent width ) {
        setProperty( "width", width );
    }

    public void setHeight( Extent height ) {
        setProperty( "height", height );
    }

    public void setInsets( Insets insets ) {
        setProperty( "insets", insets );
    }
}
