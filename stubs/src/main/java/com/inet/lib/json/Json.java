/*
 * Stand-in for the host platform's JSON serializer.
 * It hands on to gson: fields of plain Java classes are written and read back.
 */
package com.inet.lib.json;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Json {

    private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    /**
     * @param value the object to write
     * @return the JSON text
     */
    public String toJson( Object value ) {
        return GSON.toJson( value );
    }

    /**
     * Writes the JSON text to the appendable, for example a Writer or a StringBuilder.
     * @param value the object to write
     * @param out the target
     */
    public void toJson( Object value, Appendable out ) {
        GSON.toJson( value, out );
        if( out instanceof Writer ) {
            try {
                ((Writer)out).flush();
            } catch( IOException e ) {
                throw new UncheckedIOException( e );
            }
        }
    }

    /**
     * Writes the JSON text as UTF-8 to the stream; the stream stays open.
     * @param value the object to write
     * @param out the target
     */
    public void toJson( Object value, OutputStream out ) {
        toJson( value, new OutputStreamWriter( out, StandardCharsets.UTF_8 ) );
    }

    public <T> T fromJson( String json, Class<T> type ) {
        return GSON.fromJson( json, type );
    }

    public <T> T fromJson( String json, Type type ) {
        return GSON.fromJson( json, type );
    }

    public <T> T fromJson( Reader reader, Type type ) {
        return GSON.fromJson( reader, type );
    }

    /**
     * Reads JSON from a stream.
     * @param in the stream
     * @param type the type to read
     * @param charset the encoding, null for UTF-8
     * @param loader not needed here, may be null
     * @return the read object
     */
    public <T> T fromJson( InputStream in, Type type, Charset charset, ClassLoader loader ) {
        return GSON.fromJson( new InputStreamReader( in, charset == null ? StandardCharsets.UTF_8 : charset ), type );
    }
}
