package com.inet.adhoc.viewer;

import java.util.Properties;

/**
 * The report of an AdHoc wizard session for the viewer. Each call goes to the server's render
 * data as a Preview request.
 */
public class AdHocRenderData {

    private final AdHocRenderDataCommunicatorImpl communicator;

    /**
     * @param communicator sends the calls to the server
     */
    public AdHocRenderData( AdHocRenderDataCommunicatorImpl communicator ) {
        this.communicator = communicator;
    }

    /**
     * Starts rendering with export properties.
     * @param props the properties, for example export_fmt
     * @return the count of chunks of an export; 1 for a new render, 0 if the last render still fits
     * @throws WrapException if the call failed
     */
    public int getExportChunkCount( Properties props ) {
        return ( (Integer)call( "getExportChunkCount", props ) ).intValue();
    }

    /**
     * @return the count of pages
     * @throws WrapException if the call failed
     */
    public int getPageCount() {
        return ( (Integer)call( "getPageCount" ) ).intValue();
    }

    /**
     * @param page the page, from 1
     * @return the data of the page
     * @throws WrapException if the call failed
     */
    public byte[] getPageData( int page ) {
        return (byte[])call( "getPageData", Integer.valueOf( page ) );
    }

    /**
     * Renders the report again and returns a page.
     * @param page the page, from 1
     * @return the data of the page
     * @throws WrapException if the call failed
     */
    public byte[] refreshPageData( int page ) {
        return (byte[])call( "refreshPageData", Integer.valueOf( page ) );
    }

    /**
     * @return the title of the report
     * @throws WrapException if the call failed
     */
    public String getReportTitle() {
        return (String)call( "getReportTitle" );
    }

    /**
     * @return true if the report has more pages than it renders
     * @throws WrapException if the call failed
     */
    public boolean isPageLimitExceeded() {
        return ( (Boolean)call( "isPageLimitExceeded" ) ).booleanValue();
    }

    /**
     * @param promptOnRefresh true to ask for the prompt values again on each render
     * @throws WrapException if the call failed
     */
    public void setPromptOnRefresh( boolean promptOnRefresh ) {
        call( "setPromptOnRefresh", Boolean.valueOf( promptOnRefresh ) );
    }

    /**
     * Stops the render that runs.
     * @throws WrapException if the call failed
     */
    public void stop() {
        call( "stop" );
    }

    private Object call( String methodName, Object... args ) {
        return communicator.invoke( 0, methodName, args );
    }
}
