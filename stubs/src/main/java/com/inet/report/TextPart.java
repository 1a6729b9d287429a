/*
 * Stand-in for the report engine's text part: a run of plain text in a paragraph.
 */
package com.inet.report;

/**
 * A part of a paragraph.
 */
public class TextPart {

    private final Paragraph paragraph;

    private final String text;

    TextPart( Paragraph paragraph, String text ) {
        this.paragraph = paragraph;
        this.text = text;
    }

    /** @return the paragraph holding this part */
    public Paragraph getParentParagraph() {
        return paragraph;
    }

    /** @return the plain text */
    public String getText() {
        return text;
    }
}
