/*
 * Moves a session from one wizard page to another. handleRequest takes the page the client sent
 * and first applies a newly chosen report layout when that page is the Report page, which may
 * replace the session's page list. It then resolves Next or Previous into a concrete page by
 * walking the session page list past unavailable pages. The sent choices are checked and written
 * into the session's own page through the PageTransferDispatcher and TransferContext, and the
 * target page is initialised. Layout checks and page warnings are optional, the revision is bumped
 * on configuration changes, and failures become an ErrorResponse.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.i18n.Msg;
import com.inet.adhoc.base.model.DocumentVO;
import com.inet.adhoc.base.model.NumberVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.model.filter.FilterVO;
import com.inet.adhoc.base.page.AHConstants;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageChecker;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableBoolean;
import com.inet.adhoc.base.xml.XMLSerializableInteger;
import com.inet.adhoc.base.xml.XMLSerializableString;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.handler.PageInfo;
import com.inet.adhoc.server.io.transfer.PageTransferDispatcher;
import com.inet.adhoc.server.io.transfer.TransferContext;
import com.inet.adhoc.server.io.transfer.TransferException;
import com.inet.adhoc.server.model.AdHocDataView;
import com.inet.adhoc.server.model.TranslatedDocument;
import com.inet.report.BaseUtils;
import com.inet.report.ReportException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles all {@link IRequest}s, where a new page should be loaded.
 *
 */
public class PageRequestHandler implements SimpleRequestHandler {

    private final ISessionData sessionData;

    private final PageTransferDispatcher pageTransfer;

    /**
     * Shared by every dispatcher call: it tells whether the session is in preview mode, returns
     * user choices per page type and loads layouts, stored sessions and history entries.
     */
    private final TransferContext reportTransfer;

    public PageRequestHandler( ISessionData sessionData,
                               PageTransferDispatcher pageTransfer,
                               TransferContext reportTransfer )
    {
        this.sessionData = sessionData;
        this.pageTransfer = pageTransfer;
        this.reportTransfer = reportTransfer;
    }

