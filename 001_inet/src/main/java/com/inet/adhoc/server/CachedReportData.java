/*
 * Adapts the report cache to the viewer's RenderData interface for ad hoc reports. Every data
 * request goes through a ReportCacheKey, which refreshKey builds from a copy of the current
 * properties with a fresh nanoTime timestamp, so each refresh yields a new key and a new
 * rendering. The cache calls back into getKey and createEngine, which delegate to the engine
 * creator set from outside. Setters drop the key so the next page request rebuilds it, while
 * getNextExportChunk walks the export chunks using a cursor that refreshKey positions by export
 * format. Report failures and prompt requests are converted, with prompts becoming PromptException
 * data for the client.
 */
package com.inet.adhoc.server;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.server.handler.IEngineCreator;
import com.inet.adhoc.viewer.PromptException;
import com.inet.report.BaseUtils;
import com.inet.report.Engine;
import com.inet.report.PromptRequestWarning;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.cache.Cache;
import com.inet.report.cache.EngineFactory;
import com.inet.report.cache.KeyNotFoundException;
import com.inet.report.cache.PageOutOfRangeException;
import com.inet.report.cache.ReportCacheKey;
import com.inet.report.prompt.Prompt;
import com.inet.report.svg.SVGUtils;
import com.inet.report.util.RenderDataUtils;
import com.inet.report.util.RuntimeUtilities;
import com.inet.viewer.PromptData;
import com.inet.viewer.RenderData;
import com.inet.viewer.ViewerException;
import com.inet.viewer.archive.search.SearchHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

/**
 * RenderData implementation that uses the report cache and handles the prompts.
 */
public class CachedReportData implements EngineFactory, RenderData, Serializable {

    /**
     * Property keys compared by samePromptAndExportProps in addition to every key starting with
     * "prompt". Keys absent on both sides compare equal as null.
     */
    private static final String[] comparisonKeys = new String[]{
            "subreport_ondemand", "subreport", "export_fmt", "promptonrefresh", "delimiter"};

    /**
     * Set to this for instances made with the public constructor. Copies receive the root of the
     * instance they were copied from, so copies of copies still point at the first instance.
     * createEngine branches on whether this equals root.
     */
    private final CachedReportData root;

    /**
     * Must be set before any key or engine is requested, because getKey and createEngine call it
     * directly.
     */
    private IEngineCreator engineCreator;

    /**
     * The live property set used for key building and exports. getProperties returns this same
     * object, so outside edits through it do not clear cacheKey the way setReportProperty does.
     */
    private final Properties exportProperties = new Properties();

    private String reportTitle;

    /**
     * Not serialized, so a deserialized instance starts without a key. A null key makes the font,
     * group tree, page count and page limit getters return null, -1 or false, and makes page
     * requests build a new key.
     */
    private transient ReportCacheKey cacheKey;

    /**
     * Written into the "report" property by getKey and renewed in refreshKey. Because it changes,
     * each refresh produces a different cache key and therefore a new rendering.
     */
    private long timestamp;

    /**
     * Cursor for getNextExportChunk. refreshKey sets it to 1 minus the format type: 1 for plain
     * exports, 0 for SVG (index package first) and -1 for HTML (viewer file, then group tree).
     */
    private int chunkIndex = 1;

    /**
     * When true, every key refresh forces promptonrefresh, just as refreshPageData does.
     */
    private boolean promptOnRefresh = false;

    /**
     * Set the EngineCreator which creates the engine for normal rendering.
     * 
     * @param engineCreator
     *            the engine creator.
     */
    public void setEngineCreator( IEngineCreator engineCreator ) {
        this.engineCreator = engineCreator;
    }

    @Override
    public RenderData getCopy() {
        // The copy shares the root and engine creator and gets its own copy of the properties. Its
        // new timestamp and null key mean its first request renders separately from this instance.
        CachedReportData data = new CachedReportData( root );
        data.setEngineCreator( engineCreator );
        data.getProperties().putAll( this.getProperties() );
        return data;
    }

    private CachedReportData( CachedReportData root ) {
        this.root = root;
        timestamp = System.nanoTime();
    }

    /**
     * Create a new instance.
     */
    public CachedReportData() {
        root = this;
        timestamp = System.nanoTime();
    }

    /**
     * @return EngineFactory to create a engine using the properties etc. in this reporthandler.
     */
    protected EngineFactory getEngineFactory() {
        return this;
    }

