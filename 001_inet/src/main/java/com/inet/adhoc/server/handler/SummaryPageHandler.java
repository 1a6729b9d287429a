package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.SumPageDataVO;
import com.inet.adhoc.base.model.SumVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.ReportException;
import com.inet.report.SummaryField;

/**
 * The page of the sums: each chosen sum becomes a summary field, of the whole report or of the
 * group that it names. The page data, the fields and groups to choose from, comes from the column
 * and group pages.
 */
public class SummaryPageHandler implements PageHandler {

    @Override
    public Page createPage( Engine engine, PageInfo pageInfo ) {
        return new Page( PageType.Summary, new VOList<SumVO>(), new SumPageDataVO() );
    }

    @Override
    public Engine fillEngine( Engine engine, VO vo, PageInfo pageInfo, DataInfo dataInfo ) throws ReportException {
        // Any other value object, or a list whose items are null, leaves the engine unchanged.
        if( vo instanceof VOList && ((VOList<?>)vo).getVOList() != null ) {
            for( Object object : ((VOList<?>)vo).getVOList() ) {
                // Every item must be a SumVO, or the cast throws ClassCastException.
                SumVO sum = (SumVO)object;
                Field field = PageHandlerUtilities.getField( engine, sum.getFirstField() );
                // A sum whose field the engine cannot find is skipped without an error.
                if( field != null ) {
                    // A sum without a name is named by its operation, a space and the field's
                    // display name.
                    String name = sum.getName() != null ? sum.getName() : sum.getOperation() + " " + sum.getFirstField().getDisplayName( true );
                    SummaryField summary = engine.getFields().addSummaryField( field, PageHandlerUtilities.mapSumOperation( sum.getOperation() ), name );
                    PageHandlerUtilities.setSumProperties( engine, summary, sum );
                }
            }
        }
        return engine;
    }
}
