package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.DocumentVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.model.TranslatedDocument;
import com.inet.report.Engine;
import com.inet.report.SummaryInfo;

/**
 * The page of the document texts: the report title and comment, in the language of the user.
 */
public class DocumentPageHandler implements PageHandler {

    /**
     * The title and comment of the layout, with its translations, are the defaults.
     */
    @Override
    public Page createPage( Engine engine, PageInfo pageInfo ) {
        SummaryInfo info = engine.getSummaryInfo();
        TranslatedDocument document = new TranslatedDocument();
        document.setReportTitleTranslations( info.getReportTitle(), engine.getTranslations() );
        // Only the title gets a default text besides its translations. The comment is set through
        // its translations alone.
        document.setReportTitle( info.getReportTitle() );
        document.setCommentTranslations( info.getComments(), engine.getTranslations() );
        Page page = new Page( PageType.Document );
        page.setUserChoices( document );
        return page;
    }

    @Override
    public Engine fillEngine( Engine engine, VO vo, PageInfo pageInfo, DataInfo dataInfo ) {
        if( vo instanceof DocumentVO ) {
            DocumentVO document = (DocumentVO)vo;
            SummaryInfo info = engine.getSummaryInfo();
            // Both texts are taken in the engine's client locale, so the report stores the user's
            // language only.
            info.setReportTitle( document.getReportTitle( engine.getClientLocale() ) );
            info.setComments( document.getComment( engine.getClientLocale() ) );
        }
        return engine;
    }
}
