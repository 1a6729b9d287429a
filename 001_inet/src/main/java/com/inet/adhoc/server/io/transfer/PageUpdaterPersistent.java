/*
 * Serves as the transfer context on top of session data and the session's view of the template
 * cache. Page data and choices are read and written through the session's page list, while
 * templates are looked up in the cache by layout id, usually the chosen report type. loadPages
 * rebuilds a session from a template: it swaps a stored data view for a matching server view, then
 * replays each stored choice through a PageTransferDispatcher. loadHistory does the same for a
 * history entry. merge carries stored choices into a template, processChanges passes removed
 * elements on to later pages, and cleanPagesAfter resets pages after a given one.
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.i18n.Msg;
import com.inet.adhoc.base.model.DataViewVO;
import com.inet.adhoc.base.model.DocumentVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.NumberVO;
import com.inet.adhoc.base.model.ReportTypeVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.model.diff.IDiffConsumer;
import com.inet.adhoc.base.model.diff.IDiffCreator;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.ISessionData.HistoryEntry;
import com.inet.adhoc.server.PageHolder;
import com.inet.adhoc.server.cache.AdHocCache;
import com.inet.adhoc.server.cache.AdHocCache.ActiveFeature;
import com.inet.adhoc.server.handler.PageHandlerUtilities;
import com.inet.adhoc.server.model.AdHocDataView;
import com.inet.report.ReportException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * <p>This implementation uses caching and session data objects to replay the history.</p>
 * 
 */
public class PageUpdaterPersistent implements TransferContext
{
    /**
     * Holds the page list, chosen report type, locale, custom data and history that the context
     * methods read and change.
     */
    private final ISessionData sessionData;

    /**
     * Source of page templates, data views, layouts and feature flags for this session.
     */
    private final AdHocCache.SessionView templateCache;

    /**
     * @param sessionData object allowing to write session variables
     * @param aCache bound to the current session
     */
    public PageUpdaterPersistent( ISessionData sessionData, AdHocCache.SessionView aCache )
    {
        this.sessionData = sessionData;
        this.templateCache = aCache;
    }

    @Override
    public void processChanges( Page prev, Page next )
    {
        // Only two pages of the same type whose choices both create diffs are compared; every
        // other case does nothing.
        if( prev == null || next == null || prev.getPageType() != next.getPageType() )
        {
            return;
        }
        VO prevVO = prev.getUserChoices();
        if( prevVO == null )
        {
            return;
        }

        if( !( prevVO instanceof IDiffCreator ) )
        {
            return;
        }
        VO nextVO = next.getUserChoices();
        if( !( nextVO instanceof IDiffCreator ) )
        {
            return;
        }
        // Removals spread in rounds: each round notifies every later page whose choice consumes
        // diffs, and the lists those pages return become the next round's removals until a round
        // returns none.
        @SuppressWarnings("unchecked")
        List<List<Object>> removed = ( (IDiffCreator)nextVO ).getRemovedElements( prevVO );
        while( removed != null && removed.size() > 0 )
        {
            List<List<Object>> recursive = new ArrayList<List<Object>>();
            List<Page> pages = getPagesAfter( prev.getPageType() );
            for( Page pg : pages )
            {
                VO vo = pg.getUserChoices();
                if( vo instanceof IDiffConsumer )
                {
                    List ret = ( (IDiffConsumer)vo ).notifyRemoval( removed );
                    if( ret != null )
                    {
                        recursive.addAll( ret );
                    }
                }
            }
            removed = recursive;
        }
    }

    // get following pages for prevVO after changes
    // they may use removed elements of nextVO
    private List<Page> getPagesAfter( PageType type )
    {
        // Collects the pages after the first page of the given type, in stored order, skipping
        // null entries and any later page of the same type. For example, with Datasource, Column,
        // Groups and type Column, only Groups is returned.
        List<Page> ret = new ArrayList<Page>();
        boolean afterType = false;
        List<Page> stored = sessionData.getPagesList();
        for( Page page : stored )
        {
            if( page == null )
            {
                continue;
            }

            if( page.getPageType() == type )
            {
                afterType = true;
                continue;
            }
            if( !afterType )
            {
                continue;
            }
            ret.add( page );
        }
        return ret;
    }

