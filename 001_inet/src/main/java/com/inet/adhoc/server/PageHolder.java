/*
 * Holds the ordered page list of one ad hoc report plus a PageInfo state. The list is built from
 * an empty engine, a template report or copies of given pages. For engine-based construction, the
 * state is set first, and then each PageType's handler turns the engine and state into a Page.
 * Callers get filtered copies of the pages for the current view mode, and getHandler returns a new
 * handler only when a page of that type is visible in that mode.
 */
package com.inet.adhoc.server;

import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.handler.ChartPageHandler;
import com.inet.adhoc.server.handler.ColumnPageHandler;
import com.inet.adhoc.server.handler.CrosstabPageHandler;
import com.inet.adhoc.server.handler.DataViewPageHandler;
import com.inet.adhoc.server.handler.DatasourcePageHandler;
import com.inet.adhoc.server.handler.DocumentPageHandler;
import com.inet.adhoc.server.handler.EngineMode;
import com.inet.adhoc.server.handler.FilterPageHandler;
import com.inet.adhoc.server.handler.GroupsPageHandler;
import com.inet.adhoc.server.handler.PageHandler;
import com.inet.adhoc.server.handler.PageInfo;
import com.inet.adhoc.server.handler.PageInfo.PageInfoState;
import com.inet.adhoc.server.handler.ReportPageHandler;
import com.inet.adhoc.server.handler.SummaryPageHandler;
import com.inet.adhoc.server.handler.VisualLinkingHandler;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holding all data of one Adhoc-Report.
 *
 */
public class PageHolder {

    /**
     * Filled by every constructor except the no-argument one. getPages only hands out copies, so
     * callers never modify these pages through it.
     */
    private List<Page> pages;

    /**
     * The state is passed to every handler's createPage, so constructors set it before
     * populatePages runs.
     */
    private PageInfo info = new PageInfo();

    /**
     * Create a new PageHolder for an empty report.
     * @param landscape if true, the report is initialized as landscape report.
     */
    public PageHolder( boolean landscape ) throws ReportException {
        Engine engine = RDC.createEmptyEngine( "java" );
        info.setState( PageInfoState.EmptyReport );
        if( landscape ) {
            // Keeps the engine's current paper format and changes only the orientation.
            int format = engine.getReportProperties().getPaperFormat();
            // 2 = landscape orientation
            engine.getReportProperties().setPaperOrient( 2, format );
        }
        pages = new ArrayList<>();
        populatePages( engine );
    }

    /**
     * Create a new PageHolder with copies of the given pages.
     */
    public PageHolder( List<Page> pages ) {
        // Each page is copied, so later edits to this holder do not reach the caller's pages. The
        // state is EmptyReport whatever the pages contain.
        this.pages = new ArrayList<>();
        for( Page p : pages ) {
            this.pages.add( p.copy() );
        }
        info.setState( PageInfoState.EmptyReport );
    }

    /**
     * Create a new PageHolder from the given template.
     * 
     */
    public PageHolder( URL reportURL ) throws ReportException {
        // A null URL behaves like the empty-report constructor without the orientation change.
        // Otherwise the template is loaded and only its first datasource decides between the
        // LayoutReport and ReadyReport states.
        Engine engine = null;
        if( reportURL == null ) {
            engine = RDC.createEmptyEngine( "java" );
            info.setState( PageInfoState.EmptyReport );
        } else {
            engine = new Engine( "java" );
            engine.setReportFile( reportURL );
            Datasource datasource = engine.getDatabaseTables().getDatasource( 0 );
            if( DatasourcePageHandler.isLayoutDatasource( datasource ) ) {
                info.setState( PageInfoState.LayoutReport );
            } else {
                info.setState( PageInfoState.ReadyReport );
            }
        }
        pages = new ArrayList<>();
        populatePages( engine );
    }

    /**
     * Leaves pages null and info in its default state.
     */
    public PageHolder() {
    }

    /**
     * Visits the page types in enum declaration order, so the list follows that order. Types
     * without a handler, and handlers that return null for this engine, add no page.
     */
    private void populatePages( Engine engine ) {
        PageType[] types = PageType.values();
        for( PageType pageType : types ) {
            PageHandler handler = createHandler( pageType );
            if( handler == null )
                continue;
            Page page = handler.createPage( engine, info );
            if( page != null )
                pages.add( page );
        }
    }

    /**
     * Returns a new handler on every call. MailingLabel is served by EngineMode, and any type not
     * listed yields null.
     */
    private PageHandler createHandler( PageType pageType ) {
        PageHandler handler = null;
        switch( pageType ) {
            case Datasource:
                handler = new DatasourcePageHandler();
                break;
            case VisualLinking:
                handler = new VisualLinkingHandler();
                break;
            case Report:
                handler = new ReportPageHandler();
                break;
            case DataView:
                handler = new DataViewPageHandler();
                break;
            case Column:
                handler = new ColumnPageHandler();
                break;
            case Filter:
                handler = new FilterPageHandler();
                break;
            case Groups:
                handler = new GroupsPageHandler();
                break;
            case Summary:
                handler = new SummaryPageHandler();
                break;
            case Chart:
                handler = new ChartPageHandler();
                break;
            case Crosstab:
                handler = new CrosstabPageHandler();
                break;
            case MailingLabel:
                handler = new EngineMode();
                break;
            case Document:
                handler = new DocumentPageHandler();
                break;
            default:
                break;
        }
        return handler;
    }

    /**
     * Returns the Pages.
     *
     * @return pages
     */
    public List<Page> getPages( boolean isDataviewMode, Locale locale ) {
        // Data view mode hides the Datasource and VisualLinking pages, and normal mode hides
        // DataView. For example, [Datasource, VisualLinking, Report, DataView] becomes [Report,
        // DataView] in data view mode and [Datasource, VisualLinking, Report] otherwise. Every
        // kept page is a copy.
        List<Page> copy = new ArrayList<>();
        for( Page page : pages ) {
            PageType type = page.getPageType();
            if( (isDataviewMode && (type == PageType.Datasource || type == PageType.VisualLinking)) //
                || (!isDataviewMode && (type == PageType.DataView)) ) {
                continue;
            }
            copy.add( page.copy() );
        }
        return copy;
    }
    
    /**
     * @return the info
     */
    public PageInfo getInfo()
    {
        return this.info;
    }

    /**
     * Returns the {@link PageHandler} for the given {@link PageType}.
     *
     * @param pageType
     *            the type of the handler to resolve
     * @param dataview
     *            true, if the current view mode is the data view mode
     * @return the handler
     */
    public PageHandler getHandler( PageType pageType, boolean dataview ) {
        // Copies the visible pages only to test whether the type is present. It returns a new
        // handler, or null when the type is hidden in this mode or has no page.
        Page page = null;
        List<Page> pages = getPages( dataview, null );
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get( i ).getPageType() == pageType) {
                page = pages.get( i );
                break;
            }
        }
        if( page != null )
            return createHandler( pageType );
        return null;
    }

}
