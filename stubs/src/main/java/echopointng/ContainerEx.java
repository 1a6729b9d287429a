/*
 * Stand-in for the EchoPointNG class ContainerEx (the library is not served by Maven Central).
 * Here it is an Echo2 Column that may hold panes; position, size and scrolling are kept as
 * component properties.
 */
package echopointng;

import nextapp.echo2.app.Column;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.FillImage;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Pane;
import nextapp.echo2.app.PaneContainer;

/**
 * Container with position, size and z-index settings.
 */
public class ContainerEx extends Column implements Pane, PaneContainer {

    public void setPosition( int position ) {
        setProperty( "position", Integer.valueOf( position ) );
    }

    public void setLeft( Extent left ) {
        setProperty( "left", left );
    }

    public void setTop( Extent top ) {
        setProperty( "top", top );
    }

    public Extent getWidth() {
        return (Extent)getProperty( "width" );
    }

    public void setWidth( Extent width ) {
        setProperty( "width", width );
    }

    public Extent getHeight() {
        return (Extent)getProperty( "height" );
    }

    public void setHeight( Extent height ) {
        setProperty( "height", height );
    }

    public void setZIndex( int zIndex ) {
        setProperty( "zIndex", Integer.valueOf( zIndex ) );
    }

    public void setBackgroundImage( FillImage image ) {
        setProperty( "backgroundImage", image );
    }

    public void setOutsets( Insets outsets ) {
        setProperty( "outsets", outsets );
    }

    public void setScrollBarPolicy( int policy ) {
        setProperty( "scrollBarPolicy", Integer.valueOf( policy ) );
    }
}