    /** {@inheritDoc} */
    @Override
    public IResponse handleRequest( IRequest request )
    {
        try {
            // Request properties are only read here; everything sent back goes into the separate
            // responseProperties map.
            HashMap<String, ?> requestProperties = request.getProperties();
            Page updatedPage = request.getCurrentPage(); // the new page
            // The type of the sent page is taken as the page the client is leaving; the page to
            // show comes from the KEY_REQUEST_PAGE_TYPE property instead.
            PageType oldPageType = updatedPage.getPageType(); // old pageType = server side pageType!
            XMLSerializableString requestedPageType = (XMLSerializableString)requestProperties.get( "KEY_REQUEST_PAGE_TYPE" );
            // Only the presence of KEY_PRE_RENDER matters, its value is never read. When present,
            // layout checks, page warnings and a history entry are added further down.
            boolean calculatePreviewInformation = requestProperties.containsKey( "KEY_PRE_RENDER" );
            HashMap<String, XMLSerializable> responseProperties = new HashMap<String, XMLSerializable>();

            // Without a requested page type there is nothing to resolve, so the error is returned
            // before the session has been touched.
            if( requestedPageType == null ) {
                return new ErrorResponse( request, sessionData.getUserLocale(), "error.response.nullPageRequested", (Object[])null );
            }
            // An unknown name makes valueOf throw IllegalArgumentException, which none of the
            // catch blocks below handles.
            PageType targetPage = PageType.valueOf( requestedPageType.getValue() );

            boolean configurationChanged = false;
            // A layout change counts as a configuration change except in preview mode, and it may
            // redirect the target page through resolveTargetPage.
            if( applyReportLayout( updatedPage, responseProperties, request.isRemoteDesignerRequest() ) ) {
                configurationChanged = !reportTransfer.isPreview();
                targetPage = resolveTargetPage( updatedPage, oldPageType, targetPage );
            }
            // Indexes refer to the session page list as it is now, after applyReportLayout may
            // have replaced it; an old type no longer in the list gives -1.
            int oldIndex = indexOfPageType( oldPageType );
            int targetIndex = oldIndex;
            // Next steps forward one page at a time, clamped to the last index, skipping
            // unavailable pages; the last page is taken even if unavailable. Example: four pages,
            // oldIndex 1 and page 2 unavailable, so the loop reads 2, then 3, and stops at 3
            // because it is the last.
            if( targetPage == PageType.Next ) {
                final PageType result;
                Page nextPage = null;
                int last = sessionData.getPagesList().size() - 1;
                do {
                    targetIndex++;
                    targetIndex = Math.min( targetIndex, last );
                    nextPage = sessionData.getPagesList().get( targetIndex );
                } while( targetIndex < last && !nextPage.isAvailable() );
                result = nextPage.getPageType();
                targetPage = result;
            } else if( targetPage == PageType.Previous ) {
                final PageType result;
                Page previousPage = null;
                do {
                    targetIndex--;
                    previousPage = sessionData.getPagesList().get( targetIndex );
                } while( targetIndex > 0 && !previousPage.isAvailable() );
                result = previousPage.getPageType();
                targetPage = result;
            } else {
                // calculate index for target page
                targetIndex = indexOfPageType( targetPage );
            }
            // oldPage is the instance held in the session and receives the changes; updatedPage is
            // only the client's version of it.
            Page oldPage = sessionData.getPage( oldPageType ); // the internal page! (the one hold in session)
            Page newPage = sessionData.getPage( targetPage ); // in detail the target page
            pageTransfer.prepareChanges( updatedPage, reportTransfer );

            if( !reportTransfer.isPreview() ) {
                // Done before applyChangesToPage below, so the session page still holds the
                // previous choices when they are compared.
                configurationChanged |= hasUserChanges( updatedPage, oldPage );
            }
            // Only a forward move runs canAdvanceFromPage on the sent page; moving back or staying
            // on the same index skips the check.
            if( oldIndex < targetIndex ) {
                pageTransfer.canAdvanceFromPage( updatedPage, sessionData.getUserLocale(), reportTransfer );
            }

            reportTransfer.processChanges( oldPage, updatedPage );

            try {
                // If the report needs a password, a move to the Report page still goes ahead by
                // applying the page with null choices. Any other transfer error ends the request
                // with that error's code and parameters.
                pageTransfer.applyChangesToPage( oldPage, updatedPage.getUserChoices(), reportTransfer );
            } catch( TransferException te ) {
                // a password is required for the report: apply the page without user choices
                if( targetPage == PageType.Report && te.getErrorCode() == ErrorCodes.errorPasswordRequired ) {
                    pageTransfer.applyChangesToPage( oldPage, null, reportTransfer );
                } else {
                    return new ErrorResponse( request, te, te.getErrorCode(), reportTransfer.getUserLocale(), te.getParams() );
                }
            }
            // The target is checked and initialised only after the page being left has taken its
            // changes.
            pageTransfer.canChangeToPage( oldPage, newPage, sessionData.getUserLocale() );
            pageTransfer.initPage( newPage, reportTransfer, request.isRemoteDesignerRequest() );

            List<PageType> enabledPageTypes = sessionData.getEnabledPageTypes();
            if( calculatePreviewInformation ) {
                try {
                    // On a failed layout check the chosen report type is reset to 0 and the Report
                    // page's choices are cleared, then the exception is rethrown to the
                    // IllegalStateException handler below.
                    reportTransfer.checkLayout( sessionData.getChosenReportType(), null );
                } catch( IllegalStateException e ) {
                    // roll back the selected report type
                    sessionData.setChosenReportType( 0 );
                    sessionData.getPage( PageType.Report ).setUserChoices( null );
                    throw e;
                }

                // Every enabled page that already has choices in the transfer context is checked
                // for advancing, not just the page being left.
                for( PageType pageType : enabledPageTypes ) {
                    VO userChoice = reportTransfer.getUserChoices( pageType );
                    if( userChoice != null ) {
                        Page page = sessionData.getPage( pageType );
                        pageTransfer.canAdvanceFromPage( page, sessionData.getUserLocale(), reportTransfer );
                    }
                }
            }

            if( configurationChanged ) {
                // Bumped at most once per request, however many of the change checks above were
                // true.
                sessionData.getRevision( true ); // increase the revision
            }
            responseProperties.put( "KEY_RESPONSE", new XMLSerializableString( "VALUE_RESPONSE_OK" ) );
            // Read only after all changes above, so it reflects a layout that may just have been
            // loaded.
            List<PageType> availablePageTypes = sessionData.getAvailablePageTypes();
            // A target that is not enabled is replaced by the last enabled page, which is checked
            // and initialised the same way; this needs at least one enabled page type, since
            // get(size - 1) is called on the list.
            if( !enabledPageTypes.contains( targetPage ) ) {
                PageType lastEnabled = enabledPageTypes.get( enabledPageTypes.size() - 1 );
                newPage = sessionData.getPage( lastEnabled );
                pageTransfer.canChangeToPage( oldPage, newPage, sessionData.getUserLocale() );
                pageTransfer.initPage( newPage, reportTransfer, false );
            }
            sessionData.getCustomData().remove( "warning.join" );
            // finalFilter works on the result of copy(), not on the page instance held in the
            // session.
            final Page finalPage = newPage.copy();
            pageTransfer.finalFilter( finalPage, responseProperties, sessionData.getUserLocale() );
            // Ready-report and revision information is left out only for a Report page without
            // choices.
            if( finalPage.getPageType() != PageType.Report || finalPage.getUserChoices() != null ) {
                PageInfo pageInfo = reportTransfer.getPageHolder().getInfo();
                responseProperties.put( "KEY_READY_REPORT", new XMLSerializableBoolean( pageInfo.isReadyReport() ) );
                responseProperties.put( "KEY_REVISION", new XMLSerializableInteger( Integer.toString( sessionData.getRevision( false ) ) ) );
            }
            if( calculatePreviewInformation ) {
                // Warnings and a history entry are produced only in pre-render mode and only after
                // the page change has fully succeeded.
                addPageWarnings( responseProperties, availablePageTypes );
                reportTransfer.storeHistoryEntry();
            }
            return new Response( availablePageTypes, finalPage, enabledPageTypes, responseProperties );
        } catch( IllegalStateException ise ) {
            ErrorResponse response = new ErrorResponse( request, Msg.getMsg( sessionData.getUserLocale(), ise.getMessage() ) );
            ErrorCodes errorCode = ErrorCodes.getCodeByKey( ise.getMessage() );
            if( errorCode != null ) {
                response.setErrorCode( errorCode.getErrorCode() );
            }
            return response;
        } catch( TransferException te ) {
            BaseUtils.debug( te );
            BaseUtils.debug( request );
            // The cause, when present, is reported instead of the wrapping TransferException.
            return new ErrorResponse( request, te.getCause() != null ? te.getCause() : te, te.getErrorCode(), sessionData.getUserLocale(), te.getParams() );
        } catch( ReportException e ) {
            BaseUtils.debug( e );
            BaseUtils.debug( request );
            return new ErrorResponse( request, e );
        }
    }

