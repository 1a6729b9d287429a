package com.inet.remote.gui.echo2;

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
import nextapp.echo2.app.event.WindowPaneListener;

/**
 * A Dialog for confirmations of informations for a user.
 */
public class ConfirmationDialog {

    /** Shows an error */
    public static final int TYPE_ERROR = 0;

    /** Display informations */
    public static final int TYPE_INFORMATION = 1;

    /** Ask the user an either-or question. */
    public static final int TYPE_QUESTION = 2;

    /** Result of the Dialog */
    public static final int RESULT_NO = 0;

    /** Result of the Dialog */
    public static final int RESULT_YES = 1;

    /**
     * Stays RESULT_NO unless the yes button is pressed, so closing the pane any other way reads as
     * a refusal.
     */
    private int result = 0;

    /**
     * Opens the dialog.
     *
     * @param title title of the dialog
     * @param message the message
     * @param type the type of the dialog
     * @param width the width of the dialog
     * @param listener WindowPane listener for closing
     */
    public ConfirmationDialog( String title, String message, int type, int width, WindowPaneListener listener ) {
        // Defaults the initial height to 190 pixels.
        this( title, message, type, width, 190, listener );
    }

    /**
     * Opens the dialog.
     *
     * @param title title of the dialog
     * @param message the message
     * @param type the type of the dialog
     * @param width the width of the dialog
     * @param height the initial height of the dialog
     * @param listener WindowPane listener for closing
     */
    public ConfirmationDialog( String title, String message, int type, int width, int height, WindowPaneListener listener ) {
        // Reset explicitly so a dialog closed without a button choice reports RESULT_NO.
        result = RESULT_NO;
        // create Message
        Msg msg = new Msg( ApplicationInstance.getActive().getLocale(), "com.inet.remote.gui.i18n.LanguageResources", getClass()
                .getClassLoader() );
        final WindowPane pane = new WindowPane( title, new Extent( width ), new Extent( height ) );
        pane.setModal( true );
        pane.setResizable( true );
        // Value 2 is passed straight to the pane's default close operation; the buttons close
        // through userClose so listeners see the close.
        pane.setDefaultCloseOperation( 2 );
        pane.setInsets( new Insets( 10 ) );
        Grid grid = new Grid( 1 );
        grid.setInsets( new Insets( 5 ) );
        grid.setWidth( new Extent( 100, Extent.PERCENT ) );
        grid.setHeight( new Extent( 100, Extent.PERCENT ) );
        LabelEx labelForMessage = new LabelEx( message );
        labelForMessage.setIntepretNewlines( true );
        grid.add( labelForMessage );
        Row row = new Row();
        row.setAlignment( Alignment.ALIGN_CENTER );
        row.setCellSpacing( new Extent( 5 ) );
        grid.add( row );

        // The listener is attached before the buttons exist so it is notified on every close; read
        // getResult from its windowPaneClosing callback, since result is set before userClose.
        if( listener != null ) {
            pane.addWindowPaneListener( listener );
        }

        // Set Buttons and Result
        switch( type ) {
            // Information and error dialogs share one OK button and never change the result.
            case TYPE_INFORMATION :
            case TYPE_ERROR :
                Button ok = new Button( msg.getMsg( "gui.label.ok" ) );
                ok.addActionListener( new ActionListener() {

                    @Override
                    public void actionPerformed( ActionEvent e ) {
                        pane.userClose();
                    }
                } );
                row.add( ok );
                break;
            case TYPE_QUESTION :
                Button yes = new Button( msg.getMsg( "gui.label.yes" ) );
                yes.addActionListener( new ActionListener() {

                    @Override
                    public void actionPerformed( ActionEvent e ) {
                        // Result must be set before userClose, because close listeners read it
                        // during closing.
                        result = RESULT_YES;
                        pane.userClose();
                    }
                } );
                row.add( yes );

                Button no = new Button( msg.getMsg( "gui.label.no" ) );
                no.addActionListener( new ActionListener() {

                    @Override
                    public void actionPerformed( ActionEvent e ) {
                        result = RESULT_NO;
                        pane.userClose();
                    }
                } );
                row.add( no );
                break;
            // An unknown type shows the message with no buttons; only the pane's own close removes
            // it.
            default :
                break;
        }

        pane.add( grid );

        // The pane is added to the active window's content, so the constructor must run on a
        // thread with an active application instance.
        ApplicationInstance.getActive().getDefaultWindow().getContent().add( pane );
        pane.setVisible( true );
    }

    /**
     * Opens the dialog.
     *
     * @param title title of the dialog
     * @param message the message
     * @param type the type of the dialog
     * @param listener WindowPane listener for closing
     */
    public ConfirmationDialog( String title, String message, int type, WindowPaneListener listener ) {
        // Defaults the width to 450 pixels, and with the next constructor the height to 190.
        this( title, message, type, 450, listener );
    }

    /**
     * Retrieves the result of the dialog.
     *
     * @return result
     */
    public int getResult() {
        // RESULT_YES only after the yes button was pressed, otherwise RESULT_NO.
        return result;
    }

}
