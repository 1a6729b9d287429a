package com.inet.adhoc.base.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The column widths of the ruler fit the usable width of the page.
 */
public class LayoutVOTest {

    /**
     * The widths keep their shares of the total and are scaled to the usable width. For example,
     * 1000 and 3000 are a 1:3 split, so 9360 becomes 2340 and 7020.
     */
    @Test
    public void widthsKeepTheirSharesAndFillTheWidth() {
        LayoutVO layout = new LayoutVO();
        List<Integer> widths = new ArrayList<>( Arrays.asList( 1000, 3000 ) );
        assertEquals( Arrays.asList( 2340, 7020 ), layout.scaleWidth( widths, 300, 9360 ) );
        // odd widths: the rest of the rounding goes to the last column
        assertEquals( Arrays.asList( 3333, 3333, 3334 ), layout.scaleWidth( new ArrayList<>( Arrays.asList( 1, 1, 1 ) ), 300, 10000 ) );
    }

    @Test
    public void narrowColumnsStayAtTheSmallestWidth() {
        LayoutVO layout = new LayoutVO();
        List<Object> widths = new ArrayList<>( Arrays.asList( 10, 4990, 5000 ) );
        // scaleWidth changes the given list in place, so the list itself is checked. The 10 is
        // raised to the smallest width of 300. The remaining 5700 is split in the ratio 4990:5000,
        // which gives 2847, and the rounding rest of 2853 goes to the last column.
        layout.scaleWidth( widths, 300, 6000 );
        assertEquals( Arrays.asList( 300, 2847, 2853 ), widths );
        // more columns than fit: each keeps the smallest width
        assertEquals( Arrays.asList( 300, 300, 300 ), layout.scaleWidth( new ArrayList<>( Arrays.asList( 1, 2, 3 ) ), 300, 600 ) );
    }

    @Test
    public void changeLayoutFitsTheWidthsToTheNewPage() {
        LayoutVO layout = new LayoutVO();
        layout.setMarkerAsWidth( Arrays.asList( 4680, 4680 ) );
        LayoutVO same = layout.copy();
        // Fitting to an equal layout leaves the copy equal to the original.
        same.changeLayout( layout );
        assertEquals( layout, same );
        LayoutVO wide = new LayoutVO();
        wide.setMarkerAsWidth( Arrays.asList( 1000, 1000 ) );
        // The 1000 and 1000 take the other layout's widths of 4680 each.
        wide.changeLayout( layout );
        assertEquals( Arrays.asList( 4680, 4680 ), wide.getMarkerWidth() );
    }
}
