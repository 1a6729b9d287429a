/*
 * Shows a modal, resizable window with a message and one button per choice, and records which
 * button closed it. The constructor builds and displays the dialog at once. Callers pass a
 * listener to learn when it closes, then call getResult. Each button sets the result to its
 * choice's position in the list and closes the window.
 */
package com.inet.remote.gui.echo2;

import com.inet.annotations.InternalApi;

import echopointng.LabelEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.WindowPaneListener;

/**
 * Display a message with multiple choices as buttons.
 *
 */
@InternalApi
public class MultipleChoiceDialog
{
    public static final int RESULT_CANCEL = -1;

    public static final int RESULT_OK = 0;

    private int result = RESULT_OK;

    private List<String> choices;

    /**
     * Create the dialog.
     *
     * @param title to display
     * @param message to display
     * @param choices the button choices in order from left to right
     * @param defaultChoice if defined
     * @param listener a window listener
     */
    public MultipleChoiceDialog( String title, String message, String[] choices, String defaultChoice, WindowPaneListener listener )
    {
        // Until a button is clicked the result stays at cancel, so closing the window by its own
        // close control reports -1.
        result = RESULT_CANCEL;
        // The choices are copied into a list so each button's listener can look up its index. With
        // duplicate labels, indexOf finds the first, so both buttons report the same index.
        this.choices = new ArrayList<String>( Arrays.asList( choices ) );
        final WindowPane dialog = new WindowPane( title, new Extent( 600 ), new Extent( 300 ) );
        dialog.setModal( true );
        dialog.setResizable( true );
        dialog.setDefaultCloseOperation( WindowPane.DISPOSE_ON_CLOSE );
        dialog.setInsets( new Insets( 10 ) );

        Grid grid = new Grid( 1 );
        grid.setInsets( new Insets( 5 ) );
        grid.setWidth( new Extent( 100, Extent.PERCENT ) );
        grid.setHeight( new Extent( 100, Extent.PERCENT ) );

        // Newlines in the message are rendered as line breaks.
        LabelEx label = new LabelEx( message );
        label.setIntepretNewlines( true );

        grid.add( label );

        if( listener != null )
        {
            dialog.addWindowPaneListener( listener );
        }

        // One column per choice puts all buttons on a single row, ordered as in the array.
        Grid buttonGrid = new Grid( choices.length );
        buttonGrid.setInsets( new Insets( 5 ) );
        buttonGrid.setWidth( new Extent( 100, Extent.PERCENT ) );

        Button defaultButton = null;
        for( final String choice : choices )
        {
            Button button = new Button( choice );
            // The render id drops non-word characters, for example "Don't save" gives
            // "choiceDontsave".
            button.setRenderId( "choice" + choice.replaceAll( "\\W", "" ) );
            button.addActionListener( new ActionListener()
            {
                @Override
                public void actionPerformed( ActionEvent e )
                {
                    // For choices {"Yes","No","Cancel"}, clicking "No" sets the result to 1 before
                    // the window closes.
                    result = MultipleChoiceDialog.this.choices.indexOf( choice );
                    dialog.userClose();
                }
            } );
            if( choice.equals( defaultChoice ) )
            {
                defaultButton = button;
            }
            buttonGrid.add( button );
        }

        grid.add( buttonGrid );
        dialog.add( grid );
        ApplicationInstance app = ApplicationInstance.getActive();
        app.getDefaultWindow().getContent().add( dialog );
        // Focus is set only after the dialog is added to the window content, and only when
        // defaultChoice exactly equals a label; otherwise no button is focused.
        if( defaultButton != null )
        {
            app.setFocusedComponent( defaultButton );
        }
        dialog.setVisible( true );
    }

    /**
     * Get the user selection index of the option choices or {@value #RESULT_CANCEL} if the
     * dialog was canceled.
     *
     * @return the index of the selected choice.
     */
    public int getResult()
    {
        return result;
    }
}
