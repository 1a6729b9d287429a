/*
 * Routes each page operation to the handler registered for the page's type. It looks first at
 * handlers built per dispatcher from the session (Report, VisualLinking, DataView) and then at a
 * static table shared by all dispatchers. A type whose handler is null, or that is in neither
 * table, gets no handler: the operation is skipped, or for applyChangesToPage the incoming choices
 * are stored directly. The dispatcher keeps no page state of its own; it checks for a null page,
 * picks the handler and, when changes are applied, writes the accepted choices back to the page.
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.cache.AdHocCache.SessionView;
import com.inet.report.ReportException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Class describes the behavior needed during the transfer of page data between server and (designer-)client.<br>
 * The idea is that each (user) page of server has some user choices and these data must be merged with the page data.
 *
 */
public class PageTransferDispatcher implements PageHandler
{

    /**
     * One instance of each handler is shared by every dispatcher; Filter, Chart, Crosstab and
     * MailingLabel map to null, so those pages take the no-handler path.
     */
    private static final Map<PageType, PageHandler> defaultHandlers = new HashMap<PageType, PageHandler>()
    {
        {
            put( PageType.Datasource, new DatasourcePageTransfer() );
            put( PageType.Column, new ColumnLayoutTransfer() );
            put( PageType.Filter, null );
            put( PageType.Groups, new GroupsPageTransfer() );
            put( PageType.Summary, new SummaryPageTransfer() );
            put( PageType.Chart, null );
            put( PageType.Crosstab, null );
            put( PageType.MailingLabel, null );
            put( PageType.Document, new DocumentPageTransfer() );
        }
    };

    /**
     * Handlers that need the session's cache or data are created per dispatcher and take
     * precedence over the static table.
     */
    private Map<PageType, PageHandler> handlers = new HashMap<PageType, PageHandler>();

    public PageTransferDispatcher( SessionView reportTypeCache, ISessionData sessionData )
    {
        // Macro replacement is off unless the three-argument constructor is used.
        this( reportTypeCache, sessionData, false );
    }

    /**
     * @param reportTypeCache the Report type cache
     * @param sessionData the sessionData
     * @param replaceMacros passed to the data view handler
     */
    public PageTransferDispatcher( SessionView reportTypeCache, ISessionData sessionData, boolean replaceMacros )
    {
        super();
        handlers.put( PageType.Report, new ReportPageTransfer( reportTypeCache ) );
        handlers.put( PageType.VisualLinking, new VisualLinkingPageTransfer( sessionData ) );
        handlers.put( PageType.DataView, new DataViewTransfer( sessionData, replaceMacros ) );
    }

    /**
     * Returns the handler of specified page type. If no handler found for page type then the default handler is used.
     *
     * @param pageType of page
     * @return handler for page type
     */
    public PageHandler getHandler( PageType pageType )
    {
        // The instance map is consulted first; Groups, for example, is found only in the static
        // table, and a type in neither map yields null.
        return handlers.containsKey( pageType ) ? handlers.get( pageType ) : defaultHandlers.get( pageType );
    }

    @Override
    public boolean applyChangesToPage( Page page, VO userChoices, TransferContext updater )
            throws TransferException, ReportException
    {
        if( page == null)
        {
            throw new TransferException( updater.getUserLocale(), ErrorCodes.nullPageRequested );
        }
        PageHandler handler = getHandler( page.getPageType() );
        // copy() of the incoming choices is used only when the page holds no choices yet;
        // otherwise the incoming object itself is handed to the handler and stored.
        VO clientChoices = page.getUserChoices() == null && userChoices != null ? userChoices.copy() : userChoices;
        if( handler == null )
        {
            page.setUserChoices( clientChoices );
            return true;
        }
        else if( handler.applyChangesToPage( page, clientChoices, updater ) )
        {
            page.setUserChoices( clientChoices );
            return true;
        }
        return false;
    }

    @Override
    public void canAdvanceFromPage( Page page, Locale lc, TransferContext updater ) throws TransferException
    {
        // Applying changes, advancing and changing pages report a null page as nullPageRequested,
        // while initPage and preparePage report it as pageInactive, and finalFilter and
        // prepareChanges ignore it.
        if( page == null )
        {
            throw new TransferException( lc, ErrorCodes.nullPageRequested );
        }
        PageHandler handler = getHandler( page.getPageType() );
        if( handler == null )
        {
            return;
        }
        handler.canAdvanceFromPage( page, lc, updater );
    }

    @Override
    public void canChangeToPage( Page fromPage, Page toPage, Locale locale )
            throws TransferException
    {
        if( fromPage == null )
        {
            throw new TransferException( locale, ErrorCodes.nullPageRequested );
        }
        // The handler is chosen by the page being left; toPage is passed through without a null
        // check.
        PageHandler handler = getHandler( fromPage.getPageType() );
        if( handler == null )
        {
            return;
        }
        handler.canChangeToPage( fromPage, toPage, locale );
    }

    @Override
    public void initPage( Page page, TransferContext updater, boolean isDesignerRequest )
            throws TransferException, ReportException
    {
        if( page == null )
        {
            throw new TransferException( updater.getUserLocale(), ErrorCodes.pageInactive );
        }
        PageHandler handler = getHandler( page.getPageType() );
        if( handler == null )
        {
            return;
        }
        handler.initPage( page, updater, isDesignerRequest );
    }

    @Override
    public void finalFilter( Page page, Map<String, XMLSerializable> props, Locale userLocale )
    {
        if( page == null )
        {
            return;
        }
        PageHandler handler = getHandler( page.getPageType() );
        if( handler == null )
        {
            return;
        }
        handler.finalFilter( page, props, userLocale );
    }

    /**
     * {@inheritDoc}
     *
     * @see com.inet.adhoc.server.io.transfer.PageHandler#prepareChanges(Page, TransferContext)
     */
    @Override
    public void prepareChanges( Page userChoices, TransferContext updater )
    {
        if( userChoices == null )
        {
            return;
        }
        PageHandler handler = getHandler( userChoices.getPageType() );
        if( handler == null )
        {
            return;
        }
        handler.prepareChanges( userChoices, updater );
    }

    @Override
    public void preparePage( Page page, TransferContext updater, boolean isDesignerRequest )
            throws TransferException, ReportException
    {
        if( page == null )
        {
            throw new TransferException( updater.getUserLocale(), ErrorCodes.pageInactive );
        }
        PageHandler handler = getHandler( page.getPageType() );
        if( handler == null )
        {
            return;
        }
        handler.preparePage( page, updater, isDesignerRequest );
    }

}