    @Override
    public PageHolder getPageHolder()
    {
        // The page holder is looked up by the session's currently chosen report type.
        return templateCache.getPage( sessionData.getChosenReportType() );
    }

    @Override
    public void setPageData( PageType type, VO vo )
    {
        // A page type that is missing from the session is ignored.
        Page page = sessionData.getPage( type );
        if( page != null )
        {
            page.setPageData( vo );
        }
    }

    @Override
    public VO getPageData( PageType type )
    {
        Page ret = sessionData.getPage( type );
        return ret != null ? ret.getPageData() : null;
    }

    @Override
    public VO getUserChoices( PageType type )
    {
        Page ret = sessionData.getPage( type );
        return ret != null ? ret.getUserChoices() : null;
    }

    @Override
    public Locale getUserLocale()
    {
        return sessionData.getUserLocale();
    }

    @Override
    public void cleanPagesAfter( PageType pageType )
    {
        // Pages up to and including the given type, and every Document page, are skipped. Later
        // pages take their choices and data from the template page of the same type, or lose their
        // choices when the template has none. For example, with Datasource, DataView, Column,
        // Document and type Datasource, DataView and Column are reset and Document is kept.
        boolean previousPages = false;
        PageHolder pageHolder = templateCache.getPage( sessionData.getChosenReportType() );
        if( pageHolder == null )
        {
            // Without a template for the chosen report type, no page is reset.
            return;
        }
        List<Page> basicPages = pageHolder.getPages( templateCache.isDataViewMode(), sessionData.getUserLocale() );
        List<Page> stored = sessionData.getPagesList();
        for( Page st : stored )
        {
            //clean non-basic pages after change 
            if( !previousPages || st.getPageType() == PageType.Document )
            {
                if( st.getPageType() == pageType )
                {
                    previousPages = true;
                }
                continue;
            }

            Page basic = PageHandlerUtilities.getPage( st.getPageType(), basicPages );
            if( basic != null )
            {
                st.setUserChoices( basic.getUserChoices() );
                st.setPageData( basic.getPageData() );
            }
            else
            {
                st.setUserChoices( null );
            }
        }
    }

