package com.inet.remote.gui.angular;

import com.inet.annotations.InternalApi;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A <code>ReplaceOutputStream</code> replaces tokens by other tokens on the fly. An invalid tokens are forwarded to the
 * downstream.
 *
 */
@InternalApi
public class ReplaceOutputStream extends FilterOutputStream {

    private final char preTokenA;

    private final char preTokenB;

    private final char postTokenA;

    private final char postTokenB;

    /**
     * State machine: inPreToken after the first opening char, inToken between the opening and
     * closing pairs, inPostToken after the first closing char inside a token.
     */
    private boolean inPreToken = false;

    private boolean inPostToken = false;

    private boolean inToken = false;

    private StringBuilder tokenBuffer = new StringBuilder();

    private Map<String, String> replacements;

    private OutputStream outputStream;

    /**
     * Creates a filter with given tokens. The pre token has a length of two.
     *
     * @param out stream to filter
     * @param map map of tokens (without pre and post token) to values
     * @param preTokenA first char of the pre token
     * @param preTokenB second char of the pre token
     * @param postTokenA first char of the post token
     * @param postTokenB second char of the post token
     */
    public ReplaceOutputStream( OutputStream out, Map<String, String> map, char preTokenA, char preTokenB,
                                char postTokenA, char postTokenB ) {
        super( out );
        outputStream = out;
        replacements = map;
        this.preTokenA = preTokenA;
        this.preTokenB = preTokenB;
        this.postTokenA = postTokenA;
        this.postTokenB = postTokenB;
    }

    /**
     * Creates a filter with given tokens. The pre token and post token have a length of two.
     *
     * @param out stream to filter
     * @param map map of tokens (without pre and post token) to values
     */
    public ReplaceOutputStream( OutputStream out, Map<String, String> map ) {
        this( out, map, '[', '[', ']', ']' );
    }

    /**
     * @return the target output stream
     */
    public OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public void write( int b ) throws IOException {
        // With the default brackets, "[[name]]" is replaced by the mapped value and unknown names
        // are written back unchanged as "[[name]]".
        if( inToken ) {
            if( inPostToken ) {
                inPostToken = false;
                // A first closing char not followed by the second is kept as part of the token
                // text, e.g. "[[a]b]]" yields the key "a]b".
                if( postTokenB == b ) {
                    // end of the token
                    inToken = false;
                    String value = replacements.get( tokenBuffer.toString() );
                    if( value != null ) {
                        // replace question with answer
                        out.write( value.getBytes( StandardCharsets.UTF_8 ) );
                    } else {
                        // value not found
                        out.write( preTokenA );
                        out.write( preTokenB );
                        out.write( tokenBuffer.toString().getBytes( StandardCharsets.ISO_8859_1 ) );
                        out.write( postTokenA );
                        out.write( postTokenB );
                    }
                    tokenBuffer = new StringBuilder();
                } else {
                    tokenBuffer.append( postTokenA );
                    // Casting a byte to char treats each byte on its own, so multi-byte UTF-8 in a
                    // token name only survives if the map keys were built the same way.
                    tokenBuffer.append( (char)( b & 0xFF ) );
                }
            } else if( postTokenA == b ) {
                inPostToken = true;
            } else {
                tokenBuffer.append( (char)( b & 0xFF ) );
            }
        } else if( inPreToken ) {
            inPreToken = false;
            if( preTokenB == b ) {
                inToken = true;
                tokenBuffer = new StringBuilder();
            } else {
                out.write( preTokenA );
                // A lone first opening char is emitted as is together with the following byte.
                out.write( b );
            }
        } else if( preTokenA == b ) {
            inPreToken = true;
        } else {
            out.write( b );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void flush() throws IOException {
        // Pending partial tokens are written out unchanged, and the state is reset, so writing
        // after flush starts outside a token.
        String value = tokenBuffer.toString();
        if( inPreToken ) {
            out.write( preTokenA );
        } else if( inToken ) {
            out.write( preTokenA );
            out.write( preTokenB );
        }
        if( value != null && !value.isEmpty() ) {
            out.write( value.getBytes( StandardCharsets.ISO_8859_1 ) );
        }
        if( inPostToken ) {
            out.write( postTokenA );
        }
        inPreToken = false;
        inToken = false;
        inPostToken = false;
        tokenBuffer = new StringBuilder();
        super.flush();
    }
}
