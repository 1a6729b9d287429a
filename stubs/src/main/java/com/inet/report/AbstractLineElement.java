/*
 * Stand-in for the report engine's line element: a line that may end in another section.
 */
package com.inet.report;

/**
 * A line element.
 */
public abstract class AbstractLineElement extends Element {

    private final Section endSection;

    private final int y2;

    AbstractLineElement( Section parent, Section endSection, int x, int y, int width, int y2 ) {
        super( LINE, parent, null, x, y, width, 0 );
        this.endSection = endSection;
        this.y2 = y2;
    }

    /** @return the section where the line ends */
    public Section getEndSection() {
        return endSection;
    }

    /** @return the y position of the end in the end section */
    public int getY2() {
        return y2;
    }
}
