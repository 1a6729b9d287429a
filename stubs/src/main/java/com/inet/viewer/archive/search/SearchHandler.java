/*
 * Stand-in for the viewer's search: looks for a text in the pages of the render data that are text
 * (CSV, XML); image pages hold no text to search.
 */
package com.inet.viewer.archive.search;

import com.inet.viewer.RenderData;

import java.nio.charset.StandardCharsets;

/**
 * Searches the pages of a report.
 */
public class SearchHandler {

    private final RenderData data;

    /**
     * @param data the render data
     */
    public SearchHandler( RenderData data ) {
        this.data = data;
    }

    /**
     * @param text the text
     * @param page the first page to search
     * @param options unused by the stand-in
     * @return the numbers of the pages that hold the text, one per line, as UTF-8
     */
    public byte[] search( String text, int page, int options ) {
        StringBuilder hits = new StringBuilder();
        int count = data.getPageCount();
        for( int i = Math.max( 1, page ); i <= count; i++ ) {
            byte[] pageData = data.getPageData( i );
            if( pageData != null && new String( pageData, StandardCharsets.UTF_8 ).contains( text ) ) {
                hits.append( i ).append( '\n' );
            }
        }
        return hits.toString().getBytes( StandardCharsets.UTF_8 );
    }
}
