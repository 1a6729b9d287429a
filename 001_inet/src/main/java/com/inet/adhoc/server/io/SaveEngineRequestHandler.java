/*
 * Serializes a newly built report engine into a response for the client. The engine comes from the
 * engine creator with empty properties, and saving the datasource is switched off unless the
 * request comes from the remote designer. The engine bytes written by RDC.saveEngine are returned
 * under KEY_ENGINE_DATA. A ReportException or IOException becomes an ErrorResponse instead of a
 * thrown exception.
 */
package com.inet.adhoc.server.io;

import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableByteArray;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.handler.IEngineCreator;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * Request the current engine data
 */
public class SaveEngineRequestHandler implements SimpleRequestHandler
{

    private final IEngineCreator engineCreator;

    /**
     * Create new instance
     *
     * @param engineCreator engine creator
     */
    public SaveEngineRequestHandler( IEngineCreator engineCreator )
    {
        this.engineCreator = engineCreator;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IResponse handleRequest( IRequest request )
        throws ResponseException
    {
        try
        {
            // Empty properties mean no export format, print time or subreport value is passed to
            // the engine creator.
            Engine engine = engineCreator.createEngine( new Properties() );
            if( !request.isRemoteDesignerRequest() )
            {
                // the datasource is only saved for requests of the remote designer
                engine.getReportProperties().setSaveDatasource( false );
            }
            // The response keeps the request's current page with empty lists, so only the engine
            // bytes are added to it.
            IResponse response =
                new Response( new ArrayList(), request.getCurrentPage(), new ArrayList(), new HashMap<String, XMLSerializable>() );
            ByteArrayOutputStream array = new ByteArrayOutputStream();
            RDC.saveEngine( array, engine );
            response.getProperties().put( "KEY_ENGINE_DATA", new XMLSerializableByteArray( array.toByteArray() ) );

            return response;
        }
        catch( ReportException e )
        {
            return new ErrorResponse( request, e );
        }
        catch( IOException e )
        {
            return new ErrorResponse( request, e );
        }
    }
}
