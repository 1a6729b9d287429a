/*
 * Keeps an in-memory tree that mirrors the report layouts (.rpt) and data views (.dataview) of a
 * backing store, and serves per-session views of that tree. setStore installs the store and calls
 * startScanning, whose background thread calls scanFolder every pollInterval to add, replace or
 * drop FolderCache entries, and stamps lastUpdate whenever something changed. New or changed
 * layouts are queued for a PrefetchThread that parses them into PageHolder objects kept in
 * pageHolders. Sessions from createSession read the tree while holding the rootCache monitor, and
 * add the user's stored layouts, the session history and uploads, telling them apart by
 * AHConstants.LayoutType id offsets. treeLock is held during the first scan pass so that early
 * readers can wait for a filled tree.
 */
package com.inet.adhoc.server.cache;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.i18n.Msg;
import com.inet.adhoc.base.model.BoundVO;
import com.inet.adhoc.base.model.DataViewVO;
import com.inet.adhoc.base.model.NumberVO;
import com.inet.adhoc.base.model.ReportTypeVO;
import com.inet.adhoc.base.page.AHConstants;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.ISessionData;
import com.inet.adhoc.server.PageHolder;
import com.inet.adhoc.server.cache.impl.upload.UploadData;
import com.inet.adhoc.server.cache.impl.userstore.UserStoreException;
import com.inet.adhoc.server.cache.intf.AdHocFile;
import com.inet.adhoc.server.cache.intf.AdHocFolder;
import com.inet.adhoc.server.cache.intf.IPermission;
import com.inet.adhoc.server.cache.intf.IPermissionAccess;
import com.inet.adhoc.server.cache.intf.IStore;
import com.inet.adhoc.server.cache.intf.IUserStore;
import com.inet.adhoc.server.cache.intf.IUserStoreFactory;
import com.inet.adhoc.server.cache.intf.IUserStoredSettings;
import com.inet.adhoc.server.cache.intf.UploadBackend;
import com.inet.adhoc.server.io.transfer.TransferException;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.report.BaseUtils;
import com.inet.report.ReportException;
import com.inet.report.parser.RFReader;
import com.inet.report.translation.Translations;
import com.inet.thread.ThreadUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;

/**
 * Caches the layouts and data views of the configured store.
 */
public class AdHocCache
{
    /**
     * Answer for ActiveFeature.downloadState in SessionView.isFeatureActive, read through
     * ConfigValue.get on each call.
     */
    private static final ConfigValue<Boolean> downloadStateEnabled = new ConfigValue<>( ConfigKey.ADHOC_DOWNLOAD_STATE_ENABLED );

    /**
     * Answer for ActiveFeature.downloadRPT in SessionView.isFeatureActive, read the same way as
     * downloadStateEnabled.
     */
    private static final ConfigValue<Boolean> downloadRptEnabled = new ConfigValue<>( ConfigKey.ADHOC_DOWNLOAD_RPT_ENABLED );

    /**
     * All features that are configured via the server.config.
     */
    public static enum ActiveFeature
    {
        /** The datview related functionality is enabled. */
        dataview( "KEY_DATAVIEWS_ACTIVE" ),
        /** The download of the layout state incl. report, data and format definition is enabled. */
        downloadState( "KEY_DOWNLOAD_DUMP_ACTIVE" ),
        /** The download of the generated rpt is enabled. */
        downloadRPT( "KEY_DOWNLOAD_RPT_ACTIVE" ),
        /** Is the userStore store active and possible to used. */
        userStore( "KEY_STORE_ACTIVE" ),
        /** The uploading from data files is enabled. */
        uploadCSV( "KEY_UPLOAD_ACTIVE" );

        /** The key of the feature. */
        private final String keyName;

        private ActiveFeature( String keyName )
        {
            this.keyName = keyName;
        }
    }

    /**
     * Id source for newly found report layouts. It is incremented before use, so the first layout
     * gets 1 and tree ids stay positive, which leaves -1 and -2 to the internal blank layouts. A
     * changed layout keeps the id it already had.
     */
    private AtomicInteger nextId = new AtomicInteger();

    /**
     * Root of the cached folder tree, null until startScanning builds it and again after reset.
     * The object also serves as the monitor that guards every read and write of the tree.
     */
    private FolderCache rootCache;

    /**
     * Parsed layouts keyed by layout id. createPageHolder fills it, FolderCache.removeVO and
     * removeSubFolder drop entries whose layout left the tree, and reset clears it.
     */
    private ConcurrentHashMap<Integer, PageHolder> pageHolders = new ConcurrentHashMap<Integer, PageHolder>();

    /**
     * Time in milliseconds of the last scan pass that changed the tree. Zero means no such pass
     * has happened yet, and getDataViews and SessionView.getReportTree then wait on a lock before
     * reading.
     */
    private long lastUpdate = 0;

    /**
     * Set just before the scan thread starts and cleared at the top of its first pass;
     * getReportTree polls it for about one second.
     */
    private boolean loading = false;

    /**
     * Layouts found by scanFolder that still need a PageHolder; PrefetchThread takes them off in
     * the order they were offered.
     */
    private LinkedBlockingQueue<PrefetchTask> prefetchQueue = new LinkedBlockingQueue<PrefetchTask>();

    /**
     * Wait between two scan passes: 1000 * 30 ms = 30 seconds.
     */
    private long pollInterval = 1000 * 30;

    /**
     * Held by the scan thread only during a pass that starts with lastUpdate == 0, so readers can
     * block until the first tree is built.
     */
    private ReentrantLock treeLock = new ReentrantLock();

    /**
     * Held by the scan thread while it walks the folders; findLayoutPath and
     * SessionView.getReportTree also take it around their reads of the tree.
     */
    private ReentrantLock scanLock = new ReentrantLock();

    private ControlledThread scanThread;

    private ControlledThread prefetchThread;

    private IStore store;

    private UploadBackend uploadHandler;

    private IUserStoreFactory userStoreFactory;

    /**
     * Selects report layouts: names ending in ".rpt" that are not hidden.
     */
    private LayoutFileFilter reportFilter = new LayoutFileFilter( ".rpt" );

    /**
     * Selects data views: names ending in ".dataview" that are not hidden.
     */
    private LayoutFileFilter dataViewFilter = new LayoutFileFilter( ".dataview" );

