/*
 * Stand-in for the report engine's text element: paragraphs of plain text parts and field parts.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

/**
 * A text element.
 */
public class Text extends Element {

    final List<Paragraph> paragraphs = new ArrayList<>();

    Text( Section parent, int x, int y, int width, int height ) {
        super( TEXT, parent, null, x, y, width, height );
    }

    /**
     * @return a new paragraph at the end
     */
    public Paragraph addParagraph() {
        Paragraph p = new Paragraph( this );
        paragraphs.add( p );
        return p;
    }

    /**
     * @return the text of all plain text parts, the paragraphs joined by new lines
     */
    public String getPlainText() {
        StringBuilder sb = new StringBuilder();
        for( Paragraph p : paragraphs ) {
            if( sb.length() > 0 ) {
                sb.append( '\n' );
            }
            for( TextPart part : p.parts ) {
                if( !(part instanceof FieldPart) ) {
                    sb.append( part.getText() );
                }
            }
        }
        return sb.toString();
    }

    @Override
    void detach() {
        for( Paragraph p : paragraphs ) {
            for( TextPart part : p.parts ) {
                if( part instanceof FieldPart ) {
                    ((FieldPart)part).getField().removeReferenceHolder( (FieldPart)part );
                }
            }
        }
    }
}
