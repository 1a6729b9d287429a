package com.inet.remote.gui.echo2;

import com.inet.remote.gui.StaticImageReference;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.WindowPaneEvent;
import nextapp.echo2.app.event.WindowPaneListener;

/**
 * An extended text field with a button to pick a date.
 */
public class DateTextField extends Grid {

    private TextField textField;

    private Button calendarButton;

    private Date date;

    private Locale locale;

    private boolean useTime;

    /**
     * Creates a new DateTextField without a date
     */
    public DateTextField() {
        this( null );
    }

    /**
     * Creates a new DateTextField
     * @param date the initial date
     */
    public DateTextField( Date date ) {
        super( 2 );
        this.date = date;
        this.locale = ApplicationInstance.getActive().getLocale();

        setInsets( new Insets( 0 ) );
        setColumnWidth( 0, new Extent( 95, Extent.PERCENT ) );
        textField = new TextField();
        textField.setWidth( new Extent( 99, Extent.PERCENT ) );
        textField.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                try {
                    // Enter parses with the field's locale and time setting; input that fails to
                    // parse leaves the old date and text untouched.
                    setDate( ( useTime ? DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.SHORT, locale )
                            : DateFormat.getDateInstance( DateFormat.MEDIUM, locale ) ).parse( textField.getText() ) );
                } catch( Exception ex ) {
                    // ignore unparsable input
                }
            }

        } );
        // Must run after textField is created, since it writes the formatted initial date into it.
        updateText();
        calendarButton = new Button( new StaticImageReference( "com/inet/remote/gui/template/images/navi_down.gif" ) );
        calendarButton.setInsets( new Insets( 2, 3, 2, 4 ) );
        calendarButton.addActionListener( new ActionListener() {

            // One picker instance is kept per field and reused for every click.
            private DatePickerDialog picker = new DatePickerDialog();

            @Override
            public void actionPerformed( ActionEvent e ) {
                picker.open( getDate(), new WindowPaneListener() {

                    @Override
                    public void windowPaneClosing( WindowPaneEvent e ) {
                        // Result 1 stands for a confirmed choice; any other close keeps the
                        // current date.
                        if( picker.getResult() == 1 ) {
                            setDate( picker.getDate() );
                        }
                    }
                } );
            }

        } );
        add( textField );
        add( calendarButton );
    }

    /**
     * Retrieves the selected date
     *
     * @return date in the textFields
     */
    public Date getDate() {
        try {
            // The date is read from the text each time, not from the stored field; with useTime
            // the format is MEDIUM date plus SHORT time.
            return ( useTime ? DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.SHORT, locale )
                    : DateFormat.getDateInstance( DateFormat.MEDIUM, locale ) ).parse( textField.getText() );
        } catch( ParseException e ) {
            // Text that fails to parse, including an empty field, clears the stored date and
            // returns null.
            date = null;
            return date;
        }
    }

    /**
     * Selects/Sets the date
     *
     * @param date date to set
     */
    public void setDate( Date date ) {
        this.date = date;
        updateText();
    }

    private void updateText() {
        DateFormat form = ( useTime ? DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.SHORT, locale )
                : DateFormat.getDateInstance( DateFormat.MEDIUM, locale ) );
        // A null date shows as an empty field.
        textField.setText( date == null ? "" : form.format( date ) );
    }

    /**
     * If true, a time is needed
     * @param useTime if true, a time is needed
     */
    public void setUseTime( boolean useTime ) {
        // Only later formatting and parsing use the new mode; text already shown is not
        // reformatted.
        this.useTime = useTime;
    }

}