    /**
     * Orders tree entries by name and, for equal names, puts a ReportTypeVO ahead of any other
     * kind. For example "sales" as a layout and "sales" as a data view both fit in one folder, the
     * layout first.
     */
    private static final Comparator<BoundVO> boundVOComparator = new Comparator()
    {

        public int compareVOs( BoundVO o1, BoundVO o2 )
        {
            int i = o1.getName().compareTo( o2.getName() );
            if( i == 0 )
            {
                // Entries with the same name that are either both reports or both non-reports
                // compare as 0, so a TreeSet using this comparator keeps only one of them;
                // replaceVO removes the old one before adding for this reason.
                if( o1 != o2 )
                {
                    // report types sort before other entries with the same name
                    i = (o2 instanceof ReportTypeVO ? 1 : 0) - (o1 instanceof ReportTypeVO ? 1 : 0);
                }
            }
            return i;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int compare( Object o1, Object o2 )
        {
            // Bridges the raw Comparator to the typed method; passing anything that is not a
            // BoundVO ends in a ClassCastException.
            return compareVOs( (BoundVO)o1, (BoundVO)o2 );
        }
    };

    /**
     * Runs the creation of the root FolderCache and prepares each background thread through
     * initThread.
     */
    private final com.inet.adhoc.server.cache.webuser.WebUserCache webUserCache;

    /**
     * Global switch for the data view feature, returned by
     * SessionView.isFeatureActive(ActiveFeature.dataview).
     */
    private boolean dataViewEnabled = true;

    /**
     * PNG bytes built in the static initializer; shown for stored layouts whose target layout is
     * no longer in the tree. It stays null if PNG encoding fails.
     */
    private static byte[] emptyThumbnail;

    /**
     * @param webUserCache the resource to the common caches for each web user
     */
    public AdHocCache( com.inet.adhoc.server.cache.webuser.WebUserCache webUserCache )
    {
        this.webUserCache = webUserCache;
    }

    /**
     * Clears the cached data and force the new data to be read at the next getDataViews or getReportTree request
     */
    public void reset()
    {
        // The queue is cleared first so that a prefetch thread still running finds no more work,
        // then both threads are stopped, and dropping rootCache makes the next startScanning build
        // a fresh tree.
        prefetchQueue.clear();
        pageHolders.clear();
        shutDown();
        rootCache = null;
    }

    /**
     * Start a thread looking for layouts in the configured folder.
     */
    public void startScanning()
    {
        // A second call while the scan thread is alive does nothing.
        if( scanThread != null && scanThread.isAlive() )
            return;
        // Without a store the scan thread is not started; only an error is logged.
        if( store == null )
        {
            BaseUtils.error( "Ad-hoc cannot be initialized as no backing store is set. " +
                             "Please check the Ad-hoc and plugins configuration." );
            return;
        }
        AdHocFolder rootFolder = store.getRootFolder();
        if( rootFolder == null )
        {
            throw new IllegalStateException( "Ad-hoc is requested to run, but the root folder is not set" );
        }

        if( rootCache == null )
        {
            // The root FolderCache is created through webUserCache.execute; its constructor also
            // reads the root's .directoryName translations.
            webUserCache.execute( () -> {
                rootCache = new FolderCache( rootFolder );
            } );
        }

        // Set before the thread starts so that getReportTree, if called right away, waits briefly
        // for the first pass.
        loading = true;

        // An empty tree resets lastUpdate to 0, so the next pass counts as a first run, takes
        // treeLock and makes readers wait for the result.
        if( rootCache.isEmpty() )
        {
            lastUpdate = 0;
        }

        // Loop body: one scan pass, then a wait of pollInterval, repeated until stopAndWait clears
        // the running flag or the thread is interrupted.
        scanThread = new ControlledThread()
        {
            @Override
            protected void execute()
            {
                AdHocFolder folder = rootFolder;
                try
                {
                    // Runs at Thread.MIN_PRIORITY + 1, that is priority 2, so scanning yields to
                    // request threads.
                    Thread.currentThread().setPriority( Math.max( Thread.MIN_PRIORITY, Thread.MIN_PRIORITY + 1 ) );
                    Thread.currentThread().setName( "AdHoc Layout Finder" );
                }
                catch( Throwable t )
                {
                    // ignore for unallowed thread name management
                }
                webUserCache.initThread();

                do
                {
                    // Only a pass that starts before any change was recorded holds treeLock, and
                    // it keeps it until the pass ends.
                    boolean firstRun = lastUpdate == 0;
                    if( firstRun )
                    {
                        treeLock.lock();
                    }
                    // Cleared once the thread is actually running, which ends the short wait in
                    // getReportTree.
                    loading = false;
                    // A NullAdHocFolder stands for a store that gave no usable root; every pass
                    // asks the store again, and once a real folder comes back a new empty tree is
                    // started so that this pass refills it completely.
                    if( folder instanceof com.inet.adhoc.server.cache.impl.NullAdHocFolder )
                    {
                        // check the store
                        folder = store.getRootFolder();
                        if( !(folder instanceof com.inet.adhoc.server.cache.impl.NullAdHocFolder) )
                        {
                            // the store was available again
                            rootCache = new FolderCache( folder );
                        }
                    }
                    try
                    {
                        boolean changes;
                        try
                        {
                            // Releasing is guarded by isHeldByCurrentThread, so the finally block
                            // only unlocks a lock this thread really holds.
                            scanLock.tryLock();
                            changes = scanFolder( folder, rootCache );
                        }
                        finally
                        {
                            if( scanLock.isHeldByCurrentThread() )
                            {
                                scanLock.unlock();
                            }
                        }
                        // With no usable store, lastUpdate is set once so that readers stop
                        // waiting for a first scan that would find nothing.
                        if( folder instanceof com.inet.adhoc.server.cache.impl.NullAdHocFolder && lastUpdate == 0 )
                        {
                            lastUpdate = System.currentTimeMillis();
                        }
                        // Any change stamps the time and starts a prefetch thread if none is alive
                        // to work off the newly queued layouts.
                        if( changes )
                        {
                            lastUpdate = System.currentTimeMillis();
                            startPrefetch();
                        }
                    }
                    catch( Throwable t )
                    {
                        // A failing pass is logged only in debug mode; the loop goes on and tries
                        // again after the next wait.
                        if( BaseUtils.isDebug() )
                            BaseUtils.debug( t );
                    }
                    finally
                    {
                        if( folder != null )
                        {
                            // done() is called on the folder after every pass, also when scanning
                            // threw.
                            folder.done();
                        }
                    }
                    // Releases treeLock only if this pass took it as a first run.
                    if( treeLock.isLocked() && treeLock.isHeldByCurrentThread() )
                    {
                        try
                        {
                            treeLock.unlock();
                        }
                        catch( IllegalMonitorStateException e )
                        {
                            // ignore
                        }
                    }
                    try
                    {
                        // The wait is on the thread's own lock object; stopAndWait notifies it, so
                        // a stop does not have to sit out the full 30 seconds. An interrupt ends
                        // the thread.
                        synchronized( getWaitLock() )
                        {
                            getWaitLock().wait( pollInterval );
                        }
                    }
                    catch( InterruptedException e )
                    {
                        return;
                    }
                }
                while( isRunning() );
            }
        };
        scanThread.setDaemon( true );
        scanThread.start();
    }

    /*
     * Add or remove all layouts from the given folder
     */
    private boolean scanFolder( AdHocFolder dir, FolderCache fileNames )
    {
        // A missing cache node is reported as a change without scanning.
        if( fileNames == null )
        {
            return true;
        }
        // A null file list means the entry is not a directory; the exception ends the pass and is
        // caught by the scan loop.
        List<AdHocFile> entries = dir.getFiles();
        if( entries == null )
            throw new IllegalStateException( "dir at " + dir.getName() + " is not a directory!" );

        boolean changes = false;
        // Names of the sub folders and of the layouts and data views seen in this pass; cached
        // entries whose names are missing from these sets are removed below.
        Set<String> folders = new TreeSet<String>();
        Set<String> layouts = new TreeSet<String>();
        for( AdHocFile f : entries )
        {
            String layoutFile = f.getName();
            if( reportFilter.matches( f ) )
            {
                // Drops the four characters of ".rpt", so "sales.rpt" becomes "sales".
                String name = layoutFile.substring( 0, layoutFile.length() - 4 );
                layouts.add( name );
                BoundVO oldVo = fileNames.findVO( name, false );
                // A layout is rebuilt when it is new or when its modification time differs from
                // the version stored in the cached item.
                if( oldVo == null || f.lastModified() != ((com.inet.adhoc.server.model.ReportTypeItem)oldVo).getVersion() )
                {
                    try
                    {
                        int id;
                        // A changed layout keeps its old id so that its pageHolders key and any
                        // ids already handed to clients still point at it; a new one gets the next
                        // id.
                        if( oldVo instanceof ReportTypeVO )
                        {
                            id = ((ReportTypeVO)oldVo).getId();
                        }
                        else
                        {
                            id = nextId.incrementAndGet();
                        }
                        com.inet.adhoc.server.model.ReportTypeItem vo = new com.inet.adhoc.server.model.ReportTypeItem( id, f.toURL(), name, f.lastModified() );
                        // The new item is queued for the prefetch thread, which parses it ahead of
                        // the first request.
                        PrefetchTask task = new PrefetchTask( vo, Integer.valueOf( id ) );
                        prefetchQueue.offer( task );

                        // load general properties
                        try
                        {
                            // Reads the thumbnail and translated title from the layout file; an
                            // IOException is only logged, and the item is still added without
                            // them.
                            RFReader reader = new RFReader( vo.getURL() );
                            vo.setThumbnail( reader.getThumbnail() );
                            vo.setNameTranslation( createLayoutInfo( reader ) );
                        }
                        catch( IOException e )
                        {
                            AHBaseUtils.logException( e );
                        }

                        // Tree changes are made under the rootCache monitor, the same one the
                        // readers hold.
                        synchronized( rootCache )
                        {
                            if( BaseUtils.isDebug() )
                                BaseUtils.debug( "AHCache: Added layout '" + f.getName() + "' width id " + id );
                            changes = true;
                            replaceVO( fileNames, name, vo );
                        }
                    }
                    catch( MalformedURLException e )
                    {
                        AHBaseUtils.logException( e );
                    }
                }
            }
            else if( dataViewFilter.matches( f ) )
            {
                // Drops the nine characters of ".dataview", so "orders.dataview" becomes "orders".
                String name = layoutFile.substring( 0, layoutFile.length() - ".dataview".length() );
                // Data view names go into the same set as layout names, so either kind keeps a
                // name alive in the removal check below.
                layouts.add( name );
                BoundVO oldVo = fileNames.findVO( name, true );
                if( oldVo == null || f.lastModified() != ((com.inet.adhoc.server.model.AdHocDataView)oldVo).getVersion() )
                {
                    try
                    {
                        com.inet.adhoc.server.model.AdHocDataView vo = new com.inet.adhoc.server.model.AdHocDataView( name, name, f.toURL(), f.lastModified() );
                        synchronized( rootCache )
                        {
                            if( BaseUtils.isDebug() )
                                BaseUtils.debug( "AHCache: Added DataView '" + f.getName() + "'" );
                            changes = true;
                            replaceVO( fileNames, name, vo );
                        }
                    }
                    catch( MalformedURLException e )
                    {
                        AHBaseUtils.logException( e );
                    }
                }
            }
        }
        // The removal check runs only when this cache node already holds something.
        if( !fileNames.isEmpty() )
        {
            // check if layouts have been deleted in background
            List<AdHocFolder> entriesDir = dir.getFolders();
            // Collects the names of all current sub folders, dot-prefixed ones included.
            if( entriesDir != null && entriesDir.size() > 0 )
            {
                for( AdHocFolder folder : entriesDir )
                {
                    String fileName = folder.getName();
                    folders.add( fileName );
                }
            }
            // A copy is taken under the lock so the loop below can remove from the node while
            // iterating.
            List<BoundVO> list;
            synchronized( rootCache )
            {
                list = fileNames.getVOs();
            }
            for( BoundVO boundVO : list )
            {
                // An entry whose name was not seen in this pass was deleted from the store;
                // removeVO also drops its cached PageHolder.
                if( !layouts.contains( boundVO.getName() ) )
                {
                    synchronized( rootCache )
                    {
                        fileNames.removeVO( boundVO );
                        changes = true;
                        if( BaseUtils.isDebug() )
                            BaseUtils.debug( "AHCache: Layout '" + boundVO.getName()
                                             + "' was removed in background, removing the layout from the cache..." );
                    }
                }
            }
            List<FolderCache> list2;
            synchronized( rootCache )
            {
                list2 = fileNames.getSubFolders();
            }
            // Sub folders that are gone are dropped together with the PageHolders of every layout
            // below them.
            for( FolderCache boundDir : list2 )
            {
                if( !folders.contains( boundDir.getName() ) )
                {
                    synchronized( rootCache )
                    {
                        fileNames.removeSubFolder( boundDir );
                        changes = true;
                        if( BaseUtils.isDebug() )
                            BaseUtils.debug( "AHCache: Dir '" + boundDir.getName()
                                             + "' was removed in background, removing the directory from the cache..." );
                    }
                }
            }
        }

        // add all new directories
        List<AdHocFolder> entriesDir = dir.getFolders();
        // New folders are added on every pass; folders whose names start with "." are skipped and
        // never cached.
        if( entriesDir != null && entriesDir.size() > 0 )
        {
            for( AdHocFolder f : entriesDir )
            {
                String fileName = f.getName();
                if( fileName.startsWith( "." ) )
                {
                    continue;
                }
                // An existing folder only rereads its translations when its .directoryName file is
                // newer than the last read, and an IOException there is ignored.
                FolderCache bordsDir = fileNames.findSubFolder( fileName );
                if( bordsDir == null )
                {
                    bordsDir = new FolderCache( f );
                    fileNames.addSubFolder( bordsDir );
                    if( BaseUtils.isDebug() )
                        BaseUtils.debug( "AHCache: Added directory '" + f.getName() + "'" );
                }
                else
                {
                    // read the translation names if the file was changed
                    try
                    {
                        changes |= bordsDir.readDirectoryNames( f );
                    }
                    catch( IOException e )
                    {
                        // ignored
                    }
                }
                // Recurses into every listed folder; a change anywhere below marks this pass as
                // changed.
                changes |= scanFolder( f, bordsDir );
            }
        }
        return changes;
    }

    /**
     * Replace/Add a VO depending if there is already a VO of the same kind with this name
     *
     * @param fileNames file names
     * @param name layout name
     * @param vo the VO to add
     */
    private void replaceVO( FolderCache fileNames, String name, BoundVO vo )
    {
        // The lookup is by name and kind; removing first is needed because boundVOComparator
        // treats entries of the same name and kind as equal, and TreeSet.add would then keep the
        // old one.
        BoundVO itemWithSameName = fileNames.findVO( name, vo instanceof DataViewVO );
        if( itemWithSameName != null )
        {
            fileNames.removeVO( itemWithSameName );
        }
        fileNames.addVO( vo );
    }

    /**
     * Builds the translated title from the "Title" summary entry and the layout's translations;
     * returns null when there is no summary info, no title, or reading fails.
     */
    private com.inet.adhoc.server.model.TranslatedText createLayoutInfo( RFReader reader )
    {
        try
        {
            Hashtable<?, ?> smi = reader.getSummaryMetaInfo();
            if( smi == null )
            {
                return null;
            }
            String title = (String)smi.get( "Title" );
            if( title == null )
            {
                return null;
            }
            Translations translations = reader.getTranslations();
            return new com.inet.adhoc.server.model.TranslatedText( title, translations, com.inet.adhoc.server.model.TranslatedText.reportNamePattern );
        }
        catch( IOException e )
        {
            BaseUtils.error( e );
        }
        return null;
    }

    /**
     * Linear search over a copy of the whole tree, taken under the rootCache lock. Returns null
     * when no layout has this id, which is the case for the negative internal ids.
     */
    private ReportTypeVO findReportType( int id )
    {
        List<BoundVO> list = new ArrayList<BoundVO>();
        if( rootCache != null )
        {
            synchronized( rootCache )
            {
                rootCache.collectVOs( list );
            }
        }
        for( BoundVO boundVO : list )
        {
            if( boundVO instanceof ReportTypeVO )
            {
                ReportTypeVO reportType = (ReportTypeVO)boundVO;
                if( reportType.getId() == id )
                {
                    return reportType;
                }
            }
        }
        return null;
    }

    /*
     * return a tree structured report list
     */
    private Map<String, ArrayList<ReportTypeVO>> getReportTree( Locale locale, SessionView pluginData )
    {
        // While the first pass has not started, polls every 10 ms up to 100 times, about one
        // second; an interrupt returns an empty tree.
        if( loading )
        {
            int counter = 0;
            while( loading && counter < 100 )
            {
                try
                {
                    Thread.sleep( 10 );
                    counter++;
                }
                catch( InterruptedException e )
                {
                    return new LinkedHashMap<String, ArrayList<ReportTypeVO>>();
                }
            }
        }
        try
        {
            // If the first pass still holds treeLock, waits up to 10 seconds to acquire it and
            // then releases it at once; the lock only serves as a barrier. After a timeout the
            // current partial tree is returned.
            if( treeLock.isLocked() && treeLock.tryLock( 10, TimeUnit.SECONDS ) )
            {
                treeLock.unlock();
            }
        }
        catch( InterruptedException e1 )
        {
            BaseUtils.debug( e1 );
        }

        // LinkedHashMap keeps the depth-first order of fillReportTree, so the root folder's list
        // comes first when it has reports.
        Map<String, ArrayList<ReportTypeVO>> answer = new LinkedHashMap<String, ArrayList<ReportTypeVO>>();
        if( rootCache == null )
        {
            return answer;
        }
        synchronized( rootCache )
        {
            fillReportTree( rootCache, answer, "", locale, pluginData );
        }
        return answer;
    }

    /*
     * return a list of all accessible data views
     */
    private List<DataViewVO> getDataViews( Locale locale, SessionView pluginData )
    {
        ArrayList<DataViewVO> answer = new ArrayList<DataViewVO>();
        // Setting the system property adhoc.forceVL hides all data views.
        if( System.getProperty( "adhoc.forceVL" ) != null )
        {
            return answer;
        }
        // Only before the first recorded change does this wait up to one second for the first
        // pass.
        if( lastUpdate == 0 )
        {
            // There was never an update
            try
            {
                if( treeLock.isLocked() && treeLock.tryLock( 1, TimeUnit.SECONDS ) )
                {
                    treeLock.unlock();
                }
            }
            catch( InterruptedException e1 )
            {
                BaseUtils.debug( e1 );
            }
        }
        if( rootCache == null )
        {
            return answer;
        }
        synchronized( rootCache )
        {
            fillDataViews( rootCache, answer, "", locale, pluginData );
        }
        return answer;
    }

    /**
     * Keys are the folder display names joined with "/": a root shown as "layouts" with a sub
     * folder "sales" whose German name is "Vertrieb" gives "layouts/Vertrieb" for a German locale.
     * A layout is listed when permission is null or grants access to "name.rpt" in that folder,
     * and when a ReportTypeItem is enabled (createPageHolder disables it after a parse failure).
     */
    private static void fillReportTree( FolderCache root, Map<String, ArrayList<ReportTypeVO>> target, String name, Locale locale,
                                        SessionView pluginData )
    {
        IPermissionAccess pa = root.getPermissions();
        name += root.getDisplayName( locale );
        ArrayList<BoundVO> vos = root.getVOs();
        if( vos != null && vos.size() > 0 )
        {
            ArrayList<ReportTypeVO> reports = new ArrayList<ReportTypeVO>();
            for( BoundVO vo : vos )
            {
                if( vo instanceof ReportTypeVO )
                {
                    if( (pluginData.permission == null || pluginData.permission.canAccess( vo.getName() + ".rpt", name, pa ))
                        && (!(vo instanceof com.inet.adhoc.server.model.ReportTypeItem) || ((com.inet.adhoc.server.model.ReportTypeItem)vo).getEnabled()) )
                    {
                        reports.add( (ReportTypeVO)vo );
                    }
                }
            }
            if( reports.size() > 0 )
            {
                target.put( name, reports );
            }
        }
        // Skips sub trees without any entries; countVOs also counts data views, so a folder
        // holding only data views is still walked.
        for( FolderCache folder : root.getSubFolders() )
        {
            if( folder.countVOs() > 0 )
                fillReportTree( folder, target, name + "/", locale, pluginData );
        }
    }

    /**
     * Collects one flat list across all folders; access is checked for "name.dataview", and an
     * AdHocDataView must report isValid.
     */
    private static void fillDataViews( FolderCache root, ArrayList<DataViewVO> target, String name, Locale locale,
                                       SessionView pluginData )
    {
        IPermissionAccess pa = root.getPermissions();
        name += root.getDisplayName( locale );
        ArrayList<BoundVO> vos = root.getVOs();
        if( vos != null && vos.size() > 0 )
        {
            for( BoundVO vo : vos )
            {
                if( vo instanceof DataViewVO )
                {
                    if( (pluginData.permission == null || pluginData.permission.canAccess( vo.getName() + ".dataview", name, pa ))
                        && (!(vo instanceof com.inet.adhoc.server.model.AdHocDataView) || ((com.inet.adhoc.server.model.AdHocDataView)vo).isValid()) )
                    {
                        target.add( (DataViewVO)vo );
                    }
                }
            }
        }
        for( FolderCache folder : root.getSubFolders() )
        {
            if( folder.countVOs() > 0 )
                fillDataViews( folder, target, name + "/", locale, pluginData );
        }
    }

    /*
     * search for pageHolder which are got from background directory or create a new one
     */
    private PageHolder getPageHolder( int report )
    {
        // A cached holder is returned directly. Otherwise a non-negative id must still be in the
        // tree or an IllegalStateException carries the layoutRemoved key; negative ids go straight
        // to createPageHolder.
        Integer reportNum = Integer.valueOf( report );
        PageHolder holder = pageHolders.get( reportNum );
        if( holder == null )
        {
            ReportTypeVO reportType = null;
            if( report >= 0 )
            {
                // dummy and dataView report do not exist as VO
                reportType = findReportType( report );
                if( reportType == null )
                {
                    throw new IllegalStateException( ErrorCodes.layoutRemoved.getI18nKey() );
                }
            }
            holder = createPageHolder( reportNum, reportType );
        }
        return holder;
    }

    private PageHolder createPageHolder( Integer reportNum, ReportTypeVO reportType )
    {
        // Ids of 0 and above parse the layout URL; -2 (listed as blankLandscape in getReportTree)
        // uses the boolean constructor with true, and every other negative id uses it with false.
        PageHolder holder = pageHolders.get( reportNum );
        synchronized( pageHolders )
        {
            if( holder == null )
            {
                try
                {
                    if( reportNum.intValue() >= 0 )
                    {
                        holder = new PageHolder( reportType == null ? null : reportType.getURL() );
                    }
                    else if( reportNum.intValue() == -2 )
                    {
                        holder = new PageHolder( true );
                    }
                    else
                    {
                        holder = new PageHolder( false );
                    }
                    // A successful parse enables the layout item; a ReportException disables it,
                    // so fillReportTree hides it, and is then logged and rethrown as
                    // IllegalStateException.
                    if( reportType instanceof com.inet.adhoc.server.model.ReportTypeItem )
                    {
                        ((com.inet.adhoc.server.model.ReportTypeItem)reportType).setEnabled( true );
                    }
                }
                catch( ReportException ex )
                {
                    if( reportType instanceof com.inet.adhoc.server.model.ReportTypeItem )
                    {
                        ((com.inet.adhoc.server.model.ReportTypeItem)reportType).setEnabled( false );
                    }
                    AHBaseUtils.logException( ex );
                    throw new IllegalStateException( ex );
                }
            }
            prefetchQueue.remove( reportNum );
            // The holder is stored under its id, whether it was newly built or already present.
            pageHolders.put( reportNum, holder );
        }
        return holder;
    }

    /*
     * start a thread for creating any non parsed report
     */
    private synchronized void startPrefetch()
    {
        if( prefetchThread == null || !prefetchThread.isAlive() )
        {
            prefetchThread = new PrefetchThread();
            try
            {
                prefetchThread.setName( "AdHoc layout prefetch" );
                prefetchThread.setDaemon( true );
                prefetchThread.setPriority( Math.max( Thread.MIN_PRIORITY, Thread.MIN_PRIORITY + 1 ) );
            }
            catch( Throwable t )
            {
                // ignore for unallowed thread name management
            }

            prefetchThread.start();
        }
    }

    /**
     * Set the storage folder to load layout from.
     *
     * @param dir folder to look for layouts
     */
    public void setStore( IStore dir )
    {
        // A null store is ignored. Replacing an existing store resets the tree and stops both
        // threads before scanning the new one.
        if( dir == null )
            return;
        if( BaseUtils.isDebug() )
            BaseUtils.debug( "AdHoc Cache started for Store type " + dir.getClass().getName() );
        boolean wasRunning = store != null;
        store = dir;
        if( wasRunning )
        {
            reset();
        }
        startScanning(); // if not already running
    }

    /**
     * @return the configured backing cache
     */
    public IStore getStore()
    {
        return store;
    }

    /**
     * Sets the handler for the upload functionality.
     *
     * @param uploadBackend a handler that actually does the upload. If <code>null</code> is passed then uploads will be
     *            disabled
     */
    public void setUploadHandler( UploadBackend uploadBackend )
    {
        // Passing the current handler again does nothing; a different handler replaces the old one
        // after disposing it. With null, uploads report as inactive and saveUpload throws.
        if( uploadBackend != uploadHandler )
        {
            if( uploadHandler != null )
            {
                uploadHandler.dispose();
            }
            this.uploadHandler = uploadBackend;
        }
    }

    /**
     * @param userStoreFactory the userStoreFactory to set
     */
    public void setUserStoreFactory( IUserStoreFactory userStoreFactory )
    {
        this.userStoreFactory = userStoreFactory;
    }

    /**
     * Depth-first search for a report id that returns the path built from folder names, not
     * display names: layout "q1" in "sales" found from "/" gives "/sales/q1", a form findVO
     * resolves again.
     */
    private String findLayoutPath( int reportType, String name, FolderCache directory )
    {
        if( directory == null )
        {
            return null;
        }
        ArrayList<BoundVO> layouts;
        try
        {
            scanLock.tryLock();

            layouts = directory.getVOs();
        }
        finally
        {
            if( scanLock.isHeldByCurrentThread() )
            {
                scanLock.unlock();
            }
        }
        if( layouts != null )
        {
            for( BoundVO layout : layouts )
            {
                if( layout instanceof ReportTypeVO && ((ReportTypeVO)layout).getId() == reportType )
                {
                    return name + layout.getName();
                }
            }
        }
        List<FolderCache> subDirs;
        try
        {
            scanLock.tryLock();

            subDirs = directory.getSubFolders();
        }
        finally
        {
            if( scanLock.isHeldByCurrentThread() )
            {
                scanLock.unlock();
            }
        }
        if( subDirs != null )
        {
            for( FolderCache dir : subDirs )
            {
                String path = findLayoutPath( reportType, name + dir.getName() + "/", dir );
                if( path != null )
                {
                    return path;
                }
            }
        }
        return null;
    }

    /**
     * Resolves a path such as "/sales/q1": the leading slash is removed, the rest split into
     * ["sales", "q1"], folders are followed by name and the last element is looked up as a report
     * layout, never as a data view. Blank paths, a missing root or an unknown folder give null.
     */
    private BoundVO findVO( String path )
    {
        if( path == null || path.trim().length() == 0 )
        {
            return null;
        }
        if( rootCache == null )
        {
            return null;
        }
        if( path.startsWith( "/" ) )
        {
            path = path.substring( 1 );
        }
        String[] pathElements = path.split( "/" );
        FolderCache dir = rootCache;
        for( int i = 0; i < pathElements.length; i++ )
        {
            if( i == pathElements.length - 1 )
            {
                return dir.findVO( pathElements[i], false );
            }
            dir = dir.findSubFolder( pathElements[i] );
            if( dir == null )
            {
                return null;
            }
        }
        return null;
    }

    /**
     * The layouts of the cache, the user store and the history of a single session.
     */
    public class SessionView implements Serializable
    {

        /**
         * Key for the session's history entries and its upload.
         */
        private final ISessionData sessionData;

        /**
         * Locale for folder display names and the message texts of the tree.
         */
        private final Locale locale;

        /**
         * Taken once from the factory when the session is created; null turns off stored layouts
         * and makes isFeatureActive(userStore) false.
         */
        private IUserStore userStore;

        /**
         * Per-session switch; when off, getDataViews returns an empty list.
         */
        private boolean dataViewsEnabled = true;

        /**
         * Null means no access filtering and use of data sources allowed.
         */
        private final IPermission permission;

        private SessionView( ISessionData sessionData, Locale locale, IPermission permission )
        {
            this.sessionData = sessionData;
            this.locale = locale;
            this.permission = permission;
            // Later calls to setUserStoreFactory do not change the user store of sessions created
            // before.
            this.userStore = userStoreFactory != null ? userStoreFactory.getUserStoreAccess() : null;
        }

        /**
         * Returns the cached data views visible to this session, plus the data view of the
         * session's upload when there is one.
         */
        public List<DataViewVO> getDataViews()
        {
            if( !dataViewsEnabled )
            {
                return new ArrayList<DataViewVO>();
            }
            List<DataViewVO> dataList = AdHocCache.this.getDataViews( locale, this );

            UploadData upload = getUpload();
            if( upload != null && upload.getDataView() != null )
            {
                if( dataList == null )
                {
                    dataList = new ArrayList<DataViewVO>();
                }
                dataList.add( upload.getDataView() );
            }
            return dataList;
        }

        /**
         * Builds the layout tree in this order: cached folders, then the two blank layouts added
         * to the first folder list, then stored layouts, then history entries.
         */
        public Map<String, ArrayList<ReportTypeVO>> getReportTree()
        {
            Map<String, ArrayList<ReportTypeVO>> answer = AdHocCache.this.getReportTree( locale, this );

            // the internal layouts (ids -1 and -2, see getPageHolder) stand beside the layouts of the first folder
            if( answer.size() > 0 )
            {
                // The first value is the list of the first folder inserted; getReportTree builds
                // new lists on each call, so appending here changes no cached state. With no
                // folder listed, the blank layouts are not offered.
                ArrayList<ReportTypeVO> first = answer.values().iterator().next();
                try
                {
                    first.add( new ReportTypeVO( -1, new URL( "file", null, "" ), Msg.getMsg( locale, "blankReport" ) ) );
                    first.add( new ReportTypeVO( -2, new URL( "file", null, "" ), Msg.getMsg( locale, "blankLandscape" ) ) );
                }
                catch( MalformedURLException e )
                {
                    BaseUtils.debug( e );
                }
            }

            // add all stored layouts and their path
            if( userStore != null )
            {
                // Before the first recorded change, waits up to 10 seconds for scanLock so that
                // stored layout targets can be resolved against the tree.
                if( lastUpdate == 0 )
                {
                    try
                    {
                        if( scanLock.tryLock( 10, TimeUnit.SECONDS ) )
                        {
                            scanLock.unlock();
                        }
                    }
                    catch( InterruptedException e )
                    {
                        // just ignore
                    }
                }
                List<IUserStoredSettings> storedFiles = userStore.getStoredFiles();
                ArrayList<ReportTypeVO> list = new ArrayList<ReportTypeVO>();
                // Ids are STORED offset plus the index in getStoredFiles, so the third stored file
                // gets offset + 2 and getPage, getLayout and deleteStored can index back into the
                // same list.
                int idx = 0;
                for( IUserStoredSettings settings : storedFiles )
                {
                    BoundVO layout = findVO( settings.getLayoutTarget() );
                    if( layout instanceof ReportTypeVO )
                    {
                        ReportTypeVO rt = (ReportTypeVO)layout;
                        ReportTypeVO s = new ReportTypeVO( idx + AHConstants.LayoutType.STORED.getOffset(), rt.getURL(), settings.getName() );
                        s.setThumbnail( rt.getThumbnail() );
                        list.add( s );
                    }
                    // A stored entry whose target layout is gone is still listed, with no URL and
                    // the placeholder thumbnail.
                    if( layout == null )
                    {
                        ReportTypeVO s = new ReportTypeVO( idx + AHConstants.LayoutType.STORED.getOffset(), null, settings.getName() );
                        s.setThumbnail( emptyThumbnail );
                        list.add( s );
                    }
                    idx++;
                }
                if( list.size() > 0 )
                {
                    answer.put( Msg.getMsg( locale, "store.save.treeEntry" ), list );
                }
            }
            // add all entries in the undo stack of the current session
            List<ISessionData.HistoryEntry> entries = sessionData.getAllHistoryEntries();
            // idx counts every history entry, skipped ones too, so the HISTORY offset id maps back
            // to the same list position.
            if( entries.size() > 0 )
            {
                ArrayList<ReportTypeVO> list = new ArrayList<ReportTypeVO>();
                int idx = 0;
                for( ISessionData.HistoryEntry entry : entries )
                {
                    int itemNo = idx++;
                    // MIN_VALUE marks an entry whose layout is not chosen yet.
                    int layoutID = getHistoryLayoutId( entry );
                    if( layoutID == Integer.MIN_VALUE )
                    {
                        // only data page so far, can not determine the layout
                        continue;
                    }
                    ReportTypeVO rt;
                    // Non-negative ids are tree layouts resolved through getLayout; negative ids
                    // are the blank layouts, listed with an empty file URL.
                    if( layoutID >= 0 )
                    {
                        ReportTypeVO layout = getLayout( layoutID );
                        if( layout == null )
                            continue; // a normal layout that was removed

                        byte[] thumbnail = layout.getThumbnail();
                        rt = new ReportTypeVO( itemNo + AHConstants.LayoutType.HISTORY.getOffset(), layout.getURL(), entry.getName() );
                        rt.setThumbnail( thumbnail );
                    }
                    else
                    {
                        // one of the internal layouts
                        try
                        {
                            rt = new ReportTypeVO( itemNo + AHConstants.LayoutType.HISTORY.getOffset(), new URL( "file", null, "" ), entry.getName() );
                        }
                        catch( MalformedURLException e )
                        {
                            rt = null;
                            if( BaseUtils.isDebug() )
                                BaseUtils.debug( e );
                        }
                    }
                    if( rt != null )
                    {
                        list.add( rt );
                    }
                }
                if( list.size() > 0 )
                {
                    answer.put( Msg.getMsg( locale, "ReportPage.history" ), list );
                }
            }
            return answer;
        }

        /**
         * Lets clients compare against the last time the shared tree changed.
         */
        public long getLastUpdate()
        {
            return AdHocCache.this.lastUpdate;
        }

        /**
         * Stored ids are resolved to the target layout id and handled again; history ids become
         * the entry's layout id; all other ids go to getPageHolder as they are. Stored ids without
         * a user store, out of range or with a missing target give null, as do out-of-range
         * history ids.
         */
        public PageHolder getPage( int report )
        {
            switch( AHConstants.LayoutType.getType( report ) )
            {
                case STORED:
                    if( userStore != null )
                    {
                        List<IUserStoredSettings> storedFiles = userStore.getStoredFiles();
                        if( storedFiles.size() > report - AHConstants.LayoutType.STORED.getOffset() )
                        {
                            IUserStoredSettings settings = storedFiles.get( report - AHConstants.LayoutType.STORED.getOffset() );
                            BoundVO layout = AdHocCache.this.findVO( settings.getLayoutTarget() );
                            if( layout instanceof ReportTypeVO )
                            {
                                return getPage( ((ReportTypeVO)layout).getId() );
                            }
                        }
                    }
                    return null;
                case HISTORY:
                    // all history entries and all "overwrite" entries
                    int index = report - AHConstants.LayoutType.HISTORY.getOffset();
                    List<ISessionData.HistoryEntry> entries = sessionData.getAllHistoryEntries();
                    if( index < 0 || index >= entries.size() )
                        return null;
                    report = getHistoryLayoutId( entries.get( index ) );
                    break;
            }
            return getPageHolder( report );
        }

        /**
         * The layout is the NumberVO user choice of the first page; MIN_VALUE is returned when the
         * first page is not a report page or holds no number yet.
         */
        private int getHistoryLayoutId( ISessionData.HistoryEntry entry )
        {
            List<Page> pages = entry.getPages();
            if( pages.size() == 0 || pages.get( 0 ).getPageType() != PageType.Report )
            {
                // only data page so far, can not determine the layout
                return Integer.MIN_VALUE;
            }
            Page layoutPage = pages.get( 0 );
            if( !(layoutPage.getUserChoices() instanceof NumberVO) )
            {
                // the page are not created yet, can not determine the layout
                return Integer.MIN_VALUE;
            }
            return ((NumberVO)layoutPage.getUserChoices()).getNumber().intValue();
        }

        public void setDataViewsEnabled( boolean dataViewsEnabled )
        {
            this.dataViewsEnabled = dataViewsEnabled;
        }

        /**
         * Calls getDataViews, so the session's upload counts as a data view here.
         */
        public boolean isDataViewMode()
        {
            // the feature must be active and there have to be a dataview or the datasource api must be forbidden
            return dataViewsEnabled && isFeatureActive( ActiveFeature.dataview )
                   && (getDataViews().size() > 0 || permission != null && !permission.allowedToUseDatasources());
        }

        /**
         * Maps stored and history ids the same way getPage does, then looks the id up in the tree;
         * blank layouts and missing targets give null.
         */
        public ReportTypeVO getLayout( int id )
        {
            switch( AHConstants.LayoutType.getType( id ) )
            {
                case STORED:
                    if( userStore != null )
                    {
                        List<IUserStoredSettings> storedFiles = userStore.getStoredFiles();
                        if( storedFiles.size() > id - AHConstants.LayoutType.STORED.getOffset() )
                        {
                            IUserStoredSettings settings = storedFiles.get( id - AHConstants.LayoutType.STORED.getOffset() );
                            BoundVO layout = AdHocCache.this.findVO( settings.getLayoutTarget() );
                            if( layout instanceof ReportTypeVO )
                            {
                                return (ReportTypeVO)layout;
                            }
                        }
                    }
                    return null;
                case HISTORY:
                    // all history entries and all "overwrite" entries
                    int index = id - AHConstants.LayoutType.HISTORY.getOffset();
                    List<ISessionData.HistoryEntry> entries = sessionData.getAllHistoryEntries();
                    if( index < 0 || index >= entries.size() )
                        return null;
                    id = getHistoryLayoutId( entries.get( index ) );
                    break;
            }
            return AdHocCache.this.findReportType( id );
        }

        /**
         * Permission if the datasource API is allowed to be used.
         *
         * @return <code>true</code> if the API might be used.
         */
        public boolean allowedToUseDatasources()
        {
            // Without a permission object data sources are allowed.
            return permission != null ? permission.allowedToUseDatasources() : true;
        }

        /**
         * With no upload handler the upload is refused as forbidden; an IOException from the
         * handler becomes an errorUserUploadFailed exception carrying its message.
         */
        public void saveUpload( UploadData uploadData ) throws UserStoreException
        {
            if( uploadHandler != null )
            {
                try
                {
                    uploadHandler.saveUpload( uploadData, sessionData );
                }
                catch( IOException e )
                {
                    throw new UserStoreException( ErrorCodes.errorUserUploadFailed, e, e.getMessage() );
                }
            }
            else
            {
                throw new UserStoreException( ErrorCodes.errorUserUploadForbidden, true );
            }
        }

        /**
         * Null when uploads are turned off or the handler holds nothing for this session.
         */
        public UploadData getUpload()
        {
            if( uploadHandler != null )
            {
                return uploadHandler.getUpload( sessionData );
            }
            else
            {
                return null;
            }
        }

        /**
         * The get the maximal allowed size of an upload in kb
         *
         * @return uploadSize in kb
         */
        public int getUploadSizeKb()
        {
            if( uploadHandler != null )
            {
                // Integer division truncates: 1,500,000 gives 1464.
                return uploadHandler.getMaxUploadSize() / 1024;
            }
            else
            {
                return 0;
            }
        }

        /**
         * Saves the given pages as new layout. If a layout with this name already exists
         * overwrite if <code>overwrite</code> is <code>true</code>
         *
         * @param name a name. Must not be <code>null</code> or empty.
         * @param pages the pages to save. Must not be <code>null</code> or empty.
         * @param overwrite if the layout should be overwritten if an entry with the same name already exists
         * @return the saved layout
         * @throws UserStoreException if saving or naming fails or a duplicate name exists
         */
        public IUserStoredSettings saveLayout( String name, List<Page> pages, boolean overwrite ) throws UserStoreException
        {
            // Checks run in order: pages present, name not blank, target layout resolvable, then
            // duplicate name. Without a user store nothing is saved and null is returned.
            if( userStore != null )
            {
                if( pages == null || pages.size() == 0 )
                    throw new UserStoreException( ErrorCodes.errorUserStoreNoPages, true );
                if( name == null || name.trim().length() == 0 )
                    throw new UserStoreException( ErrorCodes.errorUserStoreMissingName, true );

                // The first page carries the layout choice, which is resolved to its tree path.
                String layoutPath = findLayoutPathOf( pages.get( 0 ) );
                if( layoutPath == null )
                {
                    // happens if the original layout was removed in the background
                    throw new UserStoreException( ErrorCodes.errorUserStoreLayoutMissing, true );
                }

                // With overwrite the first stored entry of the same name is removed before adding;
                // without it a duplicate name throws.
                List<IUserStoredSettings> sLayouts = userStore.getStoredFiles();
                if( sLayouts != null )
                {
                    for( IUserStoredSettings layout : sLayouts )
                    {
                        if( name.equals( layout.getName() ) )
                        {
                            if( !overwrite )
                                throw new UserStoreException( ErrorCodes.errorUserStoreDuplicateName, false, name );
                            userStore.remove( layout );
                            break;
                        }
                    }
                }
                try
                {
                    return userStore.add( name, layoutPath, pages );
                }
                catch( UserStoreException e )
                {
                    // Failures of the store are rethrown under the general error code, keeping
                    // cause and message.
                    throw new UserStoreException( ErrorCodes.errorUserStoreGeneralError, e.getCause(), e.getMessage() );
                }
            }
            return null;
        }

        /**
         * Turns a stored or history id into a tree id first, then searches from the root with
         * prefix "/".
         */
        private String findLayoutPathOf( Page page )
        {
            if( page != null && page.getPageType() == PageType.Report && page.getUserChoices() instanceof NumberVO )
            {
                int layoutID = getLayoutID( ((NumberVO)page.getUserChoices()).getNumber().intValue() );
                if( layoutID == Integer.MIN_VALUE )
                {
                    return null;
                }
                return findLayoutPath( layoutID, "/", rootCache );
            }
            return null;
        }

        /**
         * Delete the layout with the given offset in the user store
         *
         * @param report the offset index of the layout
         * @return true if the layout was found and removed
         */
        public boolean deleteStored( int report )
        {
            // Index is the id minus the STORED offset; true means an entry at that index was
            // handed to remove.
            if( userStore != null )
            {
                List<IUserStoredSettings> storedFiles = userStore.getStoredFiles();
                if( storedFiles.size() > report - AHConstants.LayoutType.STORED.getOffset() )
                {
                    IUserStoredSettings settings = storedFiles.get( report - AHConstants.LayoutType.STORED.getOffset() );
                    userStore.remove( settings );
                    return true;
                }
            }
            return false;
        }

        /**
         * Null is returned for ids of other types, without a user store, or beyond the list; a
         * read failure becomes a TransferException with the layoutRemoved code and the entry's
         * name.
         */
        public List<Page> getStoredPages( int report ) throws TransferException
        {
            if( AHConstants.LayoutType.getType( report ) == AHConstants.LayoutType.STORED && userStore != null )
            {
                List<IUserStoredSettings> storedFiles = userStore.getStoredFiles();
                if( storedFiles.size() > report - AHConstants.LayoutType.STORED.getOffset() )
                {
                    IUserStoredSettings settings = storedFiles.get( report - AHConstants.LayoutType.STORED.getOffset() );
                    try
                    {
                        return settings.getStoredPages();
                    }
                    catch( IOException e )
                    {
                        throw new TransferException( e, locale, ErrorCodes.layoutRemoved, settings.getName() );
                    }
                }
            }
            return null;
        }

        /**
         * Stored ids resolve to the target's tree id, or MIN_VALUE when the target is gone;
         * history ids resolve through getHistoryLayoutId, or MIN_VALUE when out of range. All
         * other ids, and stored ids without a user store or below the offset, come back unchanged.
         */
        public int getLayoutID( int report )
        {
            switch( AHConstants.LayoutType.getType( report ) )
            {
                case STORED:
                    if( userStore != null )
                    {
                        List<IUserStoredSettings> storedFiles = userStore.getStoredFiles();
                        if( report >= AHConstants.LayoutType.STORED.getOffset() )
                        {
                            if( storedFiles.size() > report - AHConstants.LayoutType.STORED.getOffset() )
                            {
                                IUserStoredSettings settings = storedFiles.get( report - AHConstants.LayoutType.STORED.getOffset() );
                                BoundVO layout = AdHocCache.this.findVO( settings.getLayoutTarget() );
                                if( layout instanceof ReportTypeVO )
                                {
                                    return ((ReportTypeVO)layout).getId();
                                }
                            }
                            // ignore layouts that are removed on file system
                            return Integer.MIN_VALUE;
                        }
                    }
                    return report;
                case HISTORY:
                    // all history entries and all "overwrite" entries
                    int index = report - AHConstants.LayoutType.HISTORY.getOffset();
                    List<ISessionData.HistoryEntry> entries = sessionData.getAllHistoryEntries();
                    if( index < 0 || index >= entries.size() )
                        return Integer.MIN_VALUE;
                    return getHistoryLayoutId( entries.get( index ) );
                default:
            }
            return report;
        }

        /**
         * Check the configuration to allow a specific area.
         *
         * @param feature the area of the functionally
         * @return <code>true</code> of the feature is active
         */
        public boolean isFeatureActive( ActiveFeature feature )
        {
            // The dataview case reads the cache-wide flag, not this session's dataViewsEnabled.
            switch( feature )
            {
                case dataview:
                    return dataViewEnabled;
                case downloadState:
                    return downloadStateEnabled.get();
                case downloadRPT:
                    return downloadRptEnabled.get();
                case userStore:
                    return userStore != null;
                case uploadCSV:
                    return uploadHandler != null;
            }
            return false;
        }
    }

    /**
     * One queued job for PrefetchThread: the layout to parse and the id its PageHolder is stored
     * under.
     */
    private static class PrefetchTask
    {
        private ReportTypeVO layout;

        private Integer layoutId;

        public PrefetchTask( ReportTypeVO layout, Integer reportNum )
        {
            this.layout = layout;
            this.layoutId = reportNum;
        }
    }

    /**
     * One cached folder: its name, display name translations, permissions, entries and sub
     * folders. Both sets are created on first add, so null means empty; sub folders sort by name,
     * entries by boundVOComparator.
     */
    private class FolderCache implements Comparable
    {
        private TreeSet<FolderCache> subFolders;

        private TreeSet<BoundVO> voSet;

        private HashMap<String, String> translations;

        private String name;

        /**
         * Modification time of the .directoryName file at its last read; 0 makes the first
         * existing file always newer.
         */
        private long lastRead = 0;

        private IPermissionAccess permissions;

        public FolderCache( AdHocFolder dir )
        {
            // Permissions are taken once when the node is created.
            permissions = dir.getPermissionsAccess();
            name = dir.getName();
            try
            {
                readDirectoryNames( dir );
            }
            catch( IOException e )
            {
                if( BaseUtils.isWarning() )
                    BaseUtils.warning( "AHCache: Failed to read directory translations for '" + dir.getName() + "'" );
            }
        }

        /**
         * @return the permissions
         */
        public IPermissionAccess getPermissions()
        {
            return permissions;
        }

        /**
         * Parses lines of the form "lang=Display name"; the key is trimmed and lowercased, so "DE
         * = Vertrieb" maps "de" to "Vertrieb", and lines without "=" or starting with it are
         * ignored. Returns true when the translations changed, including when the file disappeared
         * and old translations were dropped.
         */
        public boolean readDirectoryNames( AdHocFolder dir ) throws IOException
        {
            AdHocFile dirNames = dir.getFile( ".directoryName" );
            if( dirNames != null )
            {
                if( dirNames.lastModified() <= lastRead )
                {
                    return false;
                }
                if( translations != null )
                {
                    translations.clear();
                }
                // InputStreamReader without a charset decodes with the platform default charset.
                BufferedReader reader = new BufferedReader( new InputStreamReader( dirNames.getContent() ) );
                try
                {
                    String line;
                    while( (line = reader.readLine()) != null )
                    {
                        int p = line.indexOf( "=" );
                        if( p > 0 )
                        {
                            String lang = line.substring( 0, p ).trim().toLowerCase();
                            String displayName = line.substring( p + 1, line.length() ).trim();
                            if( translations == null )
                            {
                                translations = new HashMap<String, String>();
                            }
                            translations.put( lang, displayName );
                        }
                    }
                }
                finally
                {
                    // Closing in finally releases the stream also when a line cannot be read.
                    reader.close();
                }
                lastRead = dirNames.lastModified();
                return true;
            }
            else if( translations != null )
            {
                translations = null;
                return true;
            }
            return false;
        }

        public FolderCache findSubFolder( String name )
        {
            if( subFolders != null )
            {
                for( FolderCache dir : subFolders )
                {
                    if( name.equals( dir.getName() ) )
                        return dir;
                }
            }
            return null;
        }

        public String getName()
        {
            return name;
        }

        /**
         * Matches only the locale's language, so Locale.GERMANY looks up "de"; with no translation
         * the folder name is used.
         */
        public String getDisplayName( Locale locale )
        {
            if( locale != null && translations != null )
            {
                String lang = locale.getLanguage().toLowerCase();
                String display = translations.get( lang );
                if( display != null )
                {
                    return display;
                }
            }
            return name;
        }

        /**
         * Dropping the PageHolder along with the entry keeps no parsed layout for an id that left
         * the tree.
         */
        public void removeVO( BoundVO vo )
        {
            if( voSet != null )
            {
                voSet.remove( vo );
            }
            if( vo instanceof ReportTypeVO )
            {
                pageHolders.remove( Integer.valueOf( ((ReportTypeVO)vo).getId() ) );
            }
        }

        /**
         * Collects every entry of the removed sub tree to drop their PageHolders as well.
         */
        public void removeSubFolder( FolderCache boundDir )
        {
            if( subFolders != null )
            {
                subFolders.remove( boundDir );
                List<BoundVO> objects = new ArrayList<BoundVO>();
                boundDir.collectVOs( objects );
                for( BoundVO vo : objects )
                {
                    if( vo instanceof ReportTypeVO )
                    {
                        pageHolders.remove( Integer.valueOf( ((ReportTypeVO)vo).getId() ) );
                    }
                }
            }
        }

        /**
         * Returns a copy so callers can iterate after releasing the rootCache lock.
         */
        public ArrayList<BoundVO> getVOs()
        {
            ArrayList<BoundVO> list = new ArrayList<BoundVO>( voSet != null ? voSet.size() : 0 );
            if( voSet != null )
            {
                list.addAll( voSet );
            }
            return list;
        }

        /**
         * With datasourceType true only DataViewVO entries match, otherwise only ReportTypeVO; the
         * search is linear.
         */
        public BoundVO findVO( String name, boolean datasourceType )
        {
            if( voSet == null )
            {
                return null;
            }
            for( BoundVO vo : voSet )
            {
                if( name.equals( vo.getName() ) && (datasourceType ? vo instanceof DataViewVO : vo instanceof ReportTypeVO) )
                {
                    return vo;
                }
            }
            return null;
        }

        /**
         * Returns a copy of the sub folders, empty when there are none.
         */
        public List<FolderCache> getSubFolders()
        {
            List<FolderCache> list = new ArrayList<FolderCache>( voSet != null ? voSet.size() : 0 );
            if( subFolders != null )
            {
                list.addAll( subFolders );
            }
            return list;
        }

        public void addSubFolder( FolderCache dir )
        {
            if( subFolders == null )
            {
                subFolders = new TreeSet<FolderCache>();
            }
            subFolders.add( dir );
        }

        public void addVO( BoundVO vo )
        {
            if( voSet == null )
            {
                voSet = new TreeSet<BoundVO>( boundVOComparator );
            }
            voSet.add( vo );
        }

        /**
         * A node with an empty sub folder still counts as not empty.
         */
        public boolean isEmpty()
        {
            if( subFolders != null && subFolders.size() > 0 )
            {
                return false;
            }
            if( voSet != null && voSet.size() > 0 )
            {
                return false;
            }
            return true;
        }

        /**
         * Counts entries of both kinds in this node and all nodes below.
         */
        public int countVOs()
        {
            int result = 0;
            if( subFolders != null )
            {
                for( FolderCache sub : subFolders )
                {
                    result += sub.countVOs();
                }
            }
            if( voSet != null )
            {
                result += voSet.size();
            }
            return result;
        }

        /**
         * Depth-first: this node's entries first, then each sub folder in name order.
         */
        public void collectVOs( List<BoundVO> result )
        {
            if( isEmpty() )
            {
                return;
            }
            if( voSet != null )
            {
                result.addAll( voSet );
            }
            if( subFolders != null )
            {
                for( FolderCache sub : subFolders )
                {
                    sub.collectVOs( result );
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode()
        {
            // Name-based, matching equals and compareTo, so TreeSet and HashSet lookups agree.
            return name.hashCode();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals( Object obj )
        {
            if( obj instanceof FolderCache )
            {
                return ((FolderCache)obj).name.equals( name );
            }
            return false;
        }

        public int compareFolder( FolderCache folderCache )
        {
            return name.compareTo( folderCache.name );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString()
        {
            return getName() + " - " + (voSet != null ? voSet.size() : 0) + " Templates, "
                   + (subFolders != null ? subFolders.size() : 0) + " sub-directories";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int compareTo( Object o )
        {
            return compareFolder( (FolderCache)o );
        }

    }

    /**
     * Create an dedicated plugin data for a session.
     *
     * @param sessionData data of a specific session
     * @param locale the locale that is used to format the data
     * @param permission the permission state of the current user
     * @return the plugin for the session
     */
    public SessionView createSession( ISessionData sessionData, Locale locale, IPermission permission )
    {
        // Each call makes a new view; the user store is fetched once here.
        return new SessionView( sessionData, locale, permission );
    }

    /**
     * Shutdown the scanning thread for new reports.
     */
    public void shutDown()
    {
        // Stops the scan thread first, then the prefetch thread; each stop may take about three
        // seconds before the thread is ended by force.
        if( BaseUtils.isDebug() )
            BaseUtils.debug( "AdHoc Cache shutdown" );
        ControlledThread st = scanThread;
        if( st != null )
        {
            st.stopAndWait();
            scanThread = null;
        }
        ControlledThread pt = prefetchThread;
        if( pt != null )
        {
            pt.stopAndWait();
            prefetchThread = null;
        }
    }

    /**
     * Set if the data views should be used.
     *
     * @param dataViewEnabled <code>true</code> to enabled the dataView functionally. The current active feature status
     *            of the plugin depends also on the permissions of the user. However, the user permissions are exclude
     *            in case the dataview is configured with dataview=false
     */
    public void setDataViewEnabled( boolean dataViewEnabled )
    {
        // Affects every session, since isFeatureActive reads this flag directly.
        this.dataViewEnabled = dataViewEnabled;
    }

    /**
     * Takes queued layouts one by one and builds their PageHolders, pausing 10 ms between them; it
     * ends when the queue is empty or it is stopped, and startPrefetch starts a new one after the
     * next change.
     */
    private class PrefetchThread extends ControlledThread
    {

        /**
         * {@inheritDoc}
         */
        @Override
        protected void execute()
        {
            try
            {
                int prio = Thread.MIN_PRIORITY;
                prio = Math.max( prio, Thread.MIN_PRIORITY );
                Thread.currentThread().setPriority( prio );
            }
            catch( SecurityException se )
            {
                // not changed our priority
            }

            webUserCache.initThread();
            while( true )
            {
                if( !isRunning() )
                {
                    return;
                }
                PrefetchTask task = prefetchQueue.poll();
                if( task == null )
                {
                    return;
                }
                try
                {
                    createPageHolder( task.layoutId, task.layout );
                }
                catch( Throwable t )
                {
                    // An InterruptedException ends the thread; any other failure is logged and the
                    // next task follows.
                    if( t instanceof InterruptedException )
                    {
                        if( BaseUtils.isDebug() )
                            BaseUtils.debug( "AdHoc prefetch terminated due to an interruption request" );
                        return;
                    }
                    if( BaseUtils.isError() )
                    {
                        BaseUtils.error( "AdHoc prefetch failed for layout #" + task.layoutId );
                        BaseUtils.error( t );
                    }
                }
                try
                {
                    Thread.sleep( 10 );
                }
                catch( InterruptedException e )
                {
                    // Clearing the field lets startPrefetch start a new thread later.
                    prefetchThread = null;
                    return;
                }
            }
        }
    }

    /**
     * The suffix test is case-sensitive, so "SALES.RPT" does not match ".rpt".
     */
    private static class LayoutFileFilter
    {
        private final String suffix;

        public LayoutFileFilter( String suffix )
        {
            this.suffix = suffix;
        }

        public boolean matches( AdHocFile f )
        {
            return f.getName().endsWith( suffix ) && !f.isHidden();
        }

    }

    /**
     * Thread with a cooperative stop: running is cleared by stopAndWait, and finished is set once
     * execute returns.
     */
    private abstract static class ControlledThread extends Thread
    {

        private boolean running = false;

        private boolean finished = false;

        private Object waitLock = new Object();

        /**
         * Creates a new instance of ControlledThread.
         */
        public ControlledThread()
        {
            super();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public synchronized void start()
        {
            // Flags are set before super.start so isRunning is already true when execute begins.
            running = true;
            finished = false;
            super.start();
        }

        protected boolean isRunning()
        {
            return running;
        }

        protected Object getWaitLock()
        {
            return waitLock;
        }

        /**
         * Clears running, then notifies waitLock and waits 100 ms up to 30 times, about three
         * seconds, to wake a thread waiting in its poll; if execute has still not returned, the
         * thread is handed to ThreadUtils.stopThread.
         */
        public void stopAndWait()
        {
            running = false;
            synchronized( waitLock )
            {
                int counter = 0;
                while( counter < 30 && !finished )
                {
                    waitLock.notifyAll();
                    try
                    {
                        waitLock.wait( 100 );
                        counter++;
                    }
                    catch( InterruptedException e )
                    {
                        break;
                    }
                }
            }
            if( !finished )
            {
                ThreadUtils.stopThread( this );
            }
        }

        @Override
        public final void run()
        {
            // finished is set only when execute returns normally; if it throws, finished stays
            // false.
            execute();
            finished = true;
        }

        protected abstract void execute();
    }

    /**
     * Builds the placeholder thumbnail: a white 68 x 96 image with the warning icon inset 5 pixels
     * from the bottom right corner, stored as PNG bytes.
     */
    static
    {
        BufferedImage image = new BufferedImage( 68, 96, BufferedImage.TYPE_INT_ARGB );
        Graphics g = image.getGraphics();
        g.setColor( Color.WHITE );
        g.fillRect( 0, 0, image.getWidth(), image.getHeight() );
        try
        {
            BufferedImage warning = ImageIO.read( AHBaseUtils.class.getResource( "images/warning.gif" ) );
            // For an icon of width w the left edge is 68 - 5 - w, so its right edge sits 5 pixels
            // in from the border.
            g.drawImage( warning, image.getWidth() - 5 - warning.getWidth(), image.getHeight() - 5 - warning.getHeight(), null );
        }
        catch( IOException e )
        {
            BaseUtils.warning( e );
            g.setColor( Color.RED );
            // Without the icon a red X is drawn instead: lines from (48, 76) to (63, 91) and from
            // (63, 76) to (48, 91) on the 68 x 96 image.
            int xStart = image.getWidth() - 20;
            int yStart = image.getHeight() - 20;
            g.drawLine( xStart, yStart, xStart + 15, yStart + 15 );
            g.drawLine( xStart + 15, yStart, xStart, yStart + 15 );
        }
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try
        {
            ImageIO.write( image, "png", bout );
            emptyThumbnail = bout.toByteArray();
        }
        catch( IOException e )
        {
            BaseUtils.warning( e );
        }
    }
}
