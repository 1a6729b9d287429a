package com.inet.adhoc.server;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;

import com.inet.adhoc.io.IRequestHandler;
import com.inet.adhoc.io.IRequestHandlerFactory;
import com.inet.adhoc.server.cache.AdHocCache;
import com.inet.adhoc.server.cache.impl.hdstore.HDStore;
import com.inet.adhoc.server.cache.impl.permissions.WebPermissions;
import com.inet.adhoc.server.cache.impl.resourcestore.ResourceFileStore;
import com.inet.adhoc.server.cache.impl.upload.MemoryUploadCache;
import com.inet.adhoc.server.cache.impl.upload.TempFileUploadCache;
import com.inet.adhoc.server.cache.impl.upload.UploadCacheBackend;
import com.inet.adhoc.server.cache.impl.userstore.FileUserStoreFactory;
import com.inet.adhoc.server.cache.impl.userstore.RepositoryUserStoreFactory;
import com.inet.adhoc.server.cache.intf.IStore;
import com.inet.adhoc.server.cache.intf.UploadCache;
import com.inet.adhoc.server.cache.webuser.WebUserCache;
import com.inet.adhoc.server.io.LocalRequestHandler;
import com.inet.adhoc.server.io.RequestHandlerFactory2;
import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.fs.FileResourceFile;
import com.inet.plugin.fs.ResourceFile;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * The request handler factory of the AdHoc server: it keeps the cache of the layouts, set up from
 * the AdHoc configuration, and gives each wizard session its request handler.
 */
public class AHRequestHandlerFactory implements IRequestHandlerFactory {

    private final AdHocCache cache;

    private final IStore layoutStorage;

    private boolean active = true;

    private AHRequestHandlerFactory( boolean tempFileUpload, boolean dataViews ) {
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        // Only "1" selects the directory store; any other value, or none, uses the layouts that
        // the plug-in ships.
        if( "1".equals( config.get( ConfigKey.ADHOC_DATALOCATION_TYPE ) ) ) {
            layoutStorage = new HDStore( new File( config.get( ConfigKey.ADHOC_DATALOCATION_DIRECTORY ) ) );
        } else {
            layoutStorage = new ResourceFileStore( shippedLayouts() );
        }
        cache = new AdHocCache( new WebUserCache() );
        cache.setDataViewEnabled( dataViews );
        String save = config.get( ConfigKey.ADHOC_SAVE_ENABLED );
        // "repo" without the repository plug-in loaded matches neither branch, so no user store is
        // set and saving stays off.
        if( "repo".equals( save ) && ServerPluginManager.getInstance().isPluginLoaded( "repository" ) ) {
            cache.setUserStoreFactory( new RepositoryUserStoreFactory() );
        } else if( "true".equals( save ) ) {
            cache.setUserStoreFactory( new FileUserStoreFactory( new File( config.get( ConfigKey.ADHOC_SAVE_DIRECTORY ) ) ) );
        }
        // A missing value parses as false, so uploads stay off unless the key is set to "true".
        if( Boolean.parseBoolean( config.get( ConfigKey.ADHOC_UPLOAD_ENABLED ) ) ) {
            UploadCache uploads = tempFileUpload ? new TempFileUploadCache() : new MemoryUploadCache();
            // The setting is in kilobytes, e.g. 2048 gives 2097152 bytes. A missing or non-numeric
            // value throws NumberFormatException and the factory is not built. Values above
            // 2097151 overflow int.
            uploads.setSizeLimit( Integer.parseInt( config.get( ConfigKey.ADHOC_UPLOAD_SIZELIMIT ) ) * 1024 );
            cache.setUploadHandler( new UploadCacheBackend( uploads ) );
        }
        cache.setStore( layoutStorage );
    }

    /**
     * @return the folder of the layouts that the plug-in ships, null if it is no folder of files
     */
    private static ResourceFile shippedLayouts() {
        URL layouts = AHRequestHandlerFactory.class.getResource( "layouts" );
        try {
            // A "layouts" folder inside an archive has no "file" URL and gives null, as does a URL
            // that is not a valid URI.
            return layouts != null && "file".equals( layouts.getProtocol() ) ? new FileResourceFile( new File( layouts.toURI() ) ) : null;
        } catch( URISyntaxException e ) {
            return null;
        }
    }

    /**
     * Builds the factory from the current configuration, starts its layout cache and registers it
     * as the static factory; a factory built before is shut down.
     * @param tempFileUpload true to keep uploaded data in temporary files, false in memory
     * @param dataViews true to offer the data views of the layout store
     * @return the new factory
     */
    public static synchronized AHRequestHandlerFactory getInstance( boolean tempFileUpload, boolean dataViews ) {
        IRequestHandlerFactory old = IRequestHandlerFactory.getStaticInstance();
        if( old != null ) {
            // The old factory's shutDown clears the static instance, since it is still registered;
            // the new one is set right after.
            old.shutDown();
        }
        AHRequestHandlerFactory factory = new AHRequestHandlerFactory( tempFileUpload, dataViews );
        IRequestHandlerFactory.setStaticInstance( factory );
        return factory;
    }

    /**
     * @return the store of the layouts and data views
     */
    public IStore getLayoutStorage() {
        return layoutStorage;
    }

    @Override
    public IRequestHandler createRequestHandler( Locale locale ) {
        UserAccount account = UserManager.getInstance().getCurrentUserAccount();
        // An anonymous user gets a null name, which the folder access rules then see.
        WebPermissions permission = new WebPermissions( account != null ? account.getDisplayName() : null );
        SessionDataImpl sessionData = new SessionDataImpl();
        AdHocCache.SessionView sessionView = cache.createSession( sessionData, locale, permission );
        CachedReportData renderData = new CachedReportData();
        RequestHandlerFactory2 handlerFactory = new RequestHandlerFactory2( renderData, sessionView, permission );
        LocalRequestHandler handler = new LocalRequestHandler( handlerFactory, sessionView, locale, sessionData );
        // Set after the handler exists: the handler needs the handler factory, which needs
        // renderData, so the link back can only be made last.
        renderData.setEngineCreator( handler );
        return handler;
    }

    @Override
    public boolean isServiceEnabled() {
        return active;
    }

    @Override
    public void shutDown() {
        // Cleared first so isServiceEnabled reports false while the cache is torn down.
        active = false;
        cache.shutDown();
        cache.setUploadHandler( null );
        // A factory that was already replaced must not unregister its successor.
        if( IRequestHandlerFactory.getStaticInstance() == this ) {
            IRequestHandlerFactory.setStaticInstance( null );
        }
    }
}