    /**
     * The root instance passes the properties straight through. A copy first strips the on-demand
     * subreport keys, creates the engine, then reapplies the full properties with
     * RDC.setEngineParams so those subreport settings are restored. A failure there is only
     * logged.
     */
    @Override
    public Engine createEngine( Properties properties ) throws ReportException {
        Engine engine = null;
        if( root == this ) {
            engine = engineCreator.createEngine( properties );
        } else {
            boolean hasExtsub = properties.containsKey( "subreport_ondemand" );
            Properties copy = new Properties();
            copy.putAll( properties );
            if( hasExtsub ) {
                copy.remove( "subreport_ondemand" );
                copy.remove( "subreport" );
            }
            engine = engineCreator.createEngine( copy );
            if( hasExtsub ) {
                //restore subreports
                try {
                    RDC.setEngineParams( engine, properties, null, null );
                } catch( Exception e ) {
                    AHBaseUtils.logException( e );
                }
            }
            // On a copy, the exported property set is replaced by the properties the cache
            // rendered with, so later lookups reflect them.
            exportProperties.clear();
            exportProperties.putAll( properties );
        }
        return engine;
    }

    /**
     * The timestamp is written into the caller's properties object itself, not into a copy, before
     * the creator builds the key.
     */
    @Override
    public ReportCacheKey getKey( Properties properties ) throws ReportException {
        // create report on change trigger
        properties.put( "report", Long.toString( timestamp ) );
        return engineCreator.getKey( properties );
    }

    @Override
    public String getReportLocation() {
        return "adhoc"; //$NON-NLS-1$
    }

    @Override
    public byte[] refreshPageData( int page ) throws ViewerException {
        // Passing true forces promptonrefresh and takes a new timestamp, so the page is fetched
        // from a new rendering rather than the cached one.
        refreshKey( true );
        return getPageData( page );
    }

    /**
     * Returns 0 when a key exists and the format, subreport, delimiter and prompt values match the
     * last request, so existing data is reused. A request without "file" is a viewer request: old
     * properties are cleared and 1 is returned. An export returns pages plus format type, so 5
     * pages give 5 chunks plain, 6 for SVG (index plus 5 pages) and 7 for HTML (viewer file, group
     * tree, 5 pages).
     */
    @Override
    public int getExportChunkCount( Properties props ) throws ViewerException {
        boolean export = props.containsKey( "file" ); //$NON-NLS-1$
        if( samePromptAndExportProps( props, exportProperties ) && cacheKey != null ) {
            //we could keep the same render data
            return 0;
        }
        if( !export ) {
            exportProperties.clear();
        }
        String oldType = exportProperties.getProperty( "export_fmt" ); //$NON-NLS-1$
        String newType = props.getProperty( "export_fmt" ); //$NON-NLS-1$
        // Null-safe comparison of the formats: any change, including to or from no format, drops
        // the key so refreshKey renders in the new format.
        if( oldType != null ? !oldType.equals( newType ) : newType != null ) {
            cacheKey = null;
        }
        exportProperties.putAll( props );
        refreshKey( false );
        if( export ) {
            return getPageCount() + getExportFormatType();
        }
        return 1;
    }

    /**
     * Builds one map per side from the comparison keys and every "prompt"-prefixed key, then
     * compares the maps. A prompt present on only one side makes them differ.
     */
    private boolean samePromptAndExportProps( Properties a, Properties b ) {
        HashMap<String, Object> mapA = new HashMap<>();
        HashMap<String, Object> mapB = new HashMap<>();

        //first the basic export props
        for( String key : comparisonKeys ) {
            mapA.put( key, a.getProperty( key ) );
            mapB.put( key, b.getProperty( key ) );
        }
        //then all prompt values
        for( Object key : a.keySet() ) {
            if( key.toString().startsWith( "prompt" ) ) {
                mapA.put( key.toString(), a.get( key ) );
            }
        }
        for( Object key : b.keySet() ) {
            if( key.toString().startsWith( "prompt" ) ) {
                mapB.put( key.toString(), b.get( key ) );
            }
        }
        return mapA.equals( mapB );
    }
    