    /** 
     * Indicates if the user has made changes by comparing pager content with new page content.
     * @param updatedPage the page sent by the client
     * @param oldPage the page hold in the session
     * @return true if the user choices have changed
     */
    private boolean hasUserChanges( Page updatedPage, Page oldPage )
    {
        // Differing non-null choices count as a change. When the session had no choices, only a
        // non-empty VOList or a FilterVO with a non-empty filter counts; other VO types, and new
        // choices of null, do not. Example: old null and a VOList of 2 entries gives true, old
        // null and an empty VOList gives false.
        boolean userChanges = false;
        VO updatedChoices = updatedPage.getUserChoices();
        VO oldChoices = oldPage != null ? oldPage.getUserChoices() : null;
        if( oldChoices != null && updatedChoices != null && !updatedChoices.equals( oldChoices ) ) {
            userChanges = true;
        } else if( oldChoices == null && updatedChoices instanceof VOList ) {
            VOList updateChoices = (VOList)updatedChoices;
            if( updateChoices.getVOList() != null && updateChoices.getVOList().size() > 0 ) {
                userChanges = true;
            }
        } else if( oldChoices == null && updatedChoices instanceof FilterVO ) {
            FilterVO updateChoices = (FilterVO)updatedChoices;
            if( updateChoices.getFilter() != null && updateChoices.getFilter().getSize() > 0 ) {
                userChanges = true;
            }
        }
        return userChanges;
    }

