/*
 * Stand-in for the report engine's element: a box in a section at a place and size in twips,
 * showing a field, a text, a picture or a chart.
 */
package com.inet.report;

/**
 * An element of a section.
 */
public class Element implements ReferenceHolder {

    /** type of a field element */
    public static final int FIELD = 1;
    /** type of a text */
    public static final int TEXT = 2;
    /** type of a database picture */
    public static final int DATABASE_PICTURE = 3;
    /** type of a line */
    public static final int LINE = 4;
    /** type of a chart */
    public static final int CHART2 = 42;

    /** left alignment */
    public static final int ALIGN_LEFT = 1;

    private final int type;

    Section parent;

    private final Field field;

    private final int x;

    private final int y;

    private final int width;

    private final int height;

    private int horAlign = ALIGN_LEFT;

    Element( int type, Section parent, Field field, int x, int y, int width, int height ) {
        this.type = type;
        this.parent = parent;
        this.field = field;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        if( field != null ) {
            field.addReferenceHolder( this );
        }
    }

    /** @return the kind of the element */
    public int getType() {
        return type;
    }

    /** @return the section that holds the element */
    public Section getParent() {
        return parent;
    }

    /** @return the engine of the element */
    public Engine getEngine() {
        return parent.getArea().getEngine();
    }

    /** @return the field shown, or null */
    public Field getField() {
        return field;
    }

    /** @return the x position in twips */
    public int getX() {
        return x;
    }

    /** @return the y position in twips */
    public int getY() {
        return y;
    }

    /** @return the width in twips */
    public int getWidth() {
        return width;
    }

    /** @return the height in twips */
    public int getHeight() {
        return height;
    }

    /** @return the horizontal alignment */
    public int getHorAlign() {
        return horAlign;
    }

    /** @param horAlign the horizontal alignment */
    public void setHorAlign( int horAlign ) {
        this.horAlign = horAlign;
    }

    /** @return the element's kind, place and size as text */
    public String paramString() {
        return getClass().getSimpleName() + "[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height
            + (field != null ? ",field=" + field.getRefName() : "") + "]";
    }

    @Override
    public ReferencedObject[] getReferencedObjects() {
        return field == null ? new ReferencedObject[0] : new ReferencedObject[] { field };
    }

    void detach() {
        if( field != null ) {
            field.removeReferenceHolder( this );
        }
    }
}
