package com.inet.adhoc.viewer;

import com.inet.adhoc.base.model.AHCommand;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableBoolean;
import com.inet.adhoc.base.xml.XMLSerializableByteArray;
import com.inet.adhoc.base.xml.XMLSerializableInteger;
import com.inet.adhoc.base.xml.XMLSerializableProperties;
import com.inet.adhoc.base.xml.XMLSerializableString;
import com.inet.adhoc.base.xml.XMLSerializableValue;
import com.inet.adhoc.io.IRequestFactory;
import com.inet.adhoc.io.IRequestHandler;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Request;
import com.inet.adhoc.io.ResponseException;

import java.util.HashMap;
import java.util.Properties;

/**
 * Sends the calls of the viewer to the AdHoc server: each call becomes a Preview request with the
 * method name in KEY_VIEWER_METHOD_NAME, the arguments in KEY_VIEWER_METHOD_PARAM00, ...01 and
 * the render data in KEY_VIEWER_RENDERDATA_ID. The result comes back in
 * KEY_VIEWER_METHOD_RETURN_VALUE.
 */
public class AdHocRenderDataCommunicatorImpl {

    private final IRequestHandler handler;

    /**
     * @param handler the request handler of the wizard session
     * @param factory the request factory of the wizard; the Preview requests are built here
     */
    public AdHocRenderDataCommunicatorImpl( IRequestHandler handler, IRequestFactory factory ) {
        this.handler = handler;
    }

    /**
     * Calls a method of the render data on the server.
     * @param renderDataId the id of the render data, 0 for the report of the session
     * @param methodName the name of the method
     * @param args the arguments: texts, ints, booleans, bytes or properties
     * @return the result, null for none
     * @throws WrapException if the call failed
     */
    Object invoke( int renderDataId, String methodName, Object... args ) {
        // A new map for each call, so no parameter of an earlier call is left over.
        HashMap<String, XMLSerializable> properties = new HashMap<>();
        properties.put( "KEY_VIEWER_RENDERDATA_ID", new XMLSerializableInteger( renderDataId ) );
        properties.put( "KEY_VIEWER_METHOD_NAME", new XMLSerializableString( methodName ) );
        for( int i = 0; i < args.length; i++ ) {
            // The position gives the key. Index 0 gives "KEY_VIEWER_METHOD_PARAM00" and 2 gives
            // "PARAM02"; a tenth argument would give "PARAM09".
            properties.put( String.format( "KEY_VIEWER_METHOD_PARAM%02d", Integer.valueOf( i ) ), toSerializable( args[i] ) );
        }
        try {
            IResponse response = handler.handleRequest( new Request( AHCommand.Preview, null, properties ), false );
            // A response without properties, or without a return value, gives null. The void
            // methods expect this.
            XMLSerializable result = response.getProperties() != null ? response.getProperties().get( "KEY_VIEWER_METHOD_RETURN_VALUE" ) : null;
            // A result that is not an XMLSerializableValue also gives null rather than an error.
            return result instanceof XMLSerializableValue ? ( (XMLSerializableValue<?>)result ).getValue() : null;
        } catch( ResponseException e ) {
            // Only ResponseException is wrapped; other runtime exceptions from the handler pass
            // through unchanged.
            throw new WrapException( e );
        }
    }

    /**
     * Any type not checked above is cast to String. A null argument becomes a string value of
     * null, and other types throw ClassCastException.
     */
    private static XMLSerializable toSerializable( Object arg ) {
        if( arg instanceof Integer ) {
            return new XMLSerializableInteger( ( (Integer)arg ).intValue() );
        } else if( arg instanceof Boolean ) {
            return new XMLSerializableBoolean( ( (Boolean)arg ).booleanValue() );
        } else if( arg instanceof byte[] ) {
            return new XMLSerializableByteArray( (byte[])arg );
        } else if( arg instanceof Properties ) {
            return new XMLSerializableProperties( (Properties)arg );
        }
        return new XMLSerializableString( (String)arg );
    }
}