    /**
     * Add warnings collected in the Responseproperties. This fucntion modifies the argument.
     * @param responseProperties the reponse properties to fill.
     * @param availablePageTypes the current available page types.
     * @throws TransferException if something goes wrong.
     */
    public void addPageWarnings( HashMap<String, XMLSerializable> responseProperties, List<PageType> availablePageTypes ) throws TransferException
    {
        // Types without a page in the session are skipped; the remaining pages keep the order of
        // availablePageTypes.
        ArrayList<Page> pageList = new ArrayList<Page>();
        for( PageType pageType : availablePageTypes ) {
            Page page = sessionData.getPage( pageType );
            if( page != null ) {
                pageList.add( page );
            }
        }

        // Walks from the last page backwards: trailing pages with no or empty choices are passed
        // over, and from the first page with choices on, each earlier page is checked with
        // canAdvanceFromPage; Document pages are ignored either way. Example: pages A, B, C with C
        // empty and B filled, so C keeps the flag true, B turns it false, and only A is checked.
        boolean clearRemainingPages = true;
        for( int i = pageList.size() - 1; i >= 0; i-- ) {
            Page pageToClear = pageList.get( i );
            if( pageToClear.getPageType() != PageType.Document ) { // the Document page is skipped
                if( clearRemainingPages ) {
                    clearRemainingPages = pageToClear.getUserChoices() == null || pageToClear.getUserChoices().isEmpty();
                } else {
                    pageTransfer.canAdvanceFromPage( pageToClear, reportTransfer.getUserLocale(), reportTransfer );
                }
            }
        }

        // PageChecker sees all collected pages, Document included; only a non-null result adds
        // KEY_WARNING with the warning's name.
        PageChecker.WARNING warning = PageChecker.checkPages( pageList );
        if( warning != null ) {
            responseProperties.put( "KEY_WARNING", new XMLSerializableString( warning.name() ) );
        }
    }

    /**
     * Save the report type selection done by the {@code updatedPage} and fix the target page if a wrong page was requested.
     * @param updatedPage The new page with the choice.
     * @param oldPageType The current page type
     * @param targetPage The target page to show.
     * @return a fixed targetPage information
     */
    private PageType resolveTargetPage( Page updatedPage, PageType oldPageType, PageType targetPage )
    {
        // Any old page other than Report is rejected with the i18n key as message, which
        // handleRequest turns into an error response.
        if( oldPageType != PageType.Report ) {
            throw new IllegalStateException( ErrorCodes.pageNotReportPage.getI18nKey() );
        }
        // The session's Report page takes the sent layout choice right away, before the target is
        // adjusted.
        sessionData.getPage( oldPageType ).setUserChoices( updatedPage.getUserChoices() );
        // Next is kept as is. A requested page that is not enabled becomes Next, and any target
        // other than Report is sent to DataView while DataView is enabled and the context holds no
        // AdHocDataView for it. Example: requesting a disabled page with DataView enabled but
        // unset yields DataView.
        if( targetPage != PageType.Next ) {
            List<PageType> enabledPageTypes = sessionData.getEnabledPageTypes();
            if( !enabledPageTypes.contains( targetPage ) ) {
                targetPage = PageType.Next;
            }
            if( targetPage != PageType.Report && //
                enabledPageTypes.contains( PageType.DataView ) && //
                !( reportTransfer.getUserChoices( PageType.DataView ) instanceof AdHocDataView ) )
            {
                targetPage = PageType.DataView;
            }
        }
        return targetPage;
    }

