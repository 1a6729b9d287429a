package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.Page;
import com.inet.report.Engine;
import com.inet.report.ReportException;

/**
 * One wizard page: creates the page from a layout and puts the user's choices of the page into the
 * report engine.
 */
public interface PageHandler {

    /**
     * @param engine the engine of the layout
     * @param pageInfo the kind of the layout
     * @return the page with its options and default choices, null if the layout offers no such page
     */
    Page createPage( Engine engine, PageInfo pageInfo );

    /**
     * @param engine the engine to fill
     * @param vo the user's choices of the page
     * @param pageInfo the kind of the layout
     * @param dataInfo the uploaded data and the passwords of the session
     * @return the engine
     * @throws ReportException if the engine refuses a change
     */
    Engine fillEngine( Engine engine, VO vo, PageInfo pageInfo, DataInfo dataInfo ) throws ReportException;
}
