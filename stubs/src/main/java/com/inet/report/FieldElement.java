/*
 * Stand-in for the report engine's field element: shows the value of a field.
 */
package com.inet.report;

/**
 * An element showing a field.
 */
public class FieldElement extends Element {

    FieldElement( Section parent, Field field, int x, int y, int width, int height ) {
        super( FIELD, parent, field, x, y, width, height );
    }
}
