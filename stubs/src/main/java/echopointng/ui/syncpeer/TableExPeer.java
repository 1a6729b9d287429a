/*
 * Stand-in for the EchoPointNG rendering peer of TableEx (the library is not served by Maven
 * Central). Here it renders like the Echo2 core table peer, which it extends unchanged.
 */
package echopointng.ui.syncpeer;

import nextapp.echo2.webcontainer.syncpeer.TablePeer;

/**
 * Table peer that subclasses can extend.
 */
public class TableExPeer extends TablePeer {
}
