/*
 * Stand-in for the report engine's database picture: shows a picture held in a binary column.
 */
package com.inet.report;

/**
 * An element showing a picture of a database field.
 */
public class DatabasePicture extends Element {

    DatabasePicture( Section parent, DatabaseField field, int x, int y, int width, int height ) {
        super( DATABASE_PICTURE, parent, field, x, y, width, height );
    }
}
