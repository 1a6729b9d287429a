package com.inet.remote.gui.angular;

import com.inet.field.FieldUtils;
import com.inet.lib.io.FastBufferedInputStream;
import com.inet.lib.json.EncodedReader;
import com.inet.lib.json.Json;
import com.inet.logging.LogManager;
import com.inet.plugin.ServerPluginManager;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import javax.annotation.Nonnull;

/**
 * Base class for all service methods provided by the Angular GUI
 *
 * @param <INPUT> the data object of the payload type
 * @param <OUTPUT> the data object of the response type
 */
public abstract class ServiceMethod<INPUT, OUTPUT> {

    /**
     * Defines this method as an POST call
     */
    public static final short POST = 1;

    /**
     * Defines this method as an GET call
     */
    public static final short GET = 2;

    /**
     * Resolved once per instance from the generic superclass; a raw subclass resolves to Object,
     * which getPayload treats as having no payload.
     */
    @Nonnull
    private final Type payloadType = FieldUtils.getGenericTypeViaReflection( getClass() );

    /**
     * Execute method
     *
     * @param req the request
     * @param resp the response
     * @param payload the data object from a previous deserialization
     * @return the data object that shall be transferred to the client
     * @throws IOException if serialization could not be executed or the client disconnected
     */
    public abstract OUTPUT invoke( @Nonnull HttpServletRequest req, @Nonnull HttpServletResponse resp, INPUT payload )
            throws IOException;

    /**
     * Usually the last part of the servlet URL
     *
     * @return the method name
     */
    public abstract String getMethodName();

    /**
     * Defines, whether the responsible method is called
     * through a <code>POST</code> or a <code>GET</code> request
     *
     * @return the method type
     */
    public abstract short getMethodType();

    /**
     * Deserialize the input stream to a data object
     *
     * @param req the request
     * @return the deserialized payload or null if there is none
     * @throws IOException if deserialization could not be executed or the client disconnected
     */
    @SuppressWarnings("unchecked")
    public INPUT getPayload( @Nonnull HttpServletRequest req ) throws IOException {
        // Methods without a payload type never read the request body.
        if( payloadType == null || payloadType == Object.class || payloadType == Void.class ) {
            return null;
        }
        InputStream in = null;
        // only the stream of a multipart part is closed here
        InputStream partIn = null;
        try {
            String contentType = req.getHeader( "Content-Type" );
            // For multipart requests the JSON is taken from the part named "json"; a missing part
            // makes getPart return null and the next call fails.
            if( contentType != null && contentType.startsWith( "multipart" ) ) {
                try {
                    Part jsonPart = req.getPart( "json" );
                    in = partIn = jsonPart.getInputStream();
                } catch( ServletException e ) {
                    throw new IOException( e );
                }
            } else {
                in = req.getInputStream();
            }
            InputStream in2 = new FastBufferedInputStream( in );
            // Peeks one byte so an empty body returns null instead of a JSON parse error.
            in2.mark( 1 );
            int value = in2.read();
            in2.reset();
            if( value == -1 ) {
                // empty input, do not try to parse it as json
                return null;
            }
            EncodedReader reader = new EncodedReader( in2 );
            Json json = new Json();
            INPUT result = (INPUT)json.fromJson( reader, payloadType );
            if( ServerPluginManager.DEBUG ) {
                // Debug only: leftover bytes after the JSON object are logged with the request
                // URI.
                if( in2.available() > 0 ) {// this should only happen if it's the root cause for a bug
                    LogManager.getApplicationLogger().error( req.getRequestURI() + "?" + req.getQueryString() );
                    int b;
                    StringBuilder sb = new StringBuilder();
                    while( (b = reader.read()) >= 0 ) {
                        sb.append( (char)b );
                    }
                    LogManager.getApplicationLogger().error( in2.available() + " " + sb.length() + " " + sb );
                }
            }
            return result;
        } finally {
            // The servlet input stream is left to the container; only the part stream opened here
            // is closed.
            if( partIn != null ) {
                partIn.close();
            }
        }
    }

}
