/*
 * Shows a modal Echo2 window where the user picks a date and confirms or cancels. show() stores
 * the start date, builds the window through buildDialog() and adds it to the active application's
 * default window. The OK and Cancel handlers set result before closing, so a WindowPaneListener
 * passed to show() can read getResult() and getDate() while the window closes. The Msg field is
 * created when the object is constructed, so construction needs an active ApplicationInstance.
 */
package com.inet.remote.gui.echo2;

import com.inet.remote.gui.i18n.Msg;

import java.util.Date;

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
import nextapp.echo2.extras.app.CalendarSelect;
import nextapp.echo2.webcontainer.ContainerContext;

/**
 * Exports a simple dialog to select a date.
 * After closing, {@link #getResult()} returns either {@link ServerFileChooser#RESULT_OK} or {@link ServerFileChooser#RESULT_CANCEL}
 */
public class CalendarDialog
{

    /** The result of the dialog. */
    private int result = ServerFileChooser.RESULT_CANCEL;

    /** The content of the dialog. */
    private WindowPane dialog;

    /**
     *  selected date
     */
    private Date date = null;

    /**
     * calendar select
     */
    private CalendarSelect calendarSelect;

    /**
     * locale support
     */
    private Msg msg = new Msg( ApplicationInstance.getActive().getLocale(), "com.inet.remote.gui.i18n.LanguageResources", getClass().getClassLoader() );

    /**
     * Shows the dialog
     *
     * @param date
     *            date
     * @param listener
     *            closing listener
     */
    public void show( Date date, WindowPaneListener listener)
    {
        // The stored date only seeds the calendar; getDate() later reads the calendar widget, not
        // this field.
        this.date = date;
        buildDialog();
        if(listener != null)
        {
            dialog.addWindowPaneListener( listener );
        }
        // Adding the pane to the default window's content is what makes it appear; the modal flag
        // keeps input on it until it closes.
        ApplicationInstance.getActive().getDefaultWindow().getContent().add( dialog );
    }

    /**
     * Builds a fresh 250x270 pane each time it is called, with a one-column grid that holds the
     * calendar above a right-aligned button row. Any existing calendarSelect is replaced.
     */
    private void buildDialog()
    {
        dialog = new WindowPane( msg.getMsg( "gui.label.date" ), new Extent( 250 ), new Extent( 270 ) );
        dialog.setModal( true );
        dialog.setResizable( false );
        dialog.setDefaultCloseOperation( WindowPane.DISPOSE_ON_CLOSE );

        final Grid calendarPanelGrid = new Grid(1);
        calendarPanelGrid.setInsets(new Insets(10));
        calendarPanelGrid.setWidth(new Extent( 100, Extent.PERCENT ));
        calendarPanelGrid.setHeight(new Extent( 100, Extent.PERCENT ));

        calendarSelect = new CalendarSelect();
        // With no date given, the calendar starts at the current server time.
        if (date == null)
        {
            calendarSelect.setDate( new Date( System.currentTimeMillis() ) );
        }
        else
        {
            calendarSelect.setDate( date );
        }
        calendarPanelGrid.add(calendarSelect);

        Row row = new Row();
        row.setAlignment( Alignment.ALIGN_RIGHT );
        row.setCellSpacing( new Extent( 10 ) );
        row.setInsets( new Insets( 0 ) );

        Button okButton = new Button( msg.getMsg( "gui.label.ok" ) );
        okButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // result is set before userClose() so that closing listeners already see
                // RESULT_OK; closing through the window's own close box leaves the initial
                // RESULT_CANCEL.
                result = ServerFileChooser.RESULT_OK;

                dialog.userClose();
            }
        } );

        Button cancelButton = new Button( msg.getMsg( "gui.label.cancel" ) );
        cancelButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                result = ServerFileChooser.RESULT_CANCEL;
                dialog.userClose();
            }
        } );

        // button order depending on platform
        String platform = ( (ContainerContext)ApplicationInstance.getActive().getContextProperty(
            ContainerContext.CONTEXT_PROPERTY_NAME ) ).getClientProperties().getString( "navigatorPlatform" ).toLowerCase();
        // The client reports its platform, which is lowercased first; a value such as "win32" puts
        // OK before Cancel, and any other platform puts Cancel first.
        if( platform.startsWith( "win" ) )
        {
            row.add( okButton );
            row.add( cancelButton );
        }
        else
        {
            row.add( cancelButton );
            row.add( okButton );
        }

        calendarPanelGrid.add(row);

        dialog.add( calendarPanelGrid );
    }

    /**
     * @return result of dialog = RESULT_OK or RESULT_CANCEL
     */
    public int getResult()
    {
        return result;
    }

    /**
     * @return date
     */
    public Date getDate()
    {
        // Returns the calendar's current date whatever the result was, so callers check
        // getResult() first; calendarSelect exists only after show() has built the dialog.
        return calendarSelect.getDate();
    }

}