    @Override
    public void merge( List<Page> storedData, List<Page> template, PageTransferDispatcher handler, int layoutId )
    {
        // store all pages separately, find datasource and dataview
        Map<PageType, Page> templatePages = new HashMap<>();
        // Within each map, a later page of the same type replaces an earlier one.
        Map<PageType, Page> sessionPages = new HashMap<>();
        for( Page tp : template )
        {
            templatePages.put( tp.getPageType(), tp );
        }
        for( Page tp : storedData )
        {
            sessionPages.put( tp.getPageType(), tp );
        }

        // set new author value if available
        Page doc = templatePages.get( PageType.Document );
        // The author is set before the early returns below, so it applies even when no stored
        // choices are copied. It needs a layout id of zero or more, a KEY_CLIENT_AUTHOR value, and
        // a DocumentVO choice.
        if( doc != null )
        {
            if( layoutId >= 0 )
            {
                String author = (String)sessionData.getCustomValue( "KEY_CLIENT_AUTHOR" );
                if( author != null )
                {
                    if( doc.getUserChoices() instanceof DocumentVO )
                    {
                        ( (DocumentVO)doc.getUserChoices() ).setAuthor( author );
                    }
                }
            }
        }
        // copy stored pages to template if available
        if( !templatePages.containsKey( PageType.Datasource ) && !templatePages.containsKey( PageType.DataView ) )
        {
            // template has no datasource or data view page
            return;
        }
        // With neither a stored datasource nor a stored data view, the template is kept as it is.
        if( !sessionPages.containsKey( PageType.Datasource ) && !sessionPages.containsKey( PageType.DataView ) )
        {
            // session has no choice - apply only template changes
            return;
        }

        // Pages are handled in PageType declaration order; Report and Document pages keep the
        // template's values.
        for( PageType pageType : PageType.values() )
        {
            if( pageType == PageType.Report || pageType == PageType.Document )
            {
                continue;
            }
            Page sp = sessionPages.get( pageType );
            if( sp == null )
            {
                continue;
            }
            Page tp = templatePages.get( pageType );

            VO oldVO = sp.getUserChoices();

            if( tp != null )
            {
                // Template pages that have a stored counterpart become available. Datasource and
                // DataView keep the stored VO directly; other types get it through the handler. If
                // the handler throws, the stored VO is set as it is.
                tp.setAvailable( true );
                if( pageType == PageType.Datasource || pageType == PageType.DataView )
                {
                    // keep stored VO for these
                    tp.setUserChoices( oldVO );
                }
                try
                {
                    VO apply = oldVO;
                    handler.applyChangesToPage( tp, apply, this );
                }
                catch( Exception e )
                {
                    //failed to apply old choices, reset
                    tp.setUserChoices( oldVO );
                }
            }
            else
            {
                // A stored page with no template counterpart is left out when the template uses
                // the other kind of source: Datasource and VisualLinking pages for a data view
                // template, and DataView pages for a datasource template. Every other stored page
                // is appended as an unavailable copy.
                if( ( pageType == PageType.Datasource || pageType == PageType.VisualLinking )
                    && templatePages.containsKey( PageType.DataView ) )
                {
                    continue;
                }
                if( pageType == PageType.DataView && templatePages.containsKey( PageType.Datasource ) )
                {
                    continue;
                }
                // add the stored page as not available
                Page oldPage = sp.copy();
                oldPage.setAvailable( false );
                template.add( oldPage );
                try
                {
                    if( oldVO != null )
                    {
                        // A fresh instance from the choice class's no-argument constructor lets
                        // processChanges report the stored choice's elements as removed to the
                        // session's later pages; the stored choice is then put back. If the
                        // instance cannot be created, the copy keeps its copied choices.
                        oldPage.setUserChoices( oldVO.getClass().newInstance() );
                        processChanges( sp, oldPage );
                    }
                    oldPage.setUserChoices( oldVO );
                }
                catch( Exception e )
                {
                    //ignore
                }
            }
        }
        // Appended pages are moved into place by Page's natural ordering.
        Collections.sort( template );
    }

    @Override
    public Properties getCustomData()
    {
        return sessionData.getCustomData();
    }

    @Override
    public boolean isPreview()
    {
        // A session that is a copy counts as a preview.
        return sessionData.isCopy();
    }

    @Override
    public List<DataViewVO> getDBViews()
    {
        return templateCache.getDataViews();
    }

    @Override
    public List<Page> getPages( int layoutId )
    {
        // Returns an empty list when the cache has no template for the layout id.
        PageHolder ph = templateCache.getPage( layoutId );
        if( ph != null )
        {
            return ph.getPages( templateCache.isDataViewMode(), sessionData.getUserLocale() );
        }
        return new ArrayList<Page>();
    }

    @Override
    public boolean isDataViewMode()
    {
        return templateCache.isDataViewMode();
    }

    @Override
    public int getLayoutID( int defaultLayoutId )
    {
        return templateCache.getLayoutID( defaultLayoutId );
    }

    @Override
    public List<Page> loadSession( int layoutId, int layoutIndex )
        throws TransferException, ReportException
    {
        // The stored pages at the given layout index are rebuilt against the layout id's template.
        List<Page> template = templateCache.getStoredPages( layoutIndex );
        return loadPages( layoutId, template );
    }