    /**
     * Maps "svg" to 1, any format starting with "htm" to 2 and everything else, including null, to
     * 0. The value is both the number of extra export chunks and the offset of the chunk cursor.
     */
    private int getExportFormatType() {
        String oldType = exportProperties.getProperty( "export_fmt" ); //$NON-NLS-1$
        //export/print format
        if( "svg".equals( oldType ) ) {
            return 1;
        } else if( oldType != null && oldType.startsWith( "htm" ) ) {
            return 2;
        }
        return 0;
    }

    /**
     * Works on a copy so that promptonrefresh is added or removed only for key building and never
     * stays in exportProperties. A converted exception that is already a ViewerException is
     * rethrown unchanged; any other is logged and wrapped.
     */
    private void refreshKey( boolean update ) {
        chunkIndex = 1 - getExportFormatType(); 
        try {
            timestamp = System.nanoTime();
            Properties copy = new Properties();
            copy.putAll( exportProperties );
            if( update || promptOnRefresh ) {
                copy.setProperty( "promptonrefresh", "true" ); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                copy.remove( "promptonrefresh" ); //$NON-NLS-1$
            }
            // Passing this as the engine factory makes the cache call back into getKey and, when
            // rendering, createEngine.
            cacheKey = getCache().getKey( copy, null, getEngineFactory(), null );
        } catch( ReportException e ) {
            Throwable exc = convertException( e );
            if( exc instanceof ViewerException ) {
                throw (ViewerException)exc;
            } else {
                AHBaseUtils.logException( e );
                throw new ViewerException( "Problem while creating key... ", e );
            }
        }
    }

    @Override
    public byte[] getFontData( int fontID ) {
        if( cacheKey == null ) {
            return null;
        }
        try {
            return getCache().getPageAndWait( cacheKey, -fontID, 600000 );
        } catch( PageOutOfRangeException e ) {
            return null;
        } catch( ReportException e ) {
            throw ViewerException.createViewerException( convertException( e ) );
        }
    }
    
    @Override
    public byte[] getGroupTree() throws ViewerException {
        if( cacheKey == null ) {
            return null;
        }
        try {
            return getCache().getPageAndWait( cacheKey, 0, 600000 );
        } catch( KeyNotFoundException e ) {
            AHBaseUtils.logException( e );
        } catch( ReportException e ) {
            AHBaseUtils.logException( e );
        }
        return null;
    }

