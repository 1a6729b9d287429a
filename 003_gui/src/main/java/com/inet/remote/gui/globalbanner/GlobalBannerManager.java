package com.inet.remote.gui.globalbanner;

import com.inet.annotations.InternalApi;
import com.inet.annotations.JsonData;
import com.inet.http.websocket.WebSocketConnectionListener;
import com.inet.http.websocket.WebSocketEventData;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.http.websocket.WebsocketConnection;
import com.inet.id.GUID;
import com.inet.plugin.DynamicExtension;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Manger of the global banners. Handles the Registration and Pushing of these banners.
 *
 */
@InternalApi
public class GlobalBannerManager
{

    private static GlobalBannerManager instance;

    /**
     * Any change to the registered banners, including unregister, triggers valuesChanged, which
     * re-pushes the banner list to every open connection.
     */
    private static DynamicExtension<GlobalBanner> bannerExtension = new DynamicExtension<GlobalBanner>(GlobalBanner.class)
    {
        @Override
        public void valuesChanged( @Nonnull List<GlobalBanner> values )
        {
            // The base update runs first so that the refresh below reads the new banner list from
            // get().
            super.valuesChanged( values );
            GlobalBannerManager.getInstance().refreshAllConnections();
        }
    };

    private GlobalBannerManager()
    {
        // Registered once per process, because the constructor only runs through the
        // double-checked getInstance; each newly opened connection receives the current banners
        // right away.
        WebSocketEventHandler.getInstance().addConnectionListener( new WebSocketConnectionListener()
        {

            @Override
            public void connectionOpened( String pollingID )
            {
                sendBanners( pollingID );
            }

            @Override
            public void connectionClosed( String pollingID )
            {
            }

        } );
    }

    /**
     * Gets the single instance of this class.
     * 
     * @return the manager instance.
     */
    @Nonnull
    public static GlobalBannerManager getInstance()
    {
        // Double-checked locking: the second read inside the lock stops two threads from both
        // building a manager and registering two connection listeners.
        GlobalBannerManager localRef = instance;
        if( localRef == null )
        {
            synchronized( GlobalBannerManager.class )
            {
                localRef = instance;
                if( localRef == null )
                {
                    instance = localRef = new GlobalBannerManager();

                }
            }
        }
        return localRef;
    }

    /**
     * Registers a Banner and calls a the update for all connections.
     * 
     * @param banner the banner that should be registered.
     */
    public void registerGlobalBanner( @Nonnull GlobalBanner banner )
    {
        // No direct push here; the registration reaches connections through
        // bannerExtension.valuesChanged.
        DynamicExtensionManager.getInstance().register( GlobalBanner.class, banner );
    }

    /**
     * Unregisters a banner and tells all active connections that the banner is removed. When the banner was not
     * registered it does nothing.
     * 
     * @param id the unique extension name of the banner.
     */
    public void unregisterGlobalBanner( @Nonnull String id )
    {
        try
        {
            // getSingleInstanceByName throws IllegalStateException when no banner has this name,
            // which is caught below so an unknown id does nothing.
            DynamicExtensionManager.getInstance().unregister( GlobalBanner.class, DynamicExtensionManager.getInstance()
                                                                                                         .getSingleInstanceByName( GlobalBanner.class, id, false ) );
        }
        catch( IllegalStateException e )
        {
            // banner was not registered at server side, no need to unregister it
        }
    }

    private void refreshAllConnections()
    {
        WebSocketEventHandler.getInstance().getAllConnections().forEach( con -> sendBanners( con.getPollingID() ) );
    }

    /**
     * A helper method to send all banners for one user to one connection.
     * 
     * @param connectionID the internal id of the connection
     */
    private void sendBanners( String connectionID )
    {
        WebsocketConnection connection = WebSocketEventHandler.getInstance().getConnection( connectionID );
        if( connection != null )
        {

            // The supplier runs when the event is sent, so the current user and the banner list
            // are read at that time, not when this method is called.
            WebSocketEventHandler.getInstance().sendEvent( connectionID, () -> {
                GUID accountID = UserManager.getInstance().getCurrentUserAccountID();
                // Ids starting with "inet-" map to the empty app identifier; otherwise the part
                // before the first '-' becomes the path, e.g. "reporting-42" gives "/reporting".
                // An id with no '-' makes indexOf return -1 and substring throw.
                String appIdentifier = connectionID.startsWith( "inet-" ) ? "" : "/" + connectionID.substring( 0, connectionID.indexOf( '-' ) );
                return new WebSocketEventData( "globalbanners", getBanners( accountID, appIdentifier ) );
            } );
        }
    }

    /**
     * Gets all registered global banners which should be shown to the given client.
     * 
     * @param accountID the current user.
     * @param appIdentifier the current URI of the client.
     * @return all global banners which should be shown to the given client.
     */
    public List<GlobalBannerDescription> getBanners( @Nullable GUID accountID, @Nonnull String appIdentifier )
    {
        List<GlobalBannerDescription> currentBanners = new ArrayList<>();

        // A banner is kept only if both the user check and the app check pass.
        bannerExtension.get().forEach( banner -> {
            if( !banner.isAvailableForUser( accountID ) )
            {
                return;
            }
            if( !banner.isVisibleInApp( appIdentifier ) )
            {
                return;
            }
            currentBanners.add( new GlobalBannerDescription( banner.getExtensionName(), banner.getBannerType(), banner.getText(), banner.getLink() ) );
        } );
        currentBanners.sort( ( o1, o2 ) -> {
            // Arguments are swapped to sort by descending type ordinal, so danger comes before
            // warning and info. Ties fall back to id, then text, both ignoring case.
            int value = o2.type.compareTo( o1.type );
            if( value != 0 )
            {
                return value;
            }
            value = o1.id.compareToIgnoreCase( o2.id );
            if( value != 0 )
            {
                return value;
            }
            return o1.text.compareToIgnoreCase( o2.text );

        } );
        return currentBanners;
    }

    @JsonData
    public static final class GlobalBannerDescription
    {
        private String id;

        private GlobalBanner.BannerType type;

        private String text;

        private String linkHref;

        private String linkText;

        /**
         * A Global Banner Description with the content that the banner display.
         * 
         * @param id the extension name of of the banner
         * @param bannerType the {@link GlobalBanner.BannerType} of the banner.
         * @param text the Text displayed by the banner
         * @param link the optional appended link.
         */
        public GlobalBannerDescription( String id, GlobalBanner.BannerType bannerType, String text, GlobalBanner.BannerLink link )
        {
            this.id = id;
            this.type = bannerType;
            this.text = text;
            // The link is flattened into two fields; without a link both stay null.
            this.linkHref = link == null ? null : link.getHref();
            this.linkText = link == null ? null : link.getLinkText();
        }

    }
}
