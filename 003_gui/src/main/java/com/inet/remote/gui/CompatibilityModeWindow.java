/*
 * Builds a non-modal notice window that explains the browser compatibility mode and attaches
 * itself to the active application's default window as soon as it is constructed. The constructor
 * stores the language resources first and then lays out a one-column grid holding the text with
 * its icon above a centered row with one OK button that closes the pane.
 */
package com.inet.remote.gui;

import com.inet.remote.gui.i18n.Msg;

import echopointng.LabelEx;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * Displays a notice about the browser compatibility mode.
 *
 */
public class CompatibilityModeWindow extends WindowPane {

    private final Msg msg;

    /**
     * Creates the notice window and shows it in the default window.
     *
     * @param msg language resources
     */
    public CompatibilityModeWindow( Msg msg )
    {
        // Assigned before initLayout because initLayout reads msg for the title, the text and the
        // button label.
        this.msg = msg;
        initLayout();
        // Requires an active ApplicationInstance on the current thread, so callers only construct
        // the window and never add it themselves.
        ApplicationInstance.getActive().getDefaultWindow().getContent().add( this );
        setVisible( true );
    }

    private void initLayout()
    {
        setTitle( msg.getMsg( "compatibility.mode.title" ) );
        setWidth( new Extent( 550 ) );
        setHeight( new Extent( 200 ) );
        // Pins the pane to the top edge; no horizontal position is set here.
        setPositionY( new Extent( 0 ) );
        setModal( false );

        // A single column stacks the text label above the button row.
        Grid grid = new Grid( 1 );
        grid.setInsets( new Insets( 5 ) );
        grid.setWidth( new Extent( 100, Extent.PERCENT ) );
        grid.setHeight( new Extent( 100, Extent.PERCENT ) );
        LabelEx lbText = new LabelEx( msg.getMsg( "compatibility.mode.text" ) );
        lbText.setIconTextMargin( new Extent( 15 ) );
        lbText.setIcon( new StaticImageReference( "/com/inet/remote/gui/template/images/compatibilitymode.jpg" ) );
        // Line breaks in the localized text are shown as line breaks.
        lbText.setIntepretNewlines( true );
        grid.add( lbText );
        Row buttonPane = new Row();
        buttonPane.setAlignment( Alignment.ALIGN_CENTER );
        buttonPane.setCellSpacing( new Extent( 5 ) );
        grid.add( buttonPane );
        Button button = new Button( msg.getMsg( "gui.label.ok" ) );
        button.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Closes the pane through the WindowPane close handling.
                userClose();
            }
        } );
        buttonPane.add( button );

        add( grid );
    }
}