    @Override
    public byte[] getNextExportChunk() throws ViewerException {
        try {
            String oldType = exportProperties.getProperty( "export_fmt" ); //$NON-NLS-1$
            //SVG
            if( oldType.equals( "svg" ) ) {
                if( chunkIndex == 0 ) {
                    chunkIndex++;
                    int autoRefresh = SVGUtils.getAutoRefresh( exportProperties );
                    String absName = exportProperties.getProperty( "file" ); //$NON-NLS-1$
                    // Takes the base name between the last slash and the last dot, so
                    // "/out/report.svg" becomes "report". That name is used for the SVG viewer
                    // package built for the full page count.
                    String fileName = absName.substring( absName.lastIndexOf( "/" ) + 1, absName.lastIndexOf( "." ) ); //$NON-NLS-1$//$NON-NLS-2$
                    return SVGUtils.getSvgViewerPackage( getCache().getPageCountAndWait( cacheKey, 600000 ), true, fileName, autoRefresh );
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Each page is wrapped as a file entry named after its index, for example "3.svg".
                // The cursor advances after being used as the page index.
                RenderDataUtils.writeFileData( bos, chunkIndex + ".svg", getCache().getPageAndWait( cacheKey, chunkIndex++, 600000 ) );
                return bos.toByteArray();
            }
            // for now the groupTree is always returned with index -1
            if( chunkIndex > 0 ) {
                return getCache().getPageAndWait( cacheKey, chunkIndex++, 600000 );
            }
            
            // Reached only for HTML exports, after the viewer file chunk has moved the cursor from
            // -1 to 0.
            if( chunkIndex == 0 ) {
                chunkIndex++;
                return getCache().getGroupTreeAndWait( cacheKey, -1, 3 );
            }

            chunkIndex++;
            if( oldType.startsWith( "htm" ) ) {
                String absName = exportProperties.getProperty( "file" ); //$NON-NLS-1$
                // Unlike the SVG case, the extension is kept, so "/out/report.html" becomes
                // "report.html".
                String fileName = absName.substring( absName.lastIndexOf( "/" ) + 1 );

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                RenderDataUtils.writeFileData( bos, fileName, RenderDataUtils.getHtmlViewerData() );
                return bos.toByteArray();
            }
        } catch( PageOutOfRangeException e ) {
            BaseUtils.error( "Chunk " + chunkIndex + " out of range..." );
            AHBaseUtils.logException( e );
        } catch( KeyNotFoundException e ) {
            AHBaseUtils.logException( e );
        } catch( ReportException e ) {
            AHBaseUtils.logException( e );
        } catch( IOException e ) {
            AHBaseUtils.logException( e );
        }
        return null;
    }

    /**
     * Waits up to ten minutes for the page count. If the key is unknown to the cache, the key is
     * rebuilt once and the count is retried. A recorded failure cause is converted and thrown so a
     * failed rendering surfaces as an error. Other cache errors give -1.
     */
    @Override
    public int getPageCount() throws ViewerException {
        ReportCacheKey key = cacheKey;
        if( key == null ) {
            return -1;
        }
        Cache cache = getCache();
        try {
            int count = cache.getPageCountAndWait( key, 600000 );
            if( exportProperties.contains( "export_fmt" ) && exportProperties.getProperty( "export_fmt" ).equals( "svg" ) ) {
                // we need an empty page for the index file
                ++count;
            }
            Throwable throwable = cache.getFailureCause( key );
            if( throwable != null ) {
                throwable = convertException( throwable );
                throw ViewerException.createViewerException( throwable );
            }
            return count;
        } catch( KeyNotFoundException e ) {
            refreshKey( false );
            key = cacheKey;
            try {
                int count = cache.getPageCountAndWait( key, 600000 );
                if( exportProperties.contains( "export_fmt" ) && exportProperties.getProperty( "export_fmt" ).equals( "svg" ) ) {
                    // we need an empty page for the index file
                    ++count;
                }
                Throwable throwable = cache.getFailureCause( key );
                if( throwable != null ) {
                    throwable = convertException( throwable );
                    throw ViewerException.createViewerException( throwable );
                }
                return count;
            } catch( KeyNotFoundException fff ) {
                AHBaseUtils.logException( e );
                return -1;
            } catch( ReportException fff ) {
                AHBaseUtils.logException( e );
                return -1;
            }
        } catch( ReportException e ) {
            AHBaseUtils.logException( e );
        }
        return -1;
    }

    @Override
    public byte[] getPageData( final int pageIndex ) throws ViewerException {
        return getPageDataOrRetry( pageIndex, true );
    }

    /**
     * Without a key, one is built first, with promptonrefresh forced only when no properties are
     * set yet. An unknown key on the first attempt clears the key and retries once with retrying
     * disabled, so there are at most two attempts. An out-of-range page returns null.
     */
    private byte[] getPageDataOrRetry( final int pageIndex, boolean retryOnFailure ) throws ViewerException {
        Cache cache = getCache();
        if( cacheKey == null ) {
            boolean didRetry = exportProperties.size() == 0;
            refreshKey( didRetry );
        }
        ReportCacheKey key = cacheKey;
        if( key == null ) {
            return null;
        }
        try {
            // wait for the page up to 10 minutes
            byte[] pageAndWait = cache.getPageAndWait( key, pageIndex, 600000 );
            // The failure cause is checked after the page arrives, so page data from a failed
            // rendering is replaced by the converted error.
            Throwable throwable = cache.getFailureCause( key );
            if( throwable != null ) {
                throwable = convertException( throwable );
                throw ViewerException.createViewerException( throwable );
            }
            return pageAndWait;
        } catch( PageOutOfRangeException e ) {
            return null;
        } catch( ReportException e ) {
            if( retryOnFailure && e instanceof KeyNotFoundException ) {
                cacheKey = null;
                return getPageDataOrRetry( pageIndex, false );
            }
            Throwable throwable = convertException( e );
            throw ViewerException.createViewerException( throwable );
        }
    }

    @Override
    public Properties getProperties() {
        return exportProperties;
    }

    @Override
    public String getReportProperty( String key ) {
        return exportProperties.getProperty( key );
    }

    @Override
    public String getReportTitle() {
        return reportTitle;
    }

    /**
     * False without a key. Any exception from the cache is wrapped in a ViewerException.
     */
    @Override
    public boolean isPageLimitExceeded() throws ViewerException {

        if( cacheKey == null ) {
            return false;
        }

        try {
            Cache cache = getCache();
            boolean pla = cache.isPageLimitExceeded( cacheKey );
            return pla;
        } catch( Exception e ) {
            throw new ViewerException( "problem while fetching the isPageLimitExceeded flag", e );
        }
    }

    /**
     * Get the promptOnRefresh mode.
     * 
     * @return if true, the report will be prompted on refresh.
     */
    public boolean isPromptOnRefresh() {
        return promptOnRefresh;
    }

    /**
     * Extends the cached report's lifetime only when a key exists and the cache still holds it.
     * Otherwise it does nothing.
     */
    @Override
    public void resetServerCacheTimeout() {
        Cache cache = getCache();
        ReportCacheKey report = this.cacheKey;
        if( report != null && cache.exists( report ) ) {
            cache.resetCacheTimeout( report );
        }
    }

    /**
     * Search errors are returned as encoded error data built from the current properties, not
     * thrown.
     */
    @Override
    public byte[] search( String text, int page, int options ) {
        try {
            return new SearchHandler( this ).search( text, page, options );
        } catch( ViewerException e ) {
            byte[] data = RuntimeUtilities.getErrorData( e, this.exportProperties );
            return data;
        }
    }

    /**
     * Set the promptOnRefresh mode.
     * 
     * @param promptOnRefresh
     *            the promptOnRefresh mode
     */
    public void setPromptOnRefresh( boolean promptOnRefresh ) {
        this.promptOnRefresh = promptOnRefresh;
    }

    @Override
    public void setReportLocation( String location ) { // Does nothing yet...
    }

    /**
     * Setting subreport_ondemand first removes "subreport". A null value removes the key. The
     * cache key is always dropped so the next page request renders with the new settings.
     */
    @Override
    public void setReportProperty( String key, String value ) {
        /* If subreport on demand is set, the subreport property is removed. */
        if( "subreport_ondemand".equals( key ) ) {
            exportProperties.remove( "subreport" );
        }
        if( value == null ) {
            exportProperties.remove( key );
        } else {
            exportProperties.setProperty( key, value );
        }
        cacheKey = null; //don't know what changed
    }

    /**
     * Set the report title. (not the EnginePropertie title)
     * 
     * @param title
     *            the report title
     */
    public void setReportTitle( String title ) {
        reportTitle = title;
    }

    /**
     * Deletes the cached rendering, logging any failure, and always clears the key, so a later
     * request starts a new rendering.
     */
    @Override
    public void stop() {
        Cache cache = getCache();
        ReportCacheKey report = cacheKey;
        if( report != null ) {
            try {
                cache.delete( report );
            } catch( ReportException e ) {
                AHBaseUtils.logException( e );
            }
        }
        cacheKey = null;
    }

    /**
     * The failure text is filled only when http_server_port is set; otherwise it is an empty
     * string. A prompt request becomes a PromptException with one PromptData per prompt, where
     * unused prompts get placeholder data. The cascading parent is copied for every prompt,
     * including unused ones. All other throwables pass through unchanged.
     */
    private Throwable convertException( Throwable t ) {
        String failureCase = "";
        // only when the http server port is set
        if( exportProperties.containsKey( "http_server_port" ) ) {
            failureCase = new String( RuntimeUtilities.getErrorData( t, exportProperties ), StandardCharsets.UTF_8 );
        }
        if( t instanceof PromptRequestWarning ) {
            Prompt[] prompts = ((PromptRequestWarning)t).getPrompts();
            final PromptData[] promptProt = new PromptData[prompts.length];
            for( int i = 0; i < prompts.length; i++ ) {
                Prompt prompt = prompts[i];
                if( prompts[i].isNotUsed() ) {
                    promptProt[i] = new PromptData( true );
                } else {
                    promptProt[i] = new PromptData( prompt.getName(), prompt.getDisplayName(), prompt.getSubreportName(), prompt.getPromptText(), prompt
                        .getDefaultValues(), prompt.getDescs(), prompt.getValueTypeNewProt(), prompt.isDiscrete(), prompt.isRange(), prompt.isMulti(), prompt
                            .isEditable(), prompt.isOnlyDescs(), prompt.isInformixPrompt(), prompt.getEditMask(), prompt.getMinValue(), prompt.getMaxValue() );
                }
                promptProt[i].setCascadingParent( prompt.getCascadingParent() );
            }
            return new PromptException( promptProt, failureCase );
        }
        return t;
    }

    private Cache getCache() {
        return Cache.getCache();
    }
}
