/*
 * Stand-in for the host platform's response that is thrown away. Status and headers are kept and
 * read back, the body is discarded, cookies go on to the cookie target if one is set.
 */
package com.inet.http.servlet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class NopHttpServletResponse implements HttpServletResponse {

    private final Map<String, List<String>> headers = new TreeMap<>( String.CASE_INSENSITIVE_ORDER );

    private HttpServletResponse cookieTarget;

    private int status = SC_OK;

    private String contentType;

    private String characterEncoding = "UTF-8";

    private Locale locale = Locale.getDefault();

    private boolean committed;

    /**
     * @param target the response that gets the cookies added to this one
     */
    public void setCookieTarget( HttpServletResponse target ) {
        this.cookieTarget = target;
    }

    @Override
    public void addCookie( Cookie cookie ) {
        if( cookieTarget != null ) {
            cookieTarget.addCookie( cookie );
        }
    }

    @Override
    public boolean containsHeader( String name ) {
        return headers.containsKey( name );
    }

    @Override
    public String encodeURL( String url ) {
        return url;
    }

    @Override
    public String encodeRedirectURL( String url ) {
        return url;
    }

    @Override
    @Deprecated
    public String encodeUrl( String url ) {
        return url;
    }

    @Override
    @Deprecated
    public String encodeRedirectUrl( String url ) {
        return url;
    }

    @Override
    public void sendError( int sc, String msg ) {
        sendError( sc );
    }

    @Override
    public void sendError( int sc ) {
        status = sc;
        // Unlike the Servlet API contract, sendError on a response that is already committed does
        // not throw IllegalStateException in this stub; the status is just overwritten.
        committed = true;
    }

    @Override
    public void sendRedirect( String location ) {
        status = SC_FOUND;
        setHeader( "Location", location );
        committed = true;
    }

    @Override
    public void setDateHeader( String name, long date ) {
        setHeader( name, String.valueOf( date ) );
    }

    @Override
    public void addDateHeader( String name, long date ) {
        addHeader( name, String.valueOf( date ) );
    }

    @Override
    public void setHeader( String name, String value ) {
        List<String> values = new ArrayList<>();
        values.add( value );
        headers.put( name, values );
    }

    @Override
    public void addHeader( String name, String value ) {
        headers.computeIfAbsent( name, key -> new ArrayList<>() ).add( value );
    }

    @Override
    public void setIntHeader( String name, int value ) {
        setHeader( name, String.valueOf( value ) );
    }

    @Override
    public void addIntHeader( String name, int value ) {
        addHeader( name, String.valueOf( value ) );
    }

    @Override
    public void setStatus( int sc ) {
        status = sc;
    }

    @Override
    @Deprecated
    public void setStatus( int sc, String sm ) {
        status = sc;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getHeader( String name ) {
        List<String> values = headers.get( name );
        return values == null || values.isEmpty() ? null : values.get( 0 );
    }

    @Override
    public Collection<String> getHeaders( String name ) {
        List<String> values = headers.get( name );
        return values == null ? new ArrayList<>() : new ArrayList<>( values );
    }

    @Override
    public Collection<String> getHeaderNames() {
        return new ArrayList<>( headers.keySet() );
    }

    @Override
    public String getCharacterEncoding() {
        return characterEncoding;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public ServletOutputStream getOutputStream() {
        return new ServletOutputStream() {
            @Override
            public void write( int b ) {
                // discarded
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setWriteListener( WriteListener writeListener ) {
                // writes never block
            }
        };
    }

    /**
     * Both getWriter and getOutputStream may be called here, each giving a new sink, whereas the
     * Servlet API contract throws IllegalStateException once the other was used.
     */
    @Override
    public PrintWriter getWriter() {
        return new PrintWriter( OutputStream.nullOutputStream() );
    }

    @Override
    public void setCharacterEncoding( String charset ) {
        characterEncoding = charset;
    }

    @Override
    public void setContentLength( int len ) {
        setIntHeader( "Content-Length", len );
    }

    @Override
    public void setContentLengthLong( long len ) {
        setHeader( "Content-Length", String.valueOf( len ) );
    }

    @Override
    public void setContentType( String type ) {
        contentType = type;
    }

    @Override
    public void setBufferSize( int size ) {
        // nothing is buffered
    }

    @Override
    public int getBufferSize() {
        return 0;
    }

    @Override
    public void flushBuffer() throws IOException {
        committed = true;
    }

    @Override
    public void resetBuffer() {
        // nothing is buffered
    }

    @Override
    public boolean isCommitted() {
        return committed;
    }

    @Override
    public void reset() {
        headers.clear();
        status = SC_OK;
    }

    @Override
    public void setLocale( Locale loc ) {
        locale = loc;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }
}
