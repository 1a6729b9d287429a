/*
 * Collects the banners contributed through the GlobalBanner extension point, filters them for a
 * user and an application path, sorts them, and pushes them over websockets as "globalbanners"
 * events. Pushes happen in two places: when a websocket connection opens, through a listener
 * installed by the private constructor, and when the dynamic extension reports changed values. The
 * extension callback reaches the manager through getInstance, so the singleton and its listener
 * exist once either path has run. Registration and removal of banners go through
 * DynamicExtensionManager.
 */
package com.inet.remote.gui.globalbanner;

import com.inet.annotations.InternalApi;
import com.inet.annotations.JsonData;
import com.inet.http.websocket.WebSocketConnectionListener;
import com.inet.http.websocket.WebSocketEventData;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.id.GUID;
import com.inet.plugin.DynamicExtension;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Manager for banners which are registered via an extension point
 */
@InternalApi
public class GlobalBannerManager
{

    /**
     * Written only inside the synchronized block of getInstance; read once without the lock on the
     * fast path.
     */
    private static GlobalBannerManager instance;

    /**
     * Static holder whose get() supplies the current banner list read by getBanners.
     */
    private static DynamicExtension<GlobalBanner> bannerExtension = new DynamicExtension<GlobalBanner>( GlobalBanner.class ) {

        /**
         * {@inheritDoc}
         */
        @Override
        public void valuesChanged( @Nonnull List<GlobalBanner> values )
        {
            super.valuesChanged( values );
            // The base handling runs first, then every open connection gets the new list; calling
            // getInstance here can create the singleton.
            GlobalBannerManager.getInstance().sendBannersToAllConnections();
        }
    };

    /**
     * Runs once per singleton, so only one connection listener is added.
     */
    private GlobalBannerManager()
    {
        WebSocketEventHandler.getInstance().addConnectionListener( new WebSocketConnectionListener() {

            @Override
            public void connectionOpened( String pollingID )
            {
                // A newly opened connection gets the current banners right away.
                sendBanners( pollingID );
            }

            // No per-connection state is kept, so closing needs no cleanup.
            @Override
            public void connectionClosed( String pollingID )
            {
            }
        } );
    }

    /**
     * @return the singleton instance
     */
    @Nonnull
    public static GlobalBannerManager getInstance()
    {
        GlobalBannerManager result = GlobalBannerManager.instance;
        if( result == null )
        {
            synchronized( GlobalBannerManager.class )
            {
                // The second check under the lock makes sure two threads that both saw null create
                // only one instance.
                if( GlobalBannerManager.instance == null )
                {
                    instance = new GlobalBannerManager();
                }
                result = GlobalBannerManager.instance;
            }
        }
        return result;
    }

    /**
     * Register a global banner
     * 
     * @param banner to register
     */
    public void registerGlobalBanner( @Nonnull GlobalBanner banner )
    {
        // The banner's extension name is the id that unregisterGlobalBanner looks up and that
        // GlobalBannerDescription carries.
        DynamicExtensionManager.getInstance().register( GlobalBanner.class, banner );
    }

    /**
     * Unregister a banner to remove it
     * 
     * @param id id of the banner
     */
    public void unregisterGlobalBanner( @Nonnull String id )
    {
        try
        {
            // Resolves the banner by its name first, then unregisters that instance.
            DynamicExtensionManager.getInstance().unregister( GlobalBanner.class,
                                                              DynamicExtensionManager.getInstance()
                                                                                     .getSingleInstanceByName( GlobalBanner.class,
                                                                                                               id,
                                                                                                               false ) );
        }
        catch( IllegalStateException e )
        {
            // banner not registered
        }
    }

    private void sendBannersToAllConnections()
    {
        WebSocketEventHandler.getInstance()
                             .getAllConnections()
                             .forEach( connection -> sendBanners( connection.getPollingID() ) );
    }

    private void sendBanners( String pollingID )
    {
        // Polling IDs with no current connection are skipped without sending anything.
        if( WebSocketEventHandler.getInstance().getConnection( pollingID ) != null )
        {
            // The payload is built by the lambda passed to sendEvent, so the current user and the
            // banner list are read when that lambda runs.
            WebSocketEventHandler.getInstance().sendEvent( pollingID, () -> {
                GUID userId = UserManager.getInstance().getCurrentUserAccountID();
                // IDs starting with "inet-" map to the root path ""; otherwise the text before the
                // first '-' becomes the path, e.g. "docs-42" gives "/docs". An ID without '-'
                // makes indexOf return -1, and substring then throws.
                String appPath = pollingID.startsWith( "inet-" ) ? ""
                                                                 : "/" + pollingID.substring( 0,
                                                                                              pollingID.indexOf( '-' ) );
                return new WebSocketEventData( "globalbanners", getBanners( userId, appPath ) );
            } );
        }
    }

    /**
     * Get available banners of a user in his context.
     * 
     * @param userId the id of the user
     * @param appRootPath the path of the application root
     * @return List of {@link GlobalBannerDescription}
     */
    public List<GlobalBannerDescription> getBanners( @Nullable GUID userId, @Nonnull String appRootPath )
    {
        List<GlobalBannerDescription> result = new ArrayList<GlobalBannerDescription>();
        bannerExtension.get().forEach( banner -> {
            // A banner must pass both the user check and the app check; each return only skips to
            // the next banner.
            if( !banner.isAvailableForUser( userId ) )
            {
                return;
            }
            if( !banner.isVisibleInApp( appRootPath ) )
            {
                return;
            }

            result.add( new GlobalBannerDescription( banner.getExtensionName(),
                                                     banner.getBannerType(),
                                                     banner.getText(),
                                                     banner.getLink() ) );
        } );
        // sort banners by type (danger before warning before information), id, text
        result.sort( ( b1, b2 ) -> {
            // Operands are swapped to reverse the enum's declaration order info, warning, danger;
            // e.g. b1 = danger, b2 = info gives a negative result, so danger sorts first.
            int result1 = b2.type.compareTo( b1.type );
            if( result1 != 0 )
            {
                return result1;
            }
            // Banners of equal type are ordered by id, then by text, both ignoring case.
            result1 = b1.id.compareToIgnoreCase( b2.id );
            if( result1 != 0 )
            {
                return result1;
            }
            return b1.text.compareToIgnoreCase( b2.text );
        } );
        return result;
    }

    /**
     * Description of a banner
     */
    @JsonData
    public static final class GlobalBannerDescription
    {
        /**
         * The fields have no getters; the comparator in getBanners reads id, type and text
         * directly.
         */
        private String id;

        private GlobalBanner.BannerType type;

        private String text;

        private String linkHref;

        private String linkText;

        /**
         * @param id the extension name of the banner
         * @param type type of banner
         * @param text to be present
         * @param link optional link to get further information
         */
        public GlobalBannerDescription( String id, GlobalBanner.BannerType type, String text, GlobalBanner.BannerLink link )
        {
            this.id = id;
            this.type = type;
            this.text = text;
            // A null link leaves both linkHref and linkText null.
            this.linkHref = link == null ? null : link.getHref();
            this.linkText = link == null ? null : link.getLinkText();
        }
    }

}
