/*
 * Stand-in for the viewer's render data: the report's pages, export chunks and properties as the
 * viewer asks for them.
 */
package com.inet.viewer;

import java.util.Properties;

/**
 * The data the viewer shows.
 */
public interface RenderData {

    /** @return a copy with the same properties */
    RenderData getCopy();

    /**
     * @param props the export properties
     * @return the number of chunks the export gives
     */
    int getExportChunkCount( Properties props );

    /**
     * @param fontID the font
     * @return the font data, or null
     */
    byte[] getFontData( int fontID );

    /** @return the group tree, or null */
    byte[] getGroupTree();

    /** @return the next export chunk, or null at the end */
    byte[] getNextExportChunk();

    /** @return the page count, -1 if it is not known */
    int getPageCount();

    /**
     * @param page the page from 1
     * @return the page, or null
     */
    byte[] getPageData( int page );

    /** @return the properties */
    Properties getProperties();

    /** @return the location of the report */
    String getReportLocation();

    /**
     * @param key the name
     * @return the value, or null
     */
    String getReportProperty( String key );

    /** @return the title, or null */
    String getReportTitle();

    /** @return whether pages were cut off at the page limit */
    boolean isPageLimitExceeded();

    /**
     * @param page the page from 1
     * @return the page after rendering the report again
     */
    byte[] refreshPageData( int page );

    /** Starts the timeout of the cached report again. */
    void resetServerCacheTimeout();

    /**
     * @param text the text
     * @param page the first page to search
     * @param options the search options
     * @return the hits
     */
    byte[] search( String text, int page, int options );

    /** @param promptOnRefresh whether a refresh asks for the prompt values again */
    void setPromptOnRefresh( boolean promptOnRefresh );

    /** @param location the location of the report */
    void setReportLocation( String location );

    /**
     * @param key the name
     * @param value the value, null to remove
     */
    void setReportProperty( String key, String value );

    /** Stops rendering and drops the cached report. */
    void stop();
}
