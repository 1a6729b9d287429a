/*
 * Restores a saved ad hoc state sent by the client, whose page data carries zipped XML with a
 * first entry named adhoc.data. The XML is parsed into pages, and the saved layout name is matched
 * by path suffix against the layout cache's report tree. A Report page pointing at that layout is
 * put first before the TransferContext loads the whole page list. Failures are wrapped in a
 * ResponseException holding an ErrorResponse, and on success the session's Report page is
 * returned.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.i18n.Msg;
import com.inet.adhoc.base.model.NumberVO;
import com.inet.adhoc.base.model.ReportInfoVO;
import com.inet.adhoc.base.model.ReportTypeVO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.cache.AdHocCache.SessionView;
import com.inet.adhoc.server.io.transfer.TransferContext;
import com.inet.adhoc.server.io.transfer.TransferException;
import com.inet.report.ReportException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads a saved state from a zipped "adhoc.data" file.
 */
public class SavedStateRequestHandler implements SimpleRequestHandler {

    private final ISessionData sessionData;

    private final SessionView layoutCache;

    private final TransferContext reportTransfer;

    public SavedStateRequestHandler( ISessionData sessionData, SessionView layoutCache, TransferContext reportTransfer )
    {
        this.sessionData = sessionData;
        this.layoutCache = layoutCache;
        this.reportTransfer = reportTransfer;
    }

    /** {@inheritDoc} */
    @Override
    public IResponse handleRequest( IRequest request ) throws ResponseException
    {
        ReportInfoVO state = (ReportInfoVO)request.getCurrentPage().getPageData();
        ZipInputStream zis = new ZipInputStream( new ByteArrayInputStream( state.getZippedXmlData() ) );
        Map<PageType, Page> pages = new HashMap<PageType, Page>();
        List<Page> pageListM = new ArrayList<Page>();
        String layoutName;
        try {
            ZipEntry ze = zis.getNextEntry();
            // Only the first zip entry is read; a missing entry or any other name is rejected as
            // not a saved state.
            if( ze == null || !ze.getName().equals( "adhoc.data" ) ) {
                throw ResponseException.create( new ErrorResponse( request, Msg.getMsg( sessionData.getUserLocale(), "error.notASavedState" ) ) );
            }
            DocumentBuilder documentBuilder = AHBaseUtils.getDocumentBuilderFactory().newDocumentBuilder();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies the entry into memory in 4096-byte chunks until read returns -1 at the end of
            // the entry.
            while( ( len = zis.read( buffer ) ) >= 0 ) {
                outputStream.write( buffer, 0, len );
            }
            InputStream adocis = new ByteArrayInputStream( outputStream.toByteArray() );

            Document doc = documentBuilder.parse( adocis );
            zis.close();
            Element root = doc.getDocumentElement();
            // Child nodes are used by position: the first holds the layout name, the third holds
            // the pages, and the first child of each page node is the Page element that is read.
            layoutName = root.getChildNodes().item( 0 ).getTextContent();
            NodeList pageList = root.getChildNodes().item( 2 ).getChildNodes(); // pages
            for( int p = 0; p < pageList.getLength(); p++ ) {
                Page pageObj = new Page();
                pageObj.readXMLElement( (Element)pageList.item( p ).getFirstChild() );
                pages.put( pageObj.getPageType(), pageObj );
                // The list keeps the pages in saved order, which is the order handed to loadPages.
                pageListM.add( pageObj );
            }
        } catch( ResponseException re ) {
            // Rethrown untouched so the not-a-saved-state error is not wrapped a second time by
            // the generic handler below.
            throw re;
        } catch( Exception e ) {
            throw ResponseException.create( new ErrorResponse( request, e ) );
        }

        // find the layout whose path ends with the saved layout name
        Map<String, ArrayList<ReportTypeVO>> liss = layoutCache.getReportTree();
        ReportTypeVO layoutID = null;
        for( List<ReportTypeVO> list : liss.values() ) {
            for( ReportTypeVO layout : list ) {
                // The leading slash makes the name match a whole last path segment: a.rpt matches
                // /x/a.rpt but not /x/ba.rpt. The first match found in the tree wins.
                if( layout.getURL().getPath().endsWith( "/" + layoutName ) ) {
                    layoutID = layout;
                    break;
                }
            }
            if( layoutID != null ) {
                break;
            }
        }

        // A layout no longer present in the cache yields the layoutRemoved error with the saved
        // name as parameter.
        if( layoutID == null ) {
            throw ResponseException.create( new ErrorResponse( request, new TransferException( null, sessionData.getUserLocale(), ErrorCodes.layoutRemoved, layoutName ) ) );
        }

        sessionData.setChosenReportType( layoutID.getId() );
        // The Report page is inserted at index 0 with the layout ID as its choice, ahead of the
        // pages read from the file.
        pageListM.add( 0, new Page( PageType.Report, new NumberVO( Integer.valueOf( layoutID.getId() ) ), null ) );
        try {
            this.reportTransfer.loadPages( layoutID.getId(), pageListM );
        } catch( TransferException tfe ) {
            throw ResponseException.create( new ErrorResponse( request, tfe ) );
        } catch( ReportException re ) {
            throw ResponseException.create( new ErrorResponse( request, re ) );
        }

        return new Response( //
                             sessionData.getAvailablePageTypes(), //
                             sessionData.getPage( PageType.Report ), //
                             sessionData.getEnabledPageTypes(), //
                             new HashMap<String, XMLSerializable>() );
    }
}
