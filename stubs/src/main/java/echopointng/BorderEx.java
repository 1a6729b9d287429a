/*
 * Stand-in for the EchoPointNG class BorderEx (the library is not served by Maven Central).
 * Here it is an Echo2 Border built from the first of the four sides given; Echo2 draws one border
 * for all sides.
 */
package echopointng;

import nextapp.echo2.app.Border;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Extent;

/**
 * Border with four sides, each as size, color and style, in the order given.
 */
public class BorderEx extends Border {

    public BorderEx( Extent size1, Color color1, int style1, Extent size2, Color color2, int style2, Extent size3, Color color3, int style3,
                     Extent size4, Color color4, int style4 ) {
        // Only the first side is kept; EchoPointNG's BorderEx keeps all four sides.
        super( size1, color1, style1 );
    }
}
