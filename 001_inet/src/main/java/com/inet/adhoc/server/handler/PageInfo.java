package com.inet.adhoc.server.handler;

/**
 * The kind of a layout, which decides what the page handlers offer and change.
 */
public class PageInfo {

    /**
     * The kinds of layouts.
     */
    public enum PageInfoState {
        /** A new report without a layout file. */
        EmptyReport,
        /** A layout whose data source is a layout data source: the wizard fills in the data. */
        LayoutReport,
        /** A finished report whose data stays; only sorting and filtering are changed. */
        ReadyReport
    }

    /**
     * A new PageInfo counts as an empty report until setState is called.
     */
    private PageInfoState state = PageInfoState.EmptyReport;

    /**
     * @param state the kind of the layout
     */
    public void setState( PageInfoState state ) {
        // A null state is accepted, and then none of the three checks below returns true.
        this.state = state;
    }

    /**
     * @return true for a new report without a layout file
     */
    public boolean isEmptyReport() {
        return state == PageInfoState.EmptyReport;
    }

    /**
     * @return true for a layout that the wizard fills with data
     */
    public boolean isLayout() {
        return state == PageInfoState.LayoutReport;
    }

    /**
     * @return true for a finished report
     */
    public boolean isReadyReport() {
        return state == PageInfoState.ReadyReport;
    }
}
