/*
 * Stand-in for the EchoPointNG class TableEx (the library is not served by Maven Central).
 * Here it is a plain Echo2 Table with a shortcut for the renderer of all cells.
 */
package echopointng;

import nextapp.echo2.app.Table;
import nextapp.echo2.app.table.TableCellRenderer;
import nextapp.echo2.app.table.TableModel;

/**
 * Echo2 table; rendered by the core table peer.
 */
public class TableEx extends Table {

    public TableEx( TableModel model ) {
        super( model );
    }

    /**
     * Sets the renderer for cells of every column class that has no renderer of its own.
     */
    public void setDefaultRenderer( TableCellRenderer renderer ) {
        setDefaultRenderer( Object.class, renderer );
    }
}
