/*
 * Stand-in for the Echo2 Extras class CalendarSelect (the library is not served by Maven
 * Central). Here it is an Echo2 TextField that shows the date as yyyy-MM-dd and reads a typed
 * date back from it.
 */
package nextapp.echo2.extras.app;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nextapp.echo2.app.TextField;

/**
 * Date selection as a text field.
 */
public class CalendarSelect extends TextField {

    private static final String FORMAT = "yyyy-MM-dd";

    private Date date;

    public void setDate( Date date ) {
        this.date = date;
        setText( date == null ? "" : new SimpleDateFormat( FORMAT ).format( date ) );
    }

    /**
     * @return the date set, or the date typed in its place; the set date if the text is no date
     */
    public Date getDate() {
        String text = getText();
        if( text == null || text.trim().isEmpty() || (date != null && text.equals( new SimpleDateFormat( FORMAT ).format( date ) )) ) {
            return date;
        }
        try {
            return new SimpleDateFormat( FORMAT ).parse( text.trim() );
        } catch( ParseException e ) {
            return date;
        }
    }
}
