/*
 * Stand-in for the EchoPointNG class DropDown (the library is not served by Maven Central).
 * Here it is an Echo2 Column: a row with the target component and a toggle button, and below it
 * the pop-up component, which is visible only while the drop down is expanded.
 */
package echopointng;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * Target with a toggle that shows or hides a pop-up component.
 */
public class DropDown extends Column {

    private final Row head = new Row();

    private final Button toggle = new Button();

    private Component target;

    private Component popUp;

    private boolean expanded;

    public DropDown() {
        toggle.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                setExpanded( !expanded );
            }
        } );
        head.add( toggle );
        add( head );
    }

    public void setTarget( Component target ) {
        if( this.target != null ) {
            head.remove( this.target );
        }
        this.target = target;
        head.add( target, 0 );
    }

    public void setPopUp( Component popUp ) {
        if( this.popUp != null ) {
            remove( this.popUp );
        }
        this.popUp = popUp;
        popUp.setVisible( expanded );
        add( popUp );
    }

    public void setExpanded( boolean expanded ) {
        this.expanded = expanded;
        if( popUp != null ) {
            popUp.setVisible( expanded );
        }
    }

    public void setToggleIcon( ImageReference icon ) {
        toggle.setIcon( icon );
    }

    public void setToggleRolloverIcon( ImageReference icon ) {
        toggle.setRolloverIcon( icon );
        toggle.setRolloverEnabled( icon != null );
    }

    public void setTogglePressedIcon( ImageReference icon ) {
        toggle.setPressedIcon( icon );
        toggle.setPressedEnabled( icon != null );
    }

    public void setPopUpOnRollover( boolean popUpOnRollover ) {
        setProperty( "popUpOnRollover", Boolean.valueOf( popUpOnRollover ) );
    }

    public void setPopUpNextToToggle( boolean popUpNextToToggle ) {
        setProperty( "popUpNextToToggle", Boolean.valueOf( popUpNextToToggle ) );
    }
}
