/*
 * Stand-in for the report cache's error for a page the report does not have.
 */
package com.inet.report.cache;

import com.inet.report.ReportException;

/**
 * The report has no such page.
 */
public class PageOutOfRangeException extends ReportException {

    /**
     * @param page the page
     * @param count the page count
     */
    public PageOutOfRangeException( int page, int count ) {
        super( "Page " + page + " is out of range 1.." + count, 0 );
    }
}