    @Override
    public List<Page> loadPages( int layoutId, List<Page> storedList )
        throws TransferException, ReportException
    {
        // Without a template, the stored pages themselves serve as the template.
        PageHolder pageHolder = templateCache.getPage( layoutId );
        if( pageHolder == null )
        {
            // no template for this layout, use the stored pages
            pageHolder = new PageHolder( storedList );
        }

        // A null locale is passed here, whereas getPages and cleanPagesAfter use the session's
        // locale.
        List<Page> basicPages = pageHolder.getPages( templateCache.isDataViewMode(), null );
        if( basicPages == null )
        {
            return null;
        }
        // With no stored pages, the template pages are returned without replacing the session's
        // page list.
        if( storedList == null )
        {
            return basicPages;
        }

        // The session's pages are replaced first, so that getPage and setPageData below, and the
        // handlers called by the dispatcher, act on the new template pages.
        sessionData.setPagesList( basicPages );
        PageTransferDispatcher dispatcher = new PageTransferDispatcher( templateCache, sessionData, true );

        List<DataViewVO> dataViews = null;
        // Outside preview, DataView and Datasource page data are filled when missing. The server
        // views are kept for matching only when the DataView page had to be filled; otherwise no
        // view is swapped below.
        if( !isPreview() )
        {
            Page page = sessionData.getPage( PageType.DataView );
            if( page != null )
            {
                if( page.getPageData() == null )
                {
                    dispatcher.preparePage( page, this, false );
                    dataViews = ( (VOList)page.getPageData() ).getVOList();
                }
            }
            page = sessionData.getPage( PageType.Datasource );
            if( page != null )
            {
                if( page.getPageData() == null )
                {
                    dispatcher.preparePage( page, this, false );
                }
            }
        }

        //loop only to store the correct DB View
        find_view_loop: for( Page stp : storedList )
        {
            // Only the first stored DataView page is examined, and a null or AdHocDataView choice
            // ends the search. The stored view is replaced by the first server view with the same
            // name, ignoring case, that has a match for every stored field. For example, a stored
            // "Orders" with fields A and B matches a server "ORDERS" with A, B and C, but not one
            // with only A.
            if( stp.getPageType() != PageType.DataView )
            {
                continue;
            }

            DataViewVO changeDataView = (DataViewVO)stp.getUserChoices();
            if( changeDataView == null || changeDataView instanceof AdHocDataView )
            {
                break find_view_loop;
            }
            if( dataViews != null )
            {
                db_view_loop: for( DataViewVO dbView : dataViews )
                {
                    if( dbView.getName().equalsIgnoreCase( changeDataView.getName() ) )
                    {
                        //find exact match
                        for( FieldVO field : changeDataView.getFields() )
                        {
                            if( !hasMatchingField( field, dbView.getFields() ) )
                            {
                                continue db_view_loop;
                            }
                        }

                        //this should be the exact same data view
                        stp.setUserChoices( dbView );
                        break find_view_loop;
                    }
                }
            }
        }
        // Report pages get the layout id as their choice. Every other template page is
        // initialised, and its choice is set to a copy of the stored choice for Column pages or to
        // null for the rest, before the stored choice is applied. This lets the column handler
        // find the old layout. A type that is stored more than once is applied once per stored
        // page.
        for( Page defaultPage : basicPages )
        {
            if( defaultPage.getPageType() == PageType.Report )
            {
                //add the layout VO
                defaultPage.setUserChoices( new NumberVO( layoutId ) );
                continue;
            }
            for( Page stored : storedList )
            {
                if( stored.getPageType() == defaultPage.getPageType() )
                {
                    dispatcher.initPage( defaultPage, this, false );
                    VO tempChoices = stored.getUserChoices();
                    defaultPage.setUserChoices( defaultPage.getPageType() == PageType.Column && tempChoices != null
                                                                                                                   ? tempChoices.copy()
                                                                                                                   : null );
                    dispatcher.applyChangesToPage( defaultPage, tempChoices, this );
                }
            }
        }

        return basicPages;
    }

