package com.inet.adhoc.base.page;

import com.inet.adhoc.base.model.ChartVO;
import com.inet.adhoc.base.model.ColumnVO;
import com.inet.adhoc.base.model.CrosstabVO;
import com.inet.adhoc.base.model.GroupVO;
import com.inet.adhoc.base.model.SumVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.model.filter.Expr;
import com.inet.adhoc.base.model.filter.FilterVO;

import java.util.Collections;
import java.util.List;

/**
 * Checks the choices of all pages together for a report that would not show what the user
 * expects.
 */
public class PageChecker {

    /**
     * The warnings, each with the page that the user should look at.
     */
    public enum WARNING {
        /** nothing to warn about */
        none( null ),
        /** the report has more pages than the viewer shows */
        pagelimit( PageType.Filter ),
        /** the report shows no columns, no chart and no crosstab */
        nocolumns( PageType.Column ),
        /** a condition of the filter lacks the value that its operator compares with */
        filterincomplete( PageType.Filter ),
        /** the chart lacks what its kind of data needs */
        chartincomplete( PageType.Chart ),
        /** the crosstab has summaries but neither rows nor columns */
        crosstabincomplete( PageType.Crosstab ),
        /** a summary belongs to a group that is no longer chosen */
        sumwithoutgroup( PageType.Summary );

        private final PageType refPage;

        private WARNING( PageType refPage ) {
            this.refPage = refPage;
        }

        /**
         * @return the page to show for this warning, null for none
         */
        public PageType getRefPage() {
            return refPage;
        }

        /**
         * @return the key of the message in the bundle; the key of the tooltip adds ".tooltip"
         */
        @Override
        public String toString() {
            // Built from name(), so renaming a constant changes its bundle key.
            return "warning." + name();
        }
    }

    private PageChecker() {
    }

    /**
     * Checks the pages.
     * @param pages the pages of the report
     * @return the first warning found, or {@link WARNING#none}
     */
    public static WARNING checkPages( List<Page> pages ) {
        // A page that is not available counts as absent, so its choices are never checked.
        VO columns = choices( pages, PageType.Column );
        VO chart = choices( pages, PageType.Chart );
        VO crosstab = choices( pages, PageType.Crosstab );
        VO filter = choices( pages, PageType.Filter );
        // The checks run in a fixed order and the first hit wins, so an incomplete filter hides
        // every later warning.
        if( filter instanceof FilterVO ) {
            for( VOList<Expr> conditions : ( (FilterVO)filter ).getFilter().getVOList() ) {
                for( Expr expr : conditions.getVOList() ) {
                    if( !expr.isValid() ) {
                        return WARNING.filterincomplete;
                    }
                }
            }
        }
        // An empty chart means no chart and is not reported as incomplete.
        if( chart instanceof ChartVO && !chart.isEmpty() && !( (ChartVO)chart ).isValid() ) {
            return WARNING.chartincomplete;
        }
        // Summaries alone are incomplete. Rows or columns alone are not.
        if( crosstab instanceof CrosstabVO && !( (CrosstabVO)crosstab ).getSums().isEmpty() && ( (CrosstabVO)crosstab ).getRows().isEmpty()
                        && ( (CrosstabVO)crosstab ).getColumns().isEmpty() ) {
            return WARNING.crosstabincomplete;
        }
        VO groups = choices( pages, PageType.Groups );
        VO sums = choices( pages, PageType.Summary );
        if( sums instanceof VOList ) {
            // Without a groups page, every summary bound to a group is reported.
            List<?> groupList = groups instanceof VOList ? ( (VOList<?>)groups ).getVOList() : Collections.emptyList();
            for( Object sum : ( (VOList<?>)sums ).getVOList() ) {
                // A summary without a group is not checked.
                GroupVO group = sum instanceof SumVO ? ( (SumVO)sum ).getGroup() : null;
                // Matched with List.contains, so the group's equals decides.
                if( group != null && !groupList.contains( group ) ) {
                    return WARNING.sumwithoutgroup;
                }
            }
        }
        // No visible columns warns only when there is also no chart and no crosstab. A missing
        // page counts as empty here.
        if( columns instanceof ColumnVO && ( (ColumnVO)columns ).getVisibleColumns().isEmpty() && ( chart == null || chart.isEmpty() )
                        && ( crosstab == null || crosstab.isEmpty() ) ) {
            return WARNING.nocolumns;
        }
        return WARNING.none;
    }

    /**
     * The first available page of the type. Null if there is none or if its choices are null.
     */
    private static VO choices( List<Page> pages, PageType type ) {
        for( Page page : pages ) {
            if( page.getPageType() == type && page.isAvailable() ) {
                return page.getUserChoices();
            }
        }
        return null;
    }
}
