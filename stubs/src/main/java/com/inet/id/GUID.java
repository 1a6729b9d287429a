/*
 * Stand-in for the host platform's globally unique id.
 * Here: a random 128 bit id written as 32 lower case hex digits; JSON (gson) reads and writes it as that string.
 */
package com.inet.id;

import java.io.IOException;
import java.io.Serializable;
import java.util.UUID;
import java.util.regex.Pattern;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

@JsonAdapter( GUID.JsonAdapterImpl.class )
public final class GUID implements Serializable {

    private static final Pattern FORMAT = Pattern.compile( "[0-9a-fA-F]{32}" );

    private final String id;

    /**
     * Parses an id.
     * @param id the id as written by toString
     * @throws IllegalArgumentException if the text is no id
     */
    public GUID( String id ) {
        if( id == null || !FORMAT.matcher( id ).matches() ) {
            throw new IllegalArgumentException( "Invalid GUID: " + id );
        }
        this.id = id.toLowerCase();
    }

    /**
     * @return a new random id
     */
    public static GUID generateNew() {
        return new GUID( UUID.randomUUID().toString().replace( "-", "" ) );
    }

    /**
     * Parses an id.
     * @param id the id as written by toString
     * @return the id
     * @throws IllegalArgumentException if the text is no id
     */
    public static GUID valueOf( String id ) {
        return new GUID( id );
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals( Object obj ) {
        return obj instanceof GUID && ((GUID)obj).id.equals( id );
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Writes a GUID as its string and reads it back.
     */
    static class JsonAdapterImpl extends TypeAdapter<GUID> {

        @Override
        public void write( JsonWriter out, GUID value ) throws IOException {
            if( value == null ) {
                out.nullValue();
            } else {
                out.value( value.id );
            }
        }

        @Override
        public GUID read( JsonReader in ) throws IOException {
            if( in.peek() == JsonToken.NULL ) {
                in.nextNull();
                return null;
            }
            String value = in.nextString();
            return value.isEmpty() ? null : new GUID( value );
        }
    }
}
