package com.inet.remote.gui.angular;

import com.inet.lib.json.EncodedReader;
import com.inet.lib.json.Json;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * A {@link ServiceMethod} represents a request call to the server. A {@link ServiceMethod}s is suitable to register as server plugin
 * to the {@link ServerPluginManager}. In most cases it is used as a POST method with the method parametrer on the url. For example:
 * 
 * <pre>
 * $http( {
 *     method : 'POST',
 *     params :
 *     {
 *         method : 'getVersionInfo'
 *     },
 *     data : JSON.stringify( payload )
 * } )
 * </pre>
 * 
 * @param <INPUT> the type of the input payload of the JSON request
 * @param <OUTPUT> the type of the returned object. The object is serialized into a JSON string and send as content back to the
 *            client.
 */
public abstract class ServiceMethod<INPUT, OUTPUT>
{
    /**
     * POST service method
     */
    public static final short POST = 1;

    /**
     * GET service method
     */
    public static final short GET = 2;

    /**
     * Taken from the first type argument of the direct superclass; stays null when a subclass does
     * not bind INPUT concretely or extends through another generic class.
     */
    private Type payloadType;

    /**
     * @see ServiceMethod
     */
    public ServiceMethod()
    {
        super();

        // Only the direct superclass is inspected, so e.g. DownloadServiceMethod<X> subclasses get
        // their payload type from the first argument of DownloadServiceMethod.
        Type superclass = getClass().getGenericSuperclass();
        if( superclass instanceof ParameterizedType )
        {
            Type[] typeArguments = ( (ParameterizedType)superclass ).getActualTypeArguments();
            if( typeArguments != null && typeArguments.length > 0 )
            {
                payloadType = typeArguments[0];
            }
        }
    }

    /**
     * Executes the method. Will have the {@link HttpServletRequest} and {@link HttpServletResponse} which is used to return the
     * data.
     *
     * @param req {@link HttpServletRequest}
     * @param resp {@link HttpServletResponse}
     * @param payload the payload of the JSON request
     * @return the Object that will return in JSON to the client. Can be null.
     * @throws IOException when the {@link ServiceMethod} could not be executed correctly
     */
    public abstract OUTPUT invoke( HttpServletRequest req, HttpServletResponse resp, INPUT payload ) throws IOException;

    /**
     * Returns the name of this method. The name is used as 'method' attribute of the request.
     *
     * @return the name of the method
     */
    public abstract String getMethodName();

    /**
     * Returns the types of this method. Use the constants POST or GET. You can use POST | GET too.
     *
     * @return the types of this method
     */
    public abstract short getMethodType();

    /**
     * Returns the payload of this method. This is a Java object that is read from the JSON request. The default implementation uses
     * the {@link Type} of the payload.
     *
     * @param req {@link HttpServletRequest}
     * @return the payload
     * @throws IOException when the payload could not be created
     */
    public INPUT getPayload( HttpServletRequest req ) throws IOException
    {
        // Object and Void payload types read no body at all and yield null.
        if( payloadType == null || payloadType == Object.class || payloadType == Void.class )
        {
            return null;
        }

        EncodedReader reader = null;
        try
        {
            final String contentContentType = req.getHeader( "Content-Type" );
            // Multipart requests must carry the JSON in a part named "json"; other parts, such as
            // uploads, are left for the method itself.
            if( contentContentType != null && contentContentType.startsWith( "multipart" ) )
            {
                try
                {
                    Part part = req.getPart( "json" );
                    reader = new EncodedReader( part.getInputStream() );
                }
                catch( ServletException e )
                {
                    throw new IOException( e );
                }
            }
            else
            {
                reader = new EncodedReader( req.getInputStream() );
            }
            Json json = new Json();

            // The cast is unchecked; the JSON is converted to payloadType.
            return (INPUT)json.fromJson( reader, payloadType );
        }
        finally
        {
            if( reader != null )
            {
                reader.close();
            }
        }
    }
}
