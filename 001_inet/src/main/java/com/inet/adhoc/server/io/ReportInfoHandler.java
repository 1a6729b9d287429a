/*
 * Builds a ReportInfo page for the session. It resolves a file name from the chosen layout's URL
 * and serializes the session's pages, minus the first, as XML into a single-entry in-memory zip.
 * The bytes and the name are then wrapped in a ReportInfoVO. The response carries only that page,
 * with no page-type lists and no properties.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.model.ReportInfoVO;
import com.inet.adhoc.base.model.ReportTypeVO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.cache.AdHocCache;
import com.inet.adhoc.server.cache.impl.userstore.FileStoredFile;
import com.inet.report.BaseUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * {@link SimpleRequestHandler} for the ReportInfo command.
 */
public class ReportInfoHandler implements SimpleRequestHandler {
    private final ISessionData sessionData;
    private final AdHocCache.SessionView store;

    /**
     * Create a new handler for the {@link AHCommand#ReportInfo} command.
     *
     * @param sessionData the associated session data
     * @param store the associated store
     */
    public ReportInfoHandler(ISessionData sessionData, AdHocCache.SessionView store) {
        this.sessionData = sessionData;
        this.store = store;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.inet.adhoc.server.io.SimpleRequestHandler#handleRequest(com.inet.adhoc.io.IRequest)
     */
    @Override
    public IResponse handleRequest( IRequest req ) throws ResponseException {
        String fileName;
        // The chosen report type is looked up in the store. A null layout yields the placeholder
        // name instead of failing.
        ReportTypeVO reportType = store.getLayout( sessionData.getChosenReportType());
        if( reportType == null ){
            fileName = "#removedLayout#";
        } else {
            // Keeps the last path segment: a path of /reports/sales.rpt gives sales.rpt, and a
            // path without any slash is used whole.
            String url = reportType.getURL().getPath();
            if( url.indexOf( '/' ) >= 0 ){
                fileName = url.substring( url.lastIndexOf( '/' ) + 1 );
            } else {
                fileName = url;
            }
        }
        List<Page> list = new ArrayList<Page>();
        list.addAll( sessionData.getPagesList() );
        // Requires at least one page in the session, since remove(0) on an empty list throws
        // IndexOutOfBoundsException.
        list.remove( 0);    // the first page is not written to the info
        FileStoredFile saver = new FileStoredFile(); 
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The zip writes into the byte buffer, so closing it in the try block finishes the entry
        // before toByteArray is read below.
        ZipOutputStream zip = new ZipOutputStream( out );
        try {
            zip.putNextEntry( new ZipEntry( "adhoc.data" ) );
            saver.writeXml( fileName, "debug", list, zip );
            zip.close();
        } catch( Exception e ) {
            // Failures while writing are only logged, and only when error logging is enabled. The
            // response is still built from whatever bytes reached the buffer.
            if( BaseUtils.isError() ) {
                BaseUtils.error( e );
            }
        }
        ReportInfoVO info = new ReportInfoVO( out.toByteArray(), fileName );
        Page reportInfo = new Page( PageType.ReportInfo );
        reportInfo.setUserChoices( info );
        return new Response( null, reportInfo, null, null );
    }

}
