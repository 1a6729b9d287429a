package com.inet.adhoc.base.page;

/**
 * The pages of the wizard, the first twelve in the order of the toolbar, then the navigation
 * targets and the pages that only carry data.
 */
public enum PageType {
    /** choose the layout */
    Report,
    /** choose the size of mailing labels */
    MailingLabel,
    /** choose the data source */
    Datasource,
    /** join the tables */
    VisualLinking,
    /** choose a data view */
    DataView,
    /** choose the columns and their order */
    Column,
    /** filter the records */
    Filter,
    /** group the records */
    Groups,
    /** summarize the groups */
    Summary,
    /** draw a chart */
    Chart,
    /** build a crosstab */
    Crosstab,
    /** title, author and comment */
    Document,
    /** the next page */
    Next,
    /** the previous page */
    Previous,
    /** uploaded CSV data */
    CSVData,
    /** the saved state of the wizard */
    ReportInfo,
    /** a step of the visual database wizard */
    RemoteVL;

    /**
     * @return the key of the name of the page in the bundle
     */
    public String getI18nKey() {
        // Built from name(), so renaming a constant needs a new bundle entry. Page.compareTo uses
        // the ordinal, so moving a constant reorders the wizard.
        return "PageType." + name();
    }
}
