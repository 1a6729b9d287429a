/*
 * Handles a page update request. It first checks that a chosen report layout is still valid. It
 * then prepares and initializes the requested page through the transfer dispatcher and page
 * updater. The answer is a filtered copy of that page plus the available and enabled page types.
 * If the layout check fails, the report choice is cleared and a localized error is returned. If
 * the requested page is not in the session, the Report page is returned instead.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.i18n.Msg;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableBoolean;
import com.inet.adhoc.base.xml.XMLSerializableInteger;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.handler.PageInfo;
import com.inet.adhoc.server.io.transfer.PageTransferDispatcher;
import com.inet.adhoc.server.io.transfer.TransferContext;
import com.inet.adhoc.server.io.transfer.TransferException;
import com.inet.report.ReportException;

import java.util.HashMap;

/**
 * Request handler for the {@link AHCommand#UpdatePage} command.
 * <P />
 * A {@link PageType} is included for this command and the server sends the
 * available {@link PageType}s back.
 *
 */
public class UpdatePageHandler implements SimpleRequestHandler {

    private final ISessionData sessionData;
    private final TransferContext pageUpdater;
    private final PageTransferDispatcher transferHandler;

    /**
     * Create a new handler for the {@link AHCommand#UpdatePage} command.
     * 
     * @param sessionData the associated session data. The returned page is
     *            obtained from the {@link ISessionData#getPage(PageType)
     *            Page list}.
     * @param pageUpdater the page updater of the session
     * @param transferHandler the page transfer
     */
    public UpdatePageHandler(ISessionData sessionData, TransferContext pageUpdater, PageTransferDispatcher transferHandler) {
        this.sessionData = sessionData;
        this.pageUpdater = pageUpdater;
        this.transferHandler = transferHandler;
    }

    /**
     * {@inheritDoc}
     * 
     * @see SimpleRequestHandler#handleRequest(IRequest)
     */
    @Override
    public IResponse handleRequest( IRequest req ) throws ResponseException {
        // The request must carry a current page; its type selects which session page is updated.
        PageType requestedPage = req.getCurrentPage().getPageType();
        HashMap<String, XMLSerializable> properties = new HashMap<String, XMLSerializable>();
        Page p = sessionData.getPage(requestedPage);
        
        try {
            // The layout is checked only when a report has been chosen; checkLayout signals an
            // invalid layout by throwing IllegalStateException.
            if( pageUpdater.getUserChoices( PageType.Report ) != null){
                pageUpdater.checkLayout( sessionData.getChosenReportType(), null );
            }
        } catch( IllegalStateException e ) {
            
            // Both the Report page choices and the chosen report type are reset, so the session no
            // longer refers to the rejected layout.
            sessionData.getPage( PageType.Report ).setUserChoices( null );
            sessionData.setChosenReportType( 0 );

            // The exception message serves as a message key: it is translated for the user's
            // locale and also looked up as an error code. The code is set only when the key
            // matches an ErrorCodes entry.
            ErrorResponse response = new ErrorResponse( req, Msg.getMsg(sessionData.getUserLocale(), e.getMessage()));
            ErrorCodes code = ErrorCodes.getCodeByKey( e.getMessage()) ;
            if( code != null ) {
                response.setErrorCode( code.getErrorCode() );
            }
            return response;
        }

        if (p != null) {
            try {
                // preparePage runs before initPage on the same page and updater. A
                // TransferException from either becomes an error response, while a ReportException
                // is rethrown as a ResponseException.
                transferHandler.preparePage(p, pageUpdater, req.isRemoteDesignerRequest());
                transferHandler.initPage(p, pageUpdater, req.isRemoteDesignerRequest());
            } catch (TransferException e) {
                return new ErrorResponse(req, e.getCause(), e.getErrorCode(), sessionData.getUserLocale());
            } catch (ReportException e) {
                throw ResponseException.create( new ErrorResponse( req, e.getCause() ) );
            }
            // Ready state and revision are reported for every page except a Report page that has
            // no choice yet.
            if (p.getPageType() != PageType.Report || p.getUserChoices() != null) {
                PageInfo info = pageUpdater.getPageHolder().getInfo();
                properties.put("KEY_READY_REPORT", new XMLSerializableBoolean(info.isReadyReport()));
                properties.put("KEY_REVISION", new XMLSerializableInteger(Integer.toString(sessionData.getRevision(false))) );
            }
            // The copy, not the session's own page, is passed to finalFilter and returned.
            p = p.copy();
        } else {
            // With no session page for the requested type, a copy of the Report page is returned
            // and no ready or revision properties are set.
            p = sessionData.getPage( PageType.Report ).copy();
        }

        transferHandler.finalFilter( p, properties, sessionData.getUserLocale() );

        return new Response(sessionData.getAvailablePageTypes(), p, sessionData.getEnabledPageTypes(), properties);
    }

}
