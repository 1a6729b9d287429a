/*
 * Stand-in for the report engine's section: a band of an area holding elements; sizes are in
 * twips (1/1440 inch).
 */
package com.inet.report;

import com.inet.report.chart.plot.ChartStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A section of an area.
 */
public class Section {

    private final Area area;

    final List<Element> elements = new ArrayList<>();

    private int height = 300;

    private boolean suppress;

    private boolean suppressIfBlank;

    Section( Area area ) {
        this.area = area;
    }

    /** @return the area */
    public Area getArea() {
        return area;
    }

    private <E extends Element> E add( E element ) {
        elements.add( element );
        return element;
    }

    /**
     * @param field the field shown
     * @param x the x position
     * @param y the y position
     * @param width the width
     * @param height the height
     * @return the new field element
     */
    public FieldElement addFieldElement( Field field, int x, int y, int width, int height ) {
        return add( new FieldElement( this, field, x, y, width, height ) );
    }

    /**
     * @param field the binary field with the picture
     * @param x the x position
     * @param y the y position
     * @param width the width
     * @param height the height
     * @return the new picture element
     */
    public DatabasePicture addDatabasePicture( DatabaseField field, int x, int y, int width, int height ) {
        return add( new DatabasePicture( this, field, x, y, width, height ) );
    }

    /**
     * @param style the chart style
     * @param x the x position
     * @param y the y position
     * @param width the width
     * @param height the height
     * @return the new chart
     */
    public Chart2 addChart2( ChartStyle style, int x, int y, int width, int height ) {
        return add( new Chart2( this, style.getDefaultPlot(), x, y, width, height ) );
    }

    /**
     * @param x the x position
     * @param y the y position
     * @param width the width
     * @param height the height
     * @return the new, empty text element
     */
    public Text addText( int x, int y, int width, int height ) {
        return add( new Text( this, x, y, width, height ) );
    }

    /** @return the elements */
    public Element[] getElements() {
        return elements.toArray( new Element[0] );
    }

    /** @return the elements as a vector */
    public Vector<Element> getElementsV() {
        return new Vector<>( elements );
    }

    /**
     * @param element the element to remove
     */
    public void remove( Element element ) {
        if( elements.remove( element ) ) {
            element.detach();
        }
    }

    /** @return the height */
    public int getHeight() {
        return height;
    }

    /** @param height the height */
    public void setHeight( int height ) {
        this.height = height;
    }

    /** @return the printable width of the page */
    public int getWidth() {
        return area.getEngine().getReportProperties().getPrintableWidth();
    }

    /** @return whether the section is hidden */
    public boolean isSuppress() {
        return suppress;
    }

    /** @param suppress whether the section is hidden */
    public void setSuppress( boolean suppress ) {
        this.suppress = suppress;
    }

    /** @return whether the section is hidden when it has nothing to show */
    public boolean getSuppressIfBlank() {
        return suppressIfBlank;
    }

    /** @param suppressIfBlank whether the section is hidden when it has nothing to show */
    public void setSuppressIfBlank( boolean suppressIfBlank ) {
        this.suppressIfBlank = suppressIfBlank;
    }
}
