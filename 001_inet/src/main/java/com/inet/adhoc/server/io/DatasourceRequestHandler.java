/*
 * Refreshes the datasource list for one request. It fetches all datasource value objects, stores
 * them as the data of the session's Datasource page when that page exists, and answers with the
 * session's available and enabled page types, that page, and the request's properties extended
 * with an OK flag and the list.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.model.VOList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableString;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.handler.DatasourcePageHandler;

import java.util.HashMap;

/**
 * Handles all {@link IRequest}s, where the {@link DatasourcePageHandler} should update the datasource list before loading a new page.
 *
 */
public class DatasourceRequestHandler implements SimpleRequestHandler {

    private final ISessionData sessionData;

    public DatasourceRequestHandler( ISessionData sessionData )
    {
        this.sessionData = sessionData;
    }

    /** {@inheritDoc} */
    @Override
    public IResponse handleRequest( IRequest request )
    {
        // The response reuses the request's own property map, so the two keys put below are added
        // to whatever the client already sent.
        HashMap<String, XMLSerializable> requestProperties = request.getProperties();
        // start the update of the DatasourceList
        VOList datasources = DatasourcePageHandler.getAllDatasourceVOs( request.isRemoteDesignerRequest() );

        // The session may hold no Datasource page; the list is then only returned in the
        // properties and the response carries a null page.
        Page datasourcePage = sessionData.getPage( PageType.Datasource );

        // set the updated datasources as page data
        if( datasourcePage != null ) {
            datasourcePage.setPageData( datasources );
        }

        requestProperties.put( "KEY_RESPONSE", new XMLSerializableString( "VALUE_RESPONSE_OK" ) );
        // The property gets the result of copy(), not the list instance set as page data above.
        requestProperties.put( "KEY_REQUEST_UPDATED_DATASOURCES", datasources.copy() );

        return new Response( //
                             sessionData.getAvailablePageTypes(), //
                             datasourcePage, //
                             sessionData.getEnabledPageTypes(), //
                             requestProperties );
    }

}
