package com.inet.adhoc.base;

import java.net.URL;

/**
 * Shows the help of the wizard.
 */
public interface AHHelpProvider {

    /**
     * The help pages, one for each page of the wizard and one for the wizard as a whole.
     */
    enum HelpType {
        /** the wizard */
        Wizard( "adhoc" ),
        /** choosing the layout */
        Report( "adhoc_report" ),
        /** mailing labels */
        MailingLabel( "adhoc_mailinglabel" ),
        /** choosing the data source */
        Datasource( "adhoc_datasource" ),
        /** joining the tables */
        VisualLinking( "adhoc_visuallinking" ),
        /** choosing a data view */
        DataView( "adhoc_dataview" ),
        /** the columns */
        Column( "adhoc_columns" ),
        /** the filter */
        Filter( "adhoc_filter" ),
        /** the groups */
        Groups( "adhoc_groups" ),
        /** the summaries */
        Summary( "adhoc_summary" ),
        /** the chart */
        Chart( "adhoc_chart" ),
        /** the crosstab */
        Crosstab( "adhoc_crosstab" ),
        /** title, author and comment */
        Document( "adhoc_document" );

        /**
         * Constant names must stay equal to the PageType constant names.
         * AHBaseUtils.mapPageToHelpType matches them by name and uses Wizard for any page without
         * a match.
         */
        private final String page;

        private HelpType( String page ) {
            // The page name is fixed per constant. Renaming a constant does not change the help
            // page it opens.
            this.page = page;
        }

        /**
         * @return the name of the help page
         */
        public String getPage() {
            return page;
        }
    }

    /**
     * @param helpType the help page
     * @return the URL of the help page, may be null
     */
    URL getURL( HelpType helpType );

    /**
     * @param url the help page to show
     */
    void showHelp( URL url );

    /**
     * Hides the help.
     */
    void hideHelp();

    /**
     * @param url the help page to show in the help area
     */
    void setContent( URL url );
}
