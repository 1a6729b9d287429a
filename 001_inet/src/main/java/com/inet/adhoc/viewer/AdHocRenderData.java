package com.inet.adhoc.viewer;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import com.inet.viewer.RenderData;

/**
 * The report of an AdHoc wizard session for the viewer. Each call goes to the server's render
 * data as a Preview request.
 */
public class AdHocRenderData implements RenderData {

    /**
     * Shared by all instances, so every copy made in this JVM gets its own id. The first id is 1,
     * so a copy never takes 0, the id of the session's own render data.
     */
    private static final AtomicInteger COPIES = new AtomicInteger();

    /**
     * The original and all its copies send their calls through the same communicator.
     */
    private final AdHocRenderDataCommunicatorImpl communicator;

    /** the id of the server's render data that this one stands for, 0 for the session's own */
    private final int id;

    /**
     * @param communicator sends the calls to the server
     */
    public AdHocRenderData( AdHocRenderDataCommunicatorImpl communicator ) {
        this( communicator, 0 );
    }

    private AdHocRenderData( AdHocRenderDataCommunicatorImpl communicator, int id ) {
        this.communicator = communicator;
        this.id = id;
    }

    /**
     * The server keeps the copy under a new id.
     * @throws WrapException if the call failed
     */
    @Override
    public RenderData getCopy() {
        // The client picks the new id and sends it as the argument. The call itself still carries
        // this instance's id, so the server copies this render data and keeps it under copyId.
        Integer copyId = Integer.valueOf( COPIES.incrementAndGet() );
        call( "getCopy", copyId );
        // This object is only built after the call returned. If the call fails, a WrapException
        // leaves nothing behind on the client.
        return new AdHocRenderData( communicator, copyId.intValue() );
    }

    @Override
    public byte[] getFontData( int fontID ) {
        return (byte[])call( "getFontData", Integer.valueOf( fontID ) );
    }

    @Override
    public byte[] getGroupTree() {
        return (byte[])call( "getGroupTree" );
    }

    @Override
    public byte[] getNextExportChunk() {
        return (byte[])call( "getNextExportChunk" );
    }

    @Override
    public Properties getProperties() {
        return (Properties)call( "getProperties" );
    }

    @Override
    public String getReportLocation() {
        return (String)call( "getReportLocation" );
    }

    @Override
    public String getReportProperty( String key ) {
        return (String)call( "getReportProperty", key );
    }

    @Override
    public void resetServerCacheTimeout() {
        call( "resetServerCacheTimeout" );
    }

    @Override
    public byte[] search( String text, int page, int options ) {
        return (byte[])call( "search", text, Integer.valueOf( page ), Integer.valueOf( options ) );
    }

    @Override
    public void setReportLocation( String location ) {
        call( "setReportLocation", location );
    }

    @Override
    public void setReportProperty( String key, String value ) {
        call( "setReportProperty", key, value );
    }

    /**
     * Starts rendering with export properties.
     * @param props the properties, for example export_fmt
     * @return the count of chunks of an export; 1 for a new render, 0 if the last render still fits
     * @throws WrapException if the call failed
     */
    @Override
    public int getExportChunkCount( Properties props ) {
        // The server must send an Integer. A call without a return value yields null, and unboxing
        // null throws a NullPointerException.
        return ( (Integer)call( "getExportChunkCount", props ) ).intValue();
    }

    /**
     * @return the count of pages
     * @throws WrapException if the call failed
     */
    @Override
    public int getPageCount() {
        return ( (Integer)call( "getPageCount" ) ).intValue();
    }

    /**
     * @param page the page, from 1
     * @return the data of the page
     * @throws WrapException if the call failed
     */
    @Override
    public byte[] getPageData( int page ) {
        return (byte[])call( "getPageData", Integer.valueOf( page ) );
    }

    /**
     * Renders the report again and returns a page.
     * @param page the page, from 1
     * @return the data of the page
     * @throws WrapException if the call failed
     */
    @Override
    public byte[] refreshPageData( int page ) {
        return (byte[])call( "refreshPageData", Integer.valueOf( page ) );
    }

    /**
     * @return the title of the report
     * @throws WrapException if the call failed
     */
    @Override
    public String getReportTitle() {
        return (String)call( "getReportTitle" );
    }

    /**
     * @return true if the report has more pages than it renders
     * @throws WrapException if the call failed
     */
    @Override
    public boolean isPageLimitExceeded() {
        // As with the Integer results, a missing Boolean fails with a NullPointerException.
        return ( (Boolean)call( "isPageLimitExceeded" ) ).booleanValue();
    }

    /**
     * @param promptOnRefresh true to ask for the prompt values again on each render
     * @throws WrapException if the call failed
     */
    @Override
    public void setPromptOnRefresh( boolean promptOnRefresh ) {
        call( "setPromptOnRefresh", Boolean.valueOf( promptOnRefresh ) );
    }

    /**
     * Stops the render that runs.
     * @throws WrapException if the call failed
     */
    @Override
    public void stop() {
        call( "stop" );
    }

    /**
     * Every method goes through here with this instance's id, so copies and the original reach
     * different render data on the server.
     */
    private Object call( String methodName, Object... args ) {
        return communicator.invoke( id, methodName, args );
    }
}
