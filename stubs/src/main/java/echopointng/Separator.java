/*
 * Stand-in for the EchoPointNG class Separator (the library is not served by Maven Central).
 * Here it is an empty Echo2 Label that separates entries of a row or a menu.
 */
package echopointng;

import nextapp.echo2.app.Label;

/**
 * Empty separator entry.
 */
public class Separator extends Label {
}
