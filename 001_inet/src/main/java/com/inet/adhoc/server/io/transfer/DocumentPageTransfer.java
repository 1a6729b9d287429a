/*
 * Prepares the document page for the designer: when the stored user choices are a
 * TranslatedDocument, they are replaced by a plain DocumentVO whose title and comment are resolved
 * for the user's locale, and the comment is then cleared. sanitizeDocument does the copying and
 * can also be called on its own; documents that are not translated go through their own copy().
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.model.DocumentVO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.server.model.TranslatedDocument;
import com.inet.report.ReportException;

import java.util.Locale;

/**
 * Class describes the behavior needed during the transfer of {@link com.inet.adhoc.base.model.DocumentVO}
 * between client and server.
 *
 */
public class DocumentPageTransfer extends DefaultPageTransfer
{

    @Override
    public void preparePage( Page page, TransferContext updater, boolean isDesignerRequest )
            throws TransferException, ReportException
    {
        // Only designer requests swap the choices; other requests go straight to the inherited
        // initPage with the page unchanged.
        if( isDesignerRequest )
        {
            if( page.getUserChoices() instanceof TranslatedDocument )
            {
                DocumentVO documentVO = sanitizeDocument( (DocumentVO)page.getUserChoices(), updater.getUserLocale() );
                documentVO.setComment( "" );
                page.setUserChoices( documentVO );
            }
        }

        super.initPage( page, updater, isDesignerRequest );
    }

    /**
     * Removes data and references specific to a report
     *
     * @param documentVO the document VO to copy
     * @param locale used locale
     * @return sanitized document VO
     */
    public static DocumentVO sanitizeDocument( DocumentVO documentVO, Locale locale )
    {
        // A translated document becomes a new DocumentVO with the locale-specific comment and
        // title; any other document reaches copy(), so documentVO must not be null.
        if( documentVO instanceof TranslatedDocument )
        {
            TranslatedDocument clientDocumentVO = (TranslatedDocument) documentVO;

            DocumentVO newDoc = new DocumentVO();
            newDoc.setAuthor( clientDocumentVO.getAuthor() );
            newDoc.setComment( clientDocumentVO.getComment( locale ) );
            newDoc.setDate( clientDocumentVO.getDate() );
            newDoc.setPageNumber( clientDocumentVO.getPageNumber() );
            newDoc.setRecordNumber( clientDocumentVO.getRecordNumber() );
            newDoc.setReportTitle( clientDocumentVO.getReportTitle( locale ) );
            newDoc.setTime( clientDocumentVO.getTime() );

            return newDoc;
        }
        else
        {
            return documentVO.copy();
        }
    }
}
