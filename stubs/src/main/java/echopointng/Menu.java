/*
 * Stand-in for the EchoPointNG class Menu (the library is not served by Maven Central).
 * Here it is an Echo2 Column that shows its items one below the other, without a pop-up; the
 * pop-up settings are kept as component properties.
 */
package echopointng;

import java.util.ArrayList;
import java.util.List;

import nextapp.echo2.app.Border;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Insets;

/**
 * Menu holding {@link MenuItem}s, separators and sub menus.
 */
public class Menu extends Column {

    public Menu() {
    }

    public Menu( String text, ImageReference icon ) {
        setProperty( "text", text );
        setIcon( icon );
    }

    /**
     * @return the items that are direct children of this menu, in order
     */
    public MenuItem[] getMenuItems() {
        List<MenuItem> items = new ArrayList<MenuItem>();
        for( Component child : getComponents() ) {
            if( child instanceof MenuItem ) {
                items.add( (MenuItem)child );
            }
        }
        return items.toArray( new MenuItem[items.size()] );
    }

    public void setIcon( ImageReference icon ) {
        setProperty( "icon", icon );
    }

    public void setToolTipText( String text ) {
        setProperty( "toolTipText", text );
    }

    public void setRolloverBorder( Border border ) {
        setProperty( "rolloverBorder", border );
    }

    public void setOutsets( Insets outsets ) {
        setProperty( "outsets", outsets );
    }

    public void setWidth( Extent width ) {
        setProperty( "width", width );
    }

    public void setHeight( Extent height ) {
        setProperty( "height", height );
    }

    public void setIconTextMargin( Extent margin ) {
        setProperty( "iconTextMargin", margin );
    }

    public void setRolloverEnabled( boolean enabled ) {
        setProperty( "rolloverEnabled", Boolean.valueOf( enabled ) );
    }

    public void setMenuAlwaysOnTop( boolean alwaysOnTop ) {
        setProperty( "menuAlwaysOnTop", Boolean.valueOf( alwaysOnTop ) );
    }

    public void setOpenOption( int openOption ) {
        setProperty( "openOption", Integer.valueOf( openOption ) );
    }

    public void setClickToOpen( boolean clickToOpen ) {
        setProperty( "clickToOpen", Boolean.valueOf( clickToOpen ) );
    }

    public void setKeepAlive( boolean keepAlive ) {
        setProperty( "keepAlive", Boolean.valueOf( keepAlive ) );
    }

    public void setLeftOffset( int offset ) {
        setProperty( "leftOffset", Integer.valueOf( offset ) );
    }

    public void setTopOffset( int offset ) {
        setProperty( "topOffset", Integer.valueOf( offset ) );
    }

    public void setMenuInsets( Insets insets ) {
        setProperty( "menuInsets", insets );
    }

    public void setMenuOutsets( Insets outsets ) {
        setProperty( "menuOutsets", outsets );
    }

    public void setSubmenuImage( ImageReference image ) {
        setProperty( "submenuImage", image );
    }

    public void setSubmenuImageAlignment( int alignment ) {
        setProperty( "submenuImageAlignment", Integer.valueOf( alignment ) );
    }
}
