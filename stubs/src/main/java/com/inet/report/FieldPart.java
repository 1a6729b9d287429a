/*
 * Stand-in for the report engine's field part: the value of a field inside a paragraph.
 */
package com.inet.report;

/**
 * A part of a paragraph that shows a field.
 */
public class FieldPart extends TextPart implements ReferenceHolder {

    private final Field field;

    FieldPart( Paragraph paragraph, Field field ) {
        super( paragraph, "" );
        this.field = field;
        field.addReferenceHolder( this );
    }

    /** @return the field shown */
    public Field getField() {
        return field;
    }

    @Override
    public ReferencedObject[] getReferencedObjects() {
        return new ReferencedObject[] { field };
    }
}
