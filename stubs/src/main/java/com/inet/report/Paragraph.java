/*
 * Stand-in for the report engine's paragraph: a line of text parts in a text element.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

/**
 * A paragraph of a text element.
 */
public class Paragraph {

    private final Text text;

    final List<TextPart> parts = new ArrayList<>();

    Paragraph( Text text ) {
        this.text = text;
    }

    /** @return the text element */
    public Text getText() {
        return text;
    }

    /**
     * @param value the plain text
     * @return the new part
     */
    public TextPart addTextPart( String value ) {
        TextPart part = new TextPart( this, value );
        parts.add( part );
        return part;
    }

    /**
     * @param field the field shown
     * @return the new part
     */
    public FieldPart addFieldPart( Field field ) {
        FieldPart part = new FieldPart( this, field );
        parts.add( part );
        return part;
    }
}
