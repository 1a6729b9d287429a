package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.filter.FilterVO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.report.Engine;

/**
 * The page of the record filter: the filter becomes the record selection formula, joined with
 * the selection that a layout brings.
 */
public class FilterPageHandler implements PageHandler {

    @Override
    public Page createPage( Engine engine, PageInfo pageInfo ) {
        Page page = new Page( PageType.Filter );
        page.setUserChoices( new FilterVO() );
        return page;
    }

    @Override
    public Engine fillEngine( Engine engine, VO vo, PageInfo pageInfo, DataInfo dataInfo ) {
        // An empty filter leaves the record selection as it is.
        if( vo instanceof FilterVO && ((FilterVO)vo).getSize() > 0 ) {
            String filter = ((FilterVO)vo).toFormulaString();
            String current = engine.getSF();
            // The layout's selection is kept and joined with the filter by "and". Both sides are
            // bracketed so an "or" inside either keeps its meaning: "a or b" with "c" gives "(a or
            // b) and (c)".
            engine.setSF( current == null || current.trim().isEmpty() ? filter : "(" + current + ") and (" + filter + ")" );
        }
        return engine;
    }
}
