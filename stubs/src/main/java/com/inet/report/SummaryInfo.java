/*
 * Stand-in for the report engine's summary information: the report's title and comments.
 */
package com.inet.report;

/**
 * Title and comments of a report.
 */
public class SummaryInfo {

    private String reportTitle;

    private String comments;

    /** @return the title, or null */
    public String getReportTitle() {
        return reportTitle;
    }

    /** @param reportTitle the title */
    public void setReportTitle( String reportTitle ) {
        this.reportTitle = reportTitle;
    }

    /** @return the comments, or null */
    public String getComments() {
        return comments;
    }

    /** @param comments the comments */
    public void setComments( String comments ) {
        this.comments = comments;
    }
}
