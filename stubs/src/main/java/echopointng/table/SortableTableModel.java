/*
 * Stand-in for the EchoPointNG interface table.SortableTableModel (the library is not served by
 * Maven Central). Here it is a table model that shows the rows of another model in sorted order.
 */
package echopointng.table;

import nextapp.echo2.app.table.TableModel;

/**
 * Sorted view of a table model. View rows are the rows as shown, model rows those of the
 * underlying model.
 */
public interface SortableTableModel extends TableModel {

    int NOT_SORTED = 0;

    int ASCENDING = 1;

    int DESCENDING = 2;

    /**
     * Sorts the rows by the column.
     *
     * @param directive {@link #ASCENDING}, {@link #DESCENDING} or {@link #NOT_SORTED}
     */
    void sortByColumn( int column, int directive );

    /**
     * @return the column sorted by, -1 if none
     */
    int getCurrentSortColumn();

    /**
     * @return the directive of the column, {@link #NOT_SORTED} for a column not sorted by
     */
    int getSortDirective( int column );

    int toUnsortedModelRowIndex( int viewRow );

    int toSortedViewRowIndex( int modelRow );
}
