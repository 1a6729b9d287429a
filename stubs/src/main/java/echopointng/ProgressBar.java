/*
 * Stand-in for the EchoPointNG class ProgressBar (the library is not served by Maven Central).
 * Here it is an Echo2 Label that shows the current value as a percentage of its range.
 */
package echopointng;

import nextapp.echo2.app.Label;

/**
 * Progress between a minimum and a maximum, shown as "n %".
 */
public class ProgressBar extends Label {

    private final int minimum;

    private final int maximum;

    public ProgressBar( int minimum, int maximum ) {
        this.minimum = minimum;
        this.maximum = maximum;
        setValue( minimum );
    }

    public void setValue( int value ) {
        int range = maximum - minimum;
        setText( (range > 0 ? (value - minimum) * 100 / range : 0) + " %" );
    }
}
