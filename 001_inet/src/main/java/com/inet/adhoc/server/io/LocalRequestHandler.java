/*
 * Serves ad hoc requests in a local, non-remote session and builds report engines from the
 * session's page choices. handleRequest hands each command to a SimpleRequestHandler from the
 * factory, passing this object as engine creator, and turns invalid responses into a
 * ResponseException. createEngine either builds an empty engine for negative report ids or loads
 * the cached layout's URL. It then calls applyPageHandlers, which feeds each page's choices to its
 * handler in the fixed pageTypes order and, for layouts, cleans the engine. Engine parameters are
 * applied last, with this object as PropertiesChecker unless replaced, so checkProperties can set
 * the "report" property from the Report page.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.i18n.Msg;
import com.inet.adhoc.base.model.AHCommand;
import com.inet.adhoc.base.model.NumberVO;
import com.inet.adhoc.base.model.ReportTypeVO;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IRequestHandler;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.EngineCleaner;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.PageHolder;
import com.inet.adhoc.server.cache.AdHocCache;
import com.inet.adhoc.server.cache.impl.upload.UploadData;
import com.inet.adhoc.server.handler.DataInfo;
import com.inet.adhoc.server.handler.DataViewPageHandler;
import com.inet.adhoc.server.handler.DatasourcePageHandler;
import com.inet.adhoc.server.handler.IEngineCreator;
import com.inet.adhoc.server.handler.PageHandler;
import com.inet.adhoc.server.handler.PageInfo;
import com.inet.adhoc.server.handler.VisualLinkingHandler;
import com.inet.report.BaseUtils;
import com.inet.report.Engine;
import com.inet.report.PropertiesChecker;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.cache.EngineFactoryImpl;
import com.inet.report.i18n.ReportErrorCode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public class LocalRequestHandler extends EngineFactoryImpl implements IRequestHandler, IEngineCreator, PropertiesChecker
{

    /**
     * order in which the page handlers are applied to the engine
     */
    private static final PageType[] pageTypes = new PageType[] {
                                                                PageType.Report,
                                                                PageType.MailingLabel,
                                                                PageType.Datasource,
                                                                PageType.VisualLinking,
                                                                PageType.DataView,
                                                                PageType.Document,
                                                                PageType.Column,
                                                                PageType.Filter,
                                                                PageType.Groups,
                                                                PageType.Summary,
                                                                PageType.Chart,
                                                                PageType.Crosstab };

    private final RequestHandlerFactory handlerFactory;

    private ISessionData sessionData;

    /**
     * May be null. Then checkProperties sets nothing, applyPageHandlers does nothing, and any
     * non-negative report id fails in createEngine.
     */
    private AdHocCache.SessionView reportCache;

    /**
     * Handed to the final RDC.setEngineParams call in createEngine. It starts as this object and
     * setPropertiesChecker can replace it.
     */
    private PropertiesChecker propertiesChecker;

    private long timeout = 120000;

    private long lastAccessTime = 0;

    private boolean ready = false;

    private boolean closed = false;

    /**
     * Create new instance
     *
     * @param handlerFactory factory for the request handlers
     * @param reportCache report cache
     * @param locale locale
     * @param sessionData sessionData
     */
    public LocalRequestHandler( RequestHandlerFactory handlerFactory, AdHocCache.SessionView reportCache, Locale locale, ISessionData sessionData )
    {
        this.handlerFactory = handlerFactory;
        this.reportCache = reportCache;
        this.sessionData = sessionData;
        // A null locale keeps whatever locale the session data already holds.
        if( locale != null )
        {
            sessionData.setUserLocale( locale );
        }

        this.propertiesChecker = this;
    }

    @Override
    public IResponse handleRequest( IRequest req, boolean ignoreTimeouts )
        throws ResponseException
    {
        AHCommand command = req.getCommand();
        // The factory receives the session, the command, this object as engine creator and the
        // remote flag, which is always false here.
        SimpleRequestHandler toHandle = handlerFactory.createHandler( sessionData, command, this, isRemote() );

        IResponse response = toHandle.handleRequest( req );
        // Invalid responses are not returned. They are raised as a ResponseException built from
        // the response.
        if( !response.isValidResponse() )
        {
            throw ResponseException.create( response );
        }
        return response;
    }

    /**
     * {@inheritDoc}
     */
    public void checkHtmlPageProperties( Properties properties )
        throws ReportException
    {
        // do nothing here
    }

    /**
     * Check if the needed properties for the engine are correct <br>
     * In this implementation the only single settings is the "report" property.<br>
     * All others is set with the page handlers.
     *
     * @param properties properties
     * @param object param
     * @throws ReportException a report exception
     */
    public void checkProperties( Properties properties, Object object )
        throws ReportException
    {
        // Reads the Report page choice, which must be a NumberVO, and looks up its layout in the
        // cache. For example, a choice of 3 stores the URL string of cached layout 3 under
        // "report". With no page, no choices or no cache, the properties are left unchanged.
        Page page = sessionData.getPage( PageType.Report );
        if( page != null )
        {
            VO userChoices = page.getUserChoices();
            if( userChoices != null && reportCache != null )
            {
                NumberVO selectedReport = (NumberVO)userChoices;
                ReportTypeVO layout = reportCache.getLayout( selectedReport.getNumber().intValue() );
                // the internal layouts of the negative ids have no file
                if( layout != null )
                {
                    properties.put( "report", layout.getURL().toString() );
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void checkProperties( Engine engine, Properties properties, Object object )
        throws ReportException
    {
        // do nothing here
    }

    /**
     * Replace the current PropertiesChecker with the given object
     */
    public void setPropertiesChecker( PropertiesChecker checker )
    {
        if( checker != null )
        {
            propertiesChecker = checker;
        }
        else
        {
            propertiesChecker = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public Engine createEngine( Properties properties )
        throws ReportException
    {

        Engine engine = null;
        int chosenReport = sessionData.getChosenReportType();
        // "subreport" is taken out before the engine is created and the page handlers run, and is
        // put back just before the final setEngineParams call. Only that last call sees it.
        String sub = properties.getProperty( "subreport" );
        if( sub != null )
        {
            properties.remove( "subreport" );
        }
        Long printTime = null;
        // "printtime" is parsed as epoch milliseconds. For example, "0" sets the print date to the
        // epoch. A value that does not parse leaves the print date unchanged and is only logged
        // when debug output is on.
        if( properties.containsKey( "printtime" ) )
        {
            String printTimeString = properties.getProperty( "printtime" );
            try
            {
                printTime = Long.parseLong( printTimeString );
            }
            catch( Exception e )
            {
                if( BaseUtils.isDebug() )
                {
                    BaseUtils.warning( "Invalid printTime for ad hoc report: " + printTimeString );
                }
            }
        }

        // Negative ids select an empty engine instead of a layout file. Integer.MIN_VALUE is
        // rejected first with a localized "layout removed" message.
        if( chosenReport < 0 )
        {
            if( chosenReport == Integer.MIN_VALUE )
            {
                // layout is removed, do not fall back to the default layout but fail
                throw new IllegalStateException( Msg.getMsg(
                    sessionData.getUserLocale(),
                    ErrorCodes.layoutRemoved.getI18nKey() ) );
            }
            engine = RDC.createEmptyEngine( properties.getProperty( "export_fmt" ) );
            engine.setLocale( sessionData.getUserLocale() );
            // Only id -2 changes the page orientation, keeping the current paper format.
            if( chosenReport == -2 )
            {
                int paperFormat = engine.getReportProperties().getPaperFormat();
                engine.getReportProperties().setPaperOrient( 2, paperFormat );
            }
            // The empty engine gets the properties applied without a checker, before the page
            // handlers run.
            RDC.setEngineParams( engine, properties, null, null );
        }
        else
        {
            // A missing cache or a layout missing from it for a non-negative id fails with the
            // same localized message as a removed layout.
            ReportTypeVO layout = reportCache != null ? reportCache.getLayout( chosenReport ) : null;
            if( layout == null )
            {
                throw new IllegalStateException( Msg.getMsg( sessionData.getUserLocale(), ErrorCodes.layoutRemoved.getI18nKey() ) );
            }
            URL url = layout.getURL();
            // The layout stream is closed by try-with-resources. A read failure becomes a
            // ReportException that carries the URL.
            try( InputStream in = url.openStream() )
            {
                BaseUtils.debug( url );
                engine = RDC.loadEngine( url, in, properties.getProperty( "export_fmt" ), properties );
                engine.setLocale( sessionData.getUserLocale() );
            }
            catch( IOException e )
            {
                throw ReportExceptionFactory.createReportExceptionWithCause(
                    e,
                    ReportErrorCode.errorIOReadingEngine,
                    new Object[] { url } );
            }
        }

        // Flags the engine as an ad hoc engine in its meta properties, whichever branch created
        // it.
        engine.getMetaProperties().put( "isAdhocEngine", Boolean.TRUE );

        if( printTime != null )
        {
            engine.setPrintDate( new Date( printTime.longValue() ) );
        }
        // Page handlers run after the print date is set and before the final parameter pass, which
        // uses propertiesChecker and the restored "subreport" value.
        applyPageHandlers( engine );
        if( sub != null )
        {
            properties.setProperty( "subreport", sub );
        }
        RDC.setEngineParams( engine, properties, propertiesChecker, null );
        return engine;
    }

    /**
     * Apply the PageHandler to the report engine
     * 
     * @param engine report engine
     * @throws ReportException if the engine is not valid or something else is wrong
     */
    private void applyPageHandlers( Engine engine )
        throws ReportException
    {
        if( reportCache == null )
        {
            // no report cache, nothing to apply
            return;
        }
        engine.setClientLocale( sessionData.getUserLocale() );
        // The page holder for the chosen report type supplies both the page info and the handlers.
        PageHolder pageData = reportCache.getPage( sessionData.getChosenReportType() );

        PageInfo pageInfo = pageData.getInfo();
        DataInfo dataInfo = new DataInfo();
        UploadData upload = reportCache.getUpload();
        // Uploaded data is passed to the handlers only when rows, column names and value types are
        // all present.
        if( upload != null && upload.getRows() != null && upload.getColumnNames() != null && upload.getValueTypes() != null )
        {
            dataInfo.setColumns( upload.getColumnNames() );
            dataInfo.setValueTypes( upload.getValueTypes() );
            dataInfo.setData( upload.getRows() );
        }
        dataInfo.setPasswordData( sessionData );

        for( PageType element : pageTypes )
        {
            // The handler depends on whether the cache is in data view mode. A page type is
            // skipped when it has no handler or the session has no page for it.
            PageHandler pageHandler = pageData.getHandler( element, reportCache.isDataViewMode() );
            Page page = sessionData.getPage( element );
            if( pageHandler != null && page != null )
            {
                // Handlers receive the result of copy() on the stored choices rather than the
                // session's own object.
                VO userChoices = page.getUserChoices() != null ? page.getUserChoices().copy() : null;
                pageHandler.fillEngine( engine, userChoices, pageInfo, dataInfo );
            }
        }
        // Cleaning happens only for layouts, in this order: EngineCleaner, then the
        // visual-linking, datasource and data-view handlers. Each handler is looked up by its type
        // and cast to that class.
        if( pageData.getInfo().isLayout() )
        {
            // clean additional templates if a layout is loaded
            EngineCleaner cleaner = new EngineCleaner();
            cleaner.clean( engine );
            // clean report engine
            VisualLinkingHandler vlHandler = (VisualLinkingHandler)pageData.getHandler( PageType.VisualLinking, false );
            if( vlHandler != null )
            {
                vlHandler.clean( engine );
            }
            DatasourcePageHandler dsHandler = (DatasourcePageHandler)pageData.getHandler( PageType.Datasource, false );
            if( dsHandler != null )
            {
                dsHandler.clean( engine );
            }
            DataViewPageHandler dwHandler = (DataViewPageHandler)pageData.getHandler( PageType.DataView, true );
            if( dwHandler != null )
            {
                dwHandler.clean( engine );
            }
        }
    }

    public ISessionData getSessionData()
    {
        return sessionData;
    }

    @Override
    public Locale getUserLocale()
    {
        // Falls back to the JVM default locale when there is no session data.
        if( getSessionData() != null )
            return getSessionData().getUserLocale();
        return Locale.getDefault();
    }

    @Override
    public String getName()
    {
        return Msg.getMsg( "Local" );
    }

    public boolean isRemote()
    {
        return false;
    }

    public void setReportCache( AdHocCache.SessionView reportCache )
    {
        // The handler factory's store is switched too, so later request handlers use the same
        // cache as engine creation.
        this.reportCache = reportCache;
        this.handlerFactory.setStore( reportCache );
    }
}
