/*
 * Stand-in for the EchoPointNG class DirectHtml (the library is not served by Maven Central).
 * Here it is an Echo2 Label whose text is the HTML given; DirectHtmlPeer shows it as HTML.
 */
package echopointng;

import nextapp.echo2.app.Label;

/**
 * Holds a piece of HTML as the label text.
 */
public class DirectHtml extends Label {

    public DirectHtml( String html ) {
        super( html );
    }
}
