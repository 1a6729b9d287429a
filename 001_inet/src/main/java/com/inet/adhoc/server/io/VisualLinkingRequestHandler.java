/*
 * Loads the fields of one table clicked on the visual linking page. The first table source in the
 * sent page's JoinListVO is filled through DatabaseFactory using the sent page's table sources.
 * The matching table source in the session's VisualLinking page then gets the loaded field list,
 * and the response carries a new VisualLinking page holding only that table.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.model.DatabaseVO;
import com.inet.adhoc.base.model.JoinListVO;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableString;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.database.DatabaseFactory;
import com.inet.adhoc.server.database.NeedParametersException;

import java.util.HashMap;
import java.util.List;

/**
 * Handles all {@link IRequest}s, where the fields of a table on the visual linking page should be loaded.
 *
 */
public class VisualLinkingRequestHandler implements SimpleRequestHandler {

    private final ISessionData sessionData;

    public VisualLinkingRequestHandler( ISessionData sessionData )
    {
        this.sessionData = sessionData;
    }

    /** {@inheritDoc} */
    @Override
    public IResponse handleRequest( IRequest request )
    {
        // The request's own property map is reused for the response, so the OK flag is added to
        // what the client sent.
        HashMap<String, XMLSerializable> requestProperties = request.getProperties();
        // start the update of tablesources with parameters
        TableSourceVO clickedTable = ( (JoinListVO)request.getCurrentPage().getUserChoices() ).getTableSourceList().get( 0 );
        // The sent page data supplies the parent table sources that the factory receives along
        // with the clicked table.
        List<TableSourceVO> parentTableSources = ( (DatabaseVO)request.getCurrentPage().getPageData() ).getTableSourceList();
        TableSourceVO table = null;
        try {
            DatabaseFactory factory = new DatabaseFactory();
            table = factory.fillTableSourceVO( clickedTable, parentTableSources, sessionData, null );
        } catch( NeedParametersException npe ) {
            // When the table needs parameters, they are stored on the clicked table from the
            // request and a requiresParameters error is returned.
            ErrorResponse response = new ErrorResponse( request, npe, ErrorCodes.requiresParameters, sessionData.getUserLocale(), new Object[0] );
            clickedTable.setParameters( npe.getParameters() );
            return response;
        } catch( Exception re ) {
            // Any other failure is logged and returned with a ReportException prefix, whatever the
            // actual exception type.
            AHBaseUtils.logException( re );
            return new ErrorResponse( request, "ReportException: " + re.getMessage(), true );
        }

        Page visualLinkingPage = sessionData.getPage( PageType.VisualLinking );

        //get all SVO tablesources and update the field list of the identical table.
        List<TableSourceVO> tableSources = ( (DatabaseVO)visualLinkingPage.getPageData() ).getTableSourceList();
        // compareTo returning 0 identifies the same table, and only the first match is updated. If
        // none matches, the session page stays as it was and the table is still returned.
        for( TableSourceVO tableSource : tableSources ) {
            if( tableSource.compareTo( table ) == 0 ) {
                tableSource.setFieldList( table.getFieldList() ); // update the finished table 
                break;
            }
        }
        JoinListVO newVO = new JoinListVO();
        newVO.addTableSource( table ); // add the processed table

        final Page newPage = new Page( PageType.VisualLinking, newVO, null );

        requestProperties.put( "KEY_RESPONSE", new XMLSerializableString( "VALUE_RESPONSE_OK" ) );

        return new Response( //
                             sessionData.getAvailablePageTypes(), //
                             newPage, //
                             sessionData.getEnabledPageTypes(), //
                             requestProperties );
    }
}
