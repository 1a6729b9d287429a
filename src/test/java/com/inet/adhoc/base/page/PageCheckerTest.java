/*
 * Checks PageChecker.checkPages over lists of pages: it returns WARNING.none when the report would
 * show something, and otherwise a warning whose getRefPage names the page to go back to and whose
 * toString is its message key. Column, chart, crosstab, groups and summary pages are combined so
 * that each warning is reached once, and one case shows that a page marked unavailable is left out
 * of the check.
 */
package com.inet.adhoc.base.page;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.inet.adhoc.base.model.ChartVO;
import com.inet.adhoc.base.model.ColumnVO;
import com.inet.adhoc.base.model.CrosstabVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.FormattedFieldVO;
import com.inet.adhoc.base.model.GroupVO;
import com.inet.adhoc.base.model.SumVO;
import com.inet.adhoc.base.model.VOList;

/**
 * The check of all pages before a preview and the page each warning points to.
 */
public class PageCheckerTest {

    private final FieldVO country = new FieldVO( "Country", "Orders", 11 );

    private final FieldVO amount = new FieldVO( "Amount", "Orders", 7 );

    /**
     * Copies the pages into an ArrayList, so checkPages gets a list that can be changed, unlike
     * the fixed-size list of Arrays.asList.
     */
    private static List<Page> pages( Page... pages ) {
        return new ArrayList<>( Arrays.asList( pages ) );
    }

    @Test
    public void reportWithColumnsOrChartHasNoWarning() {
        ColumnVO columns = new ColumnVO();
        columns.getColumns().add( new FormattedFieldVO( country, -1 ) );
        // A single column in an enabled column list is enough for no warning.
        assertEquals( PageChecker.WARNING.none, PageChecker.checkPages( pages( new Page( PageType.Column, columns, null ) ) ) );

        ChartVO chart = new ChartVO();
        chart.getSums().add( new SumVO( amount, null, false ) );
        // An empty column page gives no warning as long as a chart page with a sum follows it.
        assertEquals( PageChecker.WARNING.none,
                      PageChecker.checkPages( pages( new Page( PageType.Column, new ColumnVO(), null ), new Page( PageType.Chart, chart, null ) ) ) );
    }

    @Test
    public void emptyReportPointsToTheColumns() {
        ColumnVO hidden = new ColumnVO();
        hidden.getColumns().add( new FormattedFieldVO( country, -1 ) );
        // With the column list switched off its column no longer counts, so the report is empty
        // and the warning leads back to PageType.Column.
        hidden.setColumnListEnabled( false );
        PageChecker.WARNING warning = PageChecker.checkPages( pages( new Page( PageType.Column, hidden, null ) ) );
        assertEquals( PageChecker.WARNING.nocolumns, warning );
        assertEquals( PageType.Column, warning.getRefPage() );
        assertEquals( "warning.nocolumns", warning.toString() );
    }

    @Test
    public void incompleteChartCrosstabAndOrphanSummary() {
        ChartVO chart = new ChartVO();
        chart.setDatasetState( ChartVO.DatasetState.State_For_Two_Groups );
        chart.setCategory( new GroupVO( country ) );
        chart.getSums().add( new SumVO( amount, null, false ) );
        // With the dataset state for two groups, a category and one sum are not enough, so the
        // chart is reported as incomplete.
        assertEquals( PageChecker.WARNING.chartincomplete, PageChecker.checkPages( pages( new Page( PageType.Chart, chart, null ) ) ) );
        // an unavailable page is not checked
        Page unavailable = new Page( PageType.Chart, chart, null );
        unavailable.setAvailable( false );
        assertEquals( PageChecker.WARNING.none, PageChecker.checkPages( pages( unavailable ) ) );

        CrosstabVO crosstab = new CrosstabVO();
        crosstab.getSums().add( new SumVO( amount, null, false ) );
        // A crosstab that has a sum but nothing else set is reported as incomplete.
        assertEquals( PageChecker.WARNING.crosstabincomplete, PageChecker.checkPages( pages( new Page( PageType.Crosstab, crosstab, null ) ) ) );

        SumVO sum = new SumVO( amount, null, false );
        sum.setGroup( new GroupVO( country ) );
        Page summary = new Page( PageType.Summary, new VOList<>( new ArrayList<>( Arrays.asList( sum ) ) ), null );
        Page groups = new Page( PageType.Groups, new VOList<>( new ArrayList<>( Arrays.asList( new GroupVO( country ) ) ) ), null );
        // The sum's group is a separate GroupVO on the same field as the one on the groups page,
        // and that is enough for no warning; with an empty groups page the same summary gives
        // sumwithoutgroup.
        assertEquals( PageChecker.WARNING.none, PageChecker.checkPages( pages( groups, summary ) ) );
        assertEquals( PageChecker.WARNING.sumwithoutgroup, PageChecker.checkPages( pages( new Page( PageType.Groups, new VOList<GroupVO>(), null ), summary ) ) );
    }
}
