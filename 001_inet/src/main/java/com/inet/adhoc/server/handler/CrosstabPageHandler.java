/*
 * Offers the cross table page only for an empty report, with an empty CrosstabVO as the default
 * choice, and turns the chosen cross table into engine groups and summary fields. Row groups are
 * added before column groups, so the last group added is the innermost one, and every sum is
 * attached to it.
 */
package com.inet.adhoc.server.handler;

import java.util.ArrayList;
import java.util.List;

import com.inet.adhoc.base.model.CrosstabVO;
import com.inet.adhoc.base.model.GroupVO;
import com.inet.adhoc.base.model.SumVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Group;
import com.inet.report.ReportException;
import com.inet.report.SummaryField;

/**
 * The page of the cross table, for new reports: its rows and then its columns group the records,
 * and its sums are summed for each cell, the innermost group.
 */
public class CrosstabPageHandler implements PageHandler {

    @Override
    public Page createPage( Engine engine, PageInfo pageInfo ) {
        if( !pageInfo.isEmptyReport() ) {
            return null;
        }
        Page page = new Page( PageType.Crosstab );
        page.setUserChoices( new CrosstabVO() );
        return page;
    }

    @Override
    public Engine fillEngine( Engine engine, VO vo, PageInfo pageInfo, DataInfo dataInfo ) throws ReportException {
        if( !(vo instanceof CrosstabVO) || vo.isEmpty() ) {
            return engine;
        }
        CrosstabVO crosstab = (CrosstabVO)vo;
        // Rows come first, then columns: with rows [A] and columns [B], group A is added, then
        // group B, and B becomes the cell.
        List<GroupVO> groups = new ArrayList<>( crosstab.getRows() );
        groups.addAll( crosstab.getColumns() );
        // Stays null if no group field is found in the engine, and the sums are then given a null
        // group.
        Group cell = null;
        for( GroupVO groupVO : groups ) {
            Field field = PageHandlerUtilities.getField( engine, groupVO.getField() );
            if( field != null ) {
                cell = engine.addGroup( field );
                PageHandlerUtilities.setGroupProperties( engine, cell, groupVO );
            }
        }
        for( SumVO sum : crosstab.getSums() ) {
            Field field = PageHandlerUtilities.getField( engine, sum.getFirstField() );
            if( field != null ) {
                // A sum without a name is named after its field.
                SummaryField summary = engine.getFields().addSummaryField( field, PageHandlerUtilities.mapSumOperation( sum.getOperation() ), sum.getName() != null ? sum.getName() : field.getName() );
                summary.setGroup( cell );
            }
        }
        return engine;
    }
}
