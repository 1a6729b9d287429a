/*
 * Stand-in for the EchoPointNG class table.DefaultTableCellRendererEx (the library is not served
 * by Maven Central). Here it renders cells like the Echo2 DefaultTableCellRenderer.
 */
package echopointng.table;

import nextapp.echo2.app.table.DefaultTableCellRenderer;

/**
 * Cell renderer showing each value as a label.
 */
public class DefaultTableCellRendererEx extends DefaultTableCellRenderer {
}
