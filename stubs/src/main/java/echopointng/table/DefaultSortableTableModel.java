/*
 * Stand-in for the EchoPointNG class table.DefaultSortableTableModel (the library is not served
 * by Maven Central). Here it is an Echo2 table model that shows the rows of an underlying model
 * sorted by one column, with comparators per column class.
 */
package echopointng.table;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import nextapp.echo2.app.event.TableModelEvent;
import nextapp.echo2.app.event.TableModelListener;
import nextapp.echo2.app.table.AbstractTableModel;
import nextapp.echo2.app.table.TableModel;

/**
 * Sorted view of a table model; changes of the underlying model sort it again.
 */
public class DefaultSortableTableModel extends AbstractTableModel implements SortableTableModel, TableModelListener {

    private final TableModel underlying;

    private final Map<Class<?>, Comparator<?>> comparators = new HashMap<Class<?>, Comparator<?>>();

    private int sortColumn = -1;

    private int directive = NOT_SORTED;

    /** model row of each view row */
    private int[] rows = new int[0];

    public DefaultSortableTableModel( TableModel underlying ) {
        this.underlying = underlying;
        underlying.addTableModelListener( this );
        sort();
    }

    public TableModel getUnderlyingTableModel() {
        return underlying;
    }

    /**
     * Sets the comparator for the values of columns whose class is the given one.
     */
    public void setColumnComparator( Class<?> columnClass, Comparator<?> comparator ) {
        comparators.put( columnClass, comparator );
        sort();
        fireTableDataChanged();
    }

    @Override
    public void sortByColumn( int column, int directive ) {
        this.sortColumn = column;
        this.directive = directive;
        sort();
        fireTableDataChanged();
    }

    /**
     * Same as {@link #sortByColumn(int, int)}.
     */
    public void setSortDirective( int column, int directive ) {
        sortByColumn( column, directive );
    }

    @Override
    public int getCurrentSortColumn() {
        return sortColumn;
    }

    @Override
    public int getSortDirective( int column ) {
        return column == sortColumn ? directive : NOT_SORTED;
    }

    @Override
    public int toUnsortedModelRowIndex( int viewRow ) {
        return rows()[viewRow];
    }

    @Override
    public int toSortedViewRowIndex( int modelRow ) {
        int[] rows = rows();
        for( int i = 0; i < rows.length; i++ ) {
            if( rows[i] == modelRow ) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getColumnCount() {
        return underlying.getColumnCount();
    }

    @Override
    public int getRowCount() {
        return underlying.getRowCount();
    }

    @Override
    public String getColumnName( int column ) {
        return underlying.getColumnName( column );
    }

    @Override
    public Class<?> getColumnClass( int column ) {
        return underlying.getColumnClass( column );
    }

    @Override
    public Object getValueAt( int column, int row ) {
        return underlying.getValueAt( column, toUnsortedModelRowIndex( row ) );
    }

    /**
     * The underlying model changed: sort again and pass the change on as a data change.
     */
    @Override
    public void tableChanged( TableModelEvent e ) {
        sort();
        fireTableDataChanged();
    }

    /**
     * @return the row mapping, sorted again if the underlying row count changed unnoticed
     */
    private int[] rows() {
        if( rows.length != underlying.getRowCount() ) {
            sort();
        }
        return rows;
    }

    private void sort() {
        int count = underlying.getRowCount();
        Integer[] order = new Integer[count];
        for( int i = 0; i < count; i++ ) {
            order[i] = Integer.valueOf( i );
        }
        if( directive != NOT_SORTED && sortColumn >= 0 && sortColumn < underlying.getColumnCount() ) {
            final int column = sortColumn;
            final int sign = directive == DESCENDING ? -1 : 1;
            final Comparator<Object> comparator = comparator( underlying.getColumnClass( column ) );
            Arrays.sort( order, new Comparator<Integer>() {
                @Override
                public int compare( Integer row1, Integer row2 ) {
                    return sign * comparator.compare( underlying.getValueAt( column, row1.intValue() ), underlying.getValueAt( column, row2.intValue() ) );
                }
            } );
        }
        rows = new int[count];
        for( int i = 0; i < count; i++ ) {
            rows[i] = order[i].intValue();
        }
    }

    /**
     * @return a comparator that uses the comparator set for the column class, else the one set for
     *         the class of both values, else natural order for comparable values of one class and
     *         text order otherwise; null sorts first
     */
    private Comparator<Object> comparator( final Class<?> columnClass ) {
        return new Comparator<Object>() {
            @Override
            @SuppressWarnings( "unchecked" )
            public int compare( Object o1, Object o2 ) {
                Comparator<Object> set = (Comparator<Object>)comparators.get( columnClass );
                if( set == null && o1 != null && o2 != null && o1.getClass() == o2.getClass() ) {
                    set = (Comparator<Object>)comparators.get( o1.getClass() );
                }
                if( set != null ) {
                    return set.compare( o1, o2 );
                }
                if( o1 == null || o2 == null ) {
                    return o1 == null ? (o2 == null ? 0 : -1) : 1;
                }
                if( o1 instanceof Comparable && o1.getClass() == o2.getClass() ) {
                    return ((Comparable<Object>)o1).compareTo( o2 );
                }
                return o1.toString().compareTo( o2.toString() );
            }
        };
    }
}