    private boolean hasMatchingField( FieldVO field, List<FieldVO> fields )
    {
        // A field matches when its value type is the same and either its display name (fetched
        // with true) or its CC name is equal.
        String name = field.getDisplayName( true );
        String ccName = field.getCCName();
        for( FieldVO f : fields )
        {
            if( field.getValueType() == f.getValueType() )
            {
                if( name.equals( f.getDisplayName( true ) ) )
                {
                    return true;
                }
                if( ccName.equals( f.getCCName() ) )
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<Page> loadHistory( int backIndex )
        throws TransferException, ReportException
    {
        List<HistoryEntry> historyList = sessionData.getAllHistoryEntries();
        // Returns null for an index out of range, an entry with no pages, an entry whose first
        // page is not Report, or a Report choice without a number.
        if( backIndex < 0 || backIndex >= historyList.size() )
        {
            return null;
        }

        HistoryEntry historyEntry = historyList.get( backIndex );
        List<Page> pageList = historyEntry.getPages();
        if( pageList.size() == 0 )
        {
            return null;
        }
        if( pageList.get( 0 ).getPageType() != PageType.Report )
        {
            return null;
        }

        Page layoutPage = pageList.get( 0 );
        if( !( layoutPage.getUserChoices() instanceof NumberVO ) )
        {
            // no layout id stored
            return null;
        }

        int id = ( (NumberVO)layoutPage.getUserChoices() ).getNumber().intValue();
        // The chosen report type is switched before loading, so that context methods keyed on it,
        // such as getPageHolder, see the entry's layout. It is restored only on a
        // RuntimeException, not on a TransferException or a ReportException.
        final int oldID = sessionData.getChosenReportType();
        try
        {
            sessionData.setChosenReportType( id );
            return loadPages( id, pageList );
        }
        catch( RuntimeException e )
        {
            sessionData.setChosenReportType( oldID );
            throw e;
        }
    }

    @Override
    public void checkLayout( int layoutId, Map<String, ArrayList<ReportTypeVO>> templateMap )
    {
        templateCache.getPage( layoutId );
        // Negative layout ids are always accepted. Any other id must appear in some folder of the
        // report tree; an empty or missing tree always throws layoutRemoved.
        if( layoutId < 0 )
        {
            return;
        }

        Map<String, ArrayList<ReportTypeVO>> tree = templateCache.getReportTree();
        boolean found = false;
        if( tree == null || tree.size() == 0 )
        {
            throw new IllegalStateException( ErrorCodes.layoutRemoved.getI18nKey() );
        }

        outer: for( ArrayList<ReportTypeVO> folder : tree.values() )
        {
            if( folder == null )
            {
                continue;
            }

            for( ReportTypeVO layout : folder )
            {
                if( layout == null )
                {
                    continue;
                }
                if( layout.getId() == layoutId )
                {
                    found = true;
                    break outer;
                }
            }
        }

        if( !found )
        {
            throw new IllegalStateException( ErrorCodes.layoutRemoved.getI18nKey() );
        }
    }

    @Override
    public void storeHistoryEntry()
    {
        final int reportID = sessionData.getChosenReportType();
        String readable;
        // Negative ids have no layout: -1 is named as a blank report and every other negative id
        // as a blank landscape. Other ids use the layout's display name in the user's locale.
        if( reportID < 0 )
        {
            readable = reportID == -1 ? Msg.getMsg( "blankReport" ) : Msg.getMsg( "blankLandscape" );
        }
        else
        {
            readable = templateCache.getLayout( sessionData.getChosenReportType() ).getDisplayName( getUserLocale() );
        }
        sessionData.storeHistoryEntry( readable );
    }

    @Override
    public boolean isUploadAvailable()
    {
        // Upload counts as available only while the cache reports the CSV upload feature as
        // active.
        return templateCache.isFeatureActive( ActiveFeature.uploadCSV );
    }
}
