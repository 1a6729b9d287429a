package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout of the columns on the page, in twips (1440 an inch): the page width, the margins,
 * the gaps between the columns, the smallest width of a column and the widths of the columns
 * (the markers of the ruler).
 */
public class LayoutVO extends VO {

    /**
     * 12240 twips is 8.5 inches. With the default margins, 9360 twips (6.5 inches) are left for
     * the columns.
     */
    private int pageWidth = 12240;

    private int leftMargin = 1440;

    private int rightMargin = 1440;

    private int leftGap = 60;

    private int rightGap = 60;

    private int minWidth = 300;

    private List<Integer> markerWidth = new ArrayList<>();

    private boolean active;

    /**
     * Creates the layout of a letter page with one inch margins and no columns.
     */
    public LayoutVO() {
    }

    /**
     * @return the width of the page
     */
    public int getPageWidth() {
        return pageWidth;
    }

    /**
     * @return the left margin
     */
    public int getLeftMargin() {
        return leftMargin;
    }

    /**
     * @return the right margin
     */
    public int getRightMargin() {
        return rightMargin;
    }

    /**
     * @return the gap on the left of a column
     */
    public int getLeftGap() {
        return leftGap;
    }

    /**
     * @return the gap on the right of a column
     */
    public int getRightGap() {
        return rightGap;
    }

    /**
     * @return the smallest width of a column
     */
    public int getMinWidth() {
        return minWidth;
    }

    /**
     * @return the widths of the columns, the live list
     */
    public List<Integer> getMarkerWidth() {
        return markerWidth;
    }

    /**
     * Takes the widths of the columns.
     * @param widths the widths, numbers
     */
    public void setMarkerAsWidth( List<?> widths ) {
        List<Integer> list = new ArrayList<>();
        for( Object width : widths ) {
            // Each element must be a Number. Fractions are cut off, so 99.9 becomes 99.
            list.add( Integer.valueOf( ( (Number)width ).intValue() ) );
        }
        // This replaces the list, so a list returned earlier by getMarkerWidth no longer belongs
        // to the layout.
        markerWidth = list;
    }

    /**
     * @return true if the user set the widths of the columns
     */
    public boolean isActive() {
        return active;
    }

    /**
     * @param active true if the user set the widths of the columns
     */
    public void setActive( boolean active ) {
        this.active = active;
    }

    /**
     * Fits the widths into the given width: each keeps its share, none is below the smallest width,
     * and together they fill the width exactly (as far as the smallest widths allow). The list is
     * changed in place.
     * @param widths the widths, numbers; they become Integers
     * @param minWidth the smallest width of a column
     * @param width the width to fill
     * @return the same list
     */
    @SuppressWarnings( "unchecked" )
    public List<Integer> scaleWidth( List<? super Integer> widths, int minWidth, int width ) {
        int count = widths.size();
        // An empty list is returned untouched.
        if( count == 0 ) {
            return (List<Integer>)widths;
        }
        int[] values = new int[count];
        boolean[] fixed = new boolean[count];
        for( int i = 0; i < count; i++ ) {
            // Negative widths count as 0. Any element that is not a Number throws
            // ClassCastException.
            values[i] = Math.max( 0, ( (Number)widths.get( i ) ).intValue() );
        }
        int available = width;
        boolean changed = true;
        // Each pass that sets changed fixes at least one more column, so the loop ends after at
        // most count + 1 passes.
        while( changed ) {
            // scale the free columns over the width that the fixed ones leave; a column that falls
            // below the smallest width is fixed there and the others are scaled again
            changed = false;
            long sum = 0;
            int free = 0;
            for( int i = 0; i < count; i++ ) {
                if( !fixed[i] ) {
                    sum += values[i];
                    free++;
                }
            }
            // Every column is fixed at the smallest width. Their sum can then exceed the width.
            if( free == 0 ) {
                break;
            }
            // A pass measures against the width left at its start; columns fixed during the pass
            // only shrink the width for the next pass. For example, 100 and 900 over 1000 with a
            // smallest width of 300: 100 scales to 100, is fixed at 300 and leaves 700. The next
            // pass gives 900 the whole 700.
            int pass = available;
            for( int i = 0; i < count; i++ ) {
                if( !fixed[i] ) {
                    // The product is taken as a long so that a large width times a large share
                    // cannot overflow int. If all free widths are 0, the width is split evenly.
                    int scaled = (int)( sum > 0 ? values[i] * (long)pass / sum : pass / free );
                    if( scaled < minWidth ) {
                        values[i] = minWidth;
                        fixed[i] = true;
                        available -= minWidth;
                        changed = true;
                    }
                }
            }
            if( !changed ) {
                int used = 0;
                int last = -1;
                for( int i = 0; i < count; i++ ) {
                    if( !fixed[i] ) {
                        values[i] = (int)( sum > 0 ? values[i] * (long)available / sum : available / free );
                        used += values[i];
                        last = i;
                    }
                }
                // Integer division rounds each width down, and the last free column takes the
                // remainder so the widths add up to the width exactly. For example, widths 1, 1, 1
                // over 1000 with a smallest width of 300 give 333, 333, 334.
                values[last] += available - used;
            }
        }
        for( int i = 0; i < count; i++ ) {
            // The widths are written back as Integer, which is why the list is typed ? super
            // Integer.
            widths.set( i, Integer.valueOf( values[i] ) );
        }
        return (List<Integer>)widths;
    }

    /**
     * Takes over the page of another layout (page width, margins, gaps and smallest width) and
     * fits the widths of the columns into its usable width.
     * @param layout the layout whose page is taken
     */
    public void changeLayout( LayoutVO layout ) {
        pageWidth = layout.pageWidth;
        leftMargin = layout.leftMargin;
        rightMargin = layout.rightMargin;
        leftGap = layout.leftGap;
        rightGap = layout.rightGap;
        minWidth = layout.minWidth;
        // The page values are taken first because the usable width is derived from them. With the
        // defaults this is 12240 - 1440 - 1440 = 9360.
        scaleWidth( markerWidth, minWidth, pageWidth - leftMargin - rightMargin );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LayoutVO copy() {
        return (LayoutVO)super.copy();
    }
}
