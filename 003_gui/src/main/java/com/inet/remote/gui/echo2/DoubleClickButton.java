package com.inet.remote.gui.echo2;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.event.ActionEvent;

/**
 * A button that also reports double clicks: a double click fires an action event with the command
 * "dblActionCommand" (see {@link DoubleClickButtonPeer}).
 */
public class DoubleClickButton extends Button {

    private static final long serialVersionUID = 1L;

    /**
     * Input name and action command of a double click.
     */
    public static final String INPUT_DOUBLE_CLICK = "dblActionCommand";

    /**
     * {@inheritDoc}
     */
    @Override
    public void processInput( String inputName, Object inputValue ) {
        // Normal input is handled first, so single clicks keep working. A double click fires an
        // extra event whose command tells it apart from a click.
        super.processInput( inputName, inputValue );
        if( INPUT_DOUBLE_CLICK.equals( inputName ) ) {
            fireActionPerformed( new ActionEvent( this, INPUT_DOUBLE_CLICK ) );
        }
    }
}
