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
import nextapp.echo2.webrender.ClientProperties;

/**
 * Dialog for picking a date from a calendar.
 * 
 */
public class DatePickerDialog
{

    /**
     * 0 means Cancel and 1 means OK. It stays 0 if the pane is closed some other way.
     */
    private int result = 0;

    private WindowPane dialog = null;

    private Date date = null;

    private CalendarSelect calendar;

    /**
     * Resolves the locale from the active application when the object is built, so the dialog has
     * to be created inside an active application context.
     */
    private Msg msg = new Msg( ApplicationInstance.getActive().getLocale(), "com.inet.remote.gui.i18n.LanguageResources", getClass().getClassLoader() );

    /**
     * Open the dialog for the given date. You can add a window pane listener to
     * the dialog if you need more information about the closing state
     * 
     * @param date the initial active date
     * @param listener a window listener
     */
    public void open( Date date, WindowPaneListener listener )
    {
        this.date = date;
        buildDialog();

        if( listener != null )
        {
            dialog.addWindowPaneListener( listener );
        }

        ApplicationInstance.getActive().getDefaultWindow().getContent().add( this.dialog );
    }

    private void buildDialog()
    {
        this.dialog = new WindowPane( msg.getMsg( "gui.label.date" ), new Extent( 250 ), new Extent( 270 ) ); //$NON-NLS-1$
        this.dialog.setModal( true );
        this.dialog.setResizable( false );
        this.dialog.setDefaultCloseOperation( WindowPane.DISPOSE_ON_CLOSE );

        Grid grid = new Grid( 1 );
        grid.setInsets( new Insets( 10 ) );
        grid.setWidth( new Extent( 100, Extent.PERCENT ) );
        grid.setHeight( new Extent( 100, Extent.PERCENT ) );

        // create the calendar

        this.calendar = new CalendarSelect();
        // With no initial date, the calendar starts at the current time.
        if( date == null )
        {
            this.calendar.setDate( new Date( System.currentTimeMillis() ) );
        }
        else
        {
            this.calendar.setDate( date );
        }

        grid.add( this.calendar );

        Row row = new Row();
        row.setAlignment( Alignment.ALIGN_RIGHT );
        row.setCellSpacing( new Extent( 10 ) );
        row.setInsets( new Insets( 0 ) );

        Button okButton = new Button( msg.getMsg( "gui.label.ok" ) ); //$NON-NLS-1$
        okButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                result = 1;
                dialog.userClose();
            }
        } );

        Button cancelButton = new Button( msg.getMsg( "gui.label.cancel" ) ); //$NON-NLS-1$
        cancelButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                result = 0;
                dialog.userClose();
            }
        } );

        ClientProperties p = ( (ContainerContext)ApplicationInstance.getActive().getContextProperty( ContainerContext.CONTEXT_PROPERTY_NAME ) ).getClientProperties();
        // Throws if the client reports no platform string, because toLowerCase is called on the
        // result directly.
        String platformName = p.getString( ClientProperties.NAVIGATOR_PLATFORM ).toLowerCase();

        // OK button first on Windows, Cancel button first on other platforms
        if( platformName.startsWith( "win" ) ) //$NON-NLS-1$
        {
            row.add( okButton );
            row.add( cancelButton );
        }
        else
        {
            row.add( cancelButton );
            row.add( okButton );
        }

        grid.add( row );

        dialog.add( grid );

    }

    /**
     * <li>A return value of zero signals Cancel.
     * <li>A return value of one signals OK.
     * 
     * @return The configuration as described.
     */
    public int getResult()
    {
        return this.result;
    }

    /**
     * Returns the calendar's current selection whether the user pressed OK or Cancel. Check
     * getResult first. Throws before open has been called, because the calendar does not exist
     * yet.
     */
    public Date getDate()
    {
        return this.calendar.getDate();
    }

}