    /**
     * Linear search returning the index of the first page of that type, or -1 if none matches.
     */
    private int indexOfPageType( PageType pageType )
    {
        List<Page> pagesList = sessionData.getPagesList();
        for( int i = 0; i < pagesList.size(); i++ ) {
            if( pagesList.get( i ).getPageType() == pageType ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns true when the session pages were replaced or reloaded for a layout, and false for a
     * non-Report page, an unchanged layout or a history entry that could not be loaded. A Report
     * page without choices fails with the requiresTemplate key.
     */
    private boolean applyReportLayout( Page newPage, HashMap<String, XMLSerializable> responseProperties, boolean isRemoteRequest ) throws TransferException, ReportException
    {
        if( newPage.getPageType() != PageType.Report ) {
            return false;
        }
        NumberVO reportRequest = (NumberVO)newPage.getUserChoices();
        PageType pageType = newPage.getPageType();
        if( reportRequest != null ) {
            // Works on a new list built from the session list; an empty session is first filled
            // with the requested layout's prepared pages.
            List<Page> currentPages = new ArrayList<Page>( sessionData.getPagesList() );
            if( currentPages.isEmpty() ) {
                loadLayoutPages( currentPages, reportRequest, isRemoteRequest );
                sessionData.setPagesList( currentPages );
            }
            // The sent number is a save ID. Its LayoutType decides whether it names a history
            // entry, a stored session or a plain layout, and getLayoutID maps it to the internal
            // ID returned to the client alongside it.
            int layoutSaveId = reportRequest.getNumber().intValue();
            int internalId = reportTransfer.getLayoutID( layoutSaveId );
    
            responseProperties.put( "KEY_STORE_REF_ID", new XMLSerializableInteger( internalId ) );
            responseProperties.put( "KEY_STORE_SAVE_ID", new XMLSerializableInteger( layoutSaveId ) );
    
            AHConstants.LayoutType layoutType = AHConstants.LayoutType.getType( layoutSaveId );
            switch( layoutType ) {
                case HISTORY :
                    // The history index is the save ID minus the HISTORY offset; the first loaded
                    // page's choices are read as a NumberVO holding the chosen layout ID.
                    List<Page> oldpages = reportTransfer.loadHistory( layoutSaveId - AHConstants.LayoutType.HISTORY.getOffset() );
                    if( oldpages != null ) {
                        NumberVO chosenLayoutID = (NumberVO)oldpages.get( 0 ).getUserChoices();
                        sessionData.setChosenReportType( chosenLayoutID.getNumber().intValue() );
                        sessionData.setPagesList( oldpages );
                        return true;
                    }
                    return false;
                case STORED :
                    // A stored session is always reloaded, and the sent page's choice is rewritten
                    // to the internal ID.
                    sessionData.setChosenReportType( internalId );
                    List<Page> loadedPages = reportTransfer.loadSession( internalId, layoutSaveId );
                    sessionData.setPagesList( loadedPages );
                    newPage.setUserChoices( new NumberVO( internalId ) );
                    return true;
                default :
                    // A plain layout is reloaded only when it differs from the session Report
                    // page's choice. The previous pages are kept in a separate list for merge, and
                    // Document comments are cleared before the new pages are stored.
                    if( !reportRequest.equals( sessionData.getPage( pageType ).getUserChoices() ) ) {
                        sessionData.setChosenReportType( layoutSaveId );
                        List<Page> oldPages = new ArrayList<Page>();
                        oldPages.addAll( currentPages );
                        currentPages.clear();
                        loadLayoutPages( currentPages, reportRequest, isRemoteRequest );
                        clearDocumentComments( currentPages );
                        sessionData.setPagesList( currentPages );
                        reportTransfer.merge( oldPages, currentPages, pageTransfer, layoutSaveId );
                        return true;
                    }
            }
            return false;
        } else {
            throw new IllegalStateException( ErrorCodes.requiresTemplate.getI18nKey() );
        }
    }

    /**
     * Clears the comment and comment translations of the Document pages.
     * @param currentPages current pages for the selected report
     */
    private void clearDocumentComments( List<Page> currentPages )
    {
        // Only Document pages are touched: a TranslatedDocument has its comment translations
        // reset, any other DocumentVO its comment.
        for( Page documentPage : currentPages ) {
            if( documentPage.getPageType() == PageType.Document ) {
                VO userChoices = documentPage.getUserChoices();
                if( userChoices instanceof TranslatedDocument ) {
                    ( (TranslatedDocument)userChoices ).setCommentTranslations( null, null );
                } else if( userChoices instanceof DocumentVO ) {
                    ( (DocumentVO)userChoices ).setComment( null );
                }
            }
        }
    }

    private void loadLayoutPages( List<Page> currentPages, NumberVO reportRequest, boolean isRemoteRequest ) throws TransferException, ReportException
    {
        // Appends to the given list instead of replacing it, and prepares each loaded page for the
        // remote or local request.
        int typeID = reportRequest.getNumber().intValue();
        currentPages.addAll( reportTransfer.getPages( typeID ) );
        for( Page page : currentPages ) {
            pageTransfer.preparePage( page, reportTransfer, isRemoteRequest );
        }
    }
}
