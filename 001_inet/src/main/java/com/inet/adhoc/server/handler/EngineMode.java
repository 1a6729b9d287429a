package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.MailingLabelVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.report.Area;
import com.inet.report.Engine;
import com.inet.report.ReportException;

/**
 * The mode of a new report: a list, or mailing labels (the page MailingLabel). Also tells the
 * layout mode of a layout.
 */
public class EngineMode implements PageHandler {

    /**
     * The meta property of an engine whose layout places the columns on column placeholders (see
     * SingleColumnLayout, MultiColumnLayout) instead of the ruler of the column page.
     */
    private static final String NEW_LAYOUT = "adhoc.newLayout";

    /**
     * @param engine the engine of a layout
     * @return true if the layout places the columns on its column placeholders
     */
    public static boolean isNewLayout( Engine engine ) {
        // Only Boolean.TRUE counts. A missing property or any other value, including the string
        // "true", means the ruler layout.
        return Boolean.TRUE.equals( engine.getMetaProperties().get( NEW_LAYOUT ) );
    }

    /**
     * Mailing labels are offered for new reports only.
     */
    @Override
    public Page createPage( Engine engine, PageInfo pageInfo ) {
        return pageInfo.isEmptyReport() ? new Page( PageType.MailingLabel ) : null;
    }

    /**
     * A chosen label sets the height of the detail sections to the height of one label.
     */
    @Override
    public Engine fillEngine( Engine engine, VO vo, PageInfo pageInfo, DataInfo dataInfo ) throws ReportException {
        if( vo instanceof MailingLabelVO ) {
            // Every section of the detail area "D" gets the label height, so one detail record
            // fills one label.
            Area detail = engine.getArea( "D" );
            for( int i = 0; i < detail.getSectionCount(); i++ ) {
                detail.getSection( i ).setHeight( ((MailingLabelVO)vo).getHeight() );
            }
        }
        return engine;
    }
}
