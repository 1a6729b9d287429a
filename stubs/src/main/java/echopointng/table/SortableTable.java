/*
 * Stand-in for the EchoPointNG class table.SortableTable (the library is not served by Maven
 * Central). Here it is an Echo2 table whose header cells are buttons: a click sorts the
 * SortableTableModel by that column, ascending first, and a second click on it descending.
 */
package echopointng.table;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.table.TableCellRenderer;

import echopointng.TableEx;

/**
 * Table over a {@link SortableTableModel}, sorted by clicks on the header.
 */
public class SortableTable extends TableEx {

    public SortableTable( SortableTableModel model ) {
        super( model );
        setDefaultHeaderRenderer( new SortHeaderRenderer() );
    }

    /**
     * Header cell: the column name with the sort direction, as a button that sorts.
     */
    private static class SortHeaderRenderer implements TableCellRenderer {

        @Override
        public Component getTableCellRendererComponent( final Table table, Object value, final int column, int row ) {
            final SortableTableModel model = (SortableTableModel)table.getModel();
            final int directive = model.getSortDirective( column );
            String text = value == null ? "" : value.toString();
            if( directive == SortableTableModel.ASCENDING ) {
                text += " \u25B2";
            } else if( directive == SortableTableModel.DESCENDING ) {
                text += " \u25BC";
            }
            Button button = new Button( text );
            button.addActionListener( new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    table.getSelectionModel().clearSelection();
                    model.sortByColumn( column, directive == SortableTableModel.ASCENDING ? SortableTableModel.DESCENDING : SortableTableModel.ASCENDING );
                }
            } );
            return button;
        }
    }
}
