package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.report.Engine;

/**
 * The page of the layouts. Its choice, the layout, decides which engine is loaded, so it puts
 * nothing into the engine itself.
 */
public class ReportPageHandler implements PageHandler {

    @Override
    public Page createPage( Engine engine, PageInfo pageInfo ) {
        // The page of the layouts carries no values and no page data.
        return new Page( PageType.Report );
    }

    @Override
    public Engine fillEngine( Engine engine, VO vo, PageInfo pageInfo, DataInfo dataInfo ) {
        // The engine is returned unchanged, whatever the value object holds.
        return engine;
    }
}
