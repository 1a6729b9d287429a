/*
 * Pushes a user's changed view settings to that account's web socket clients on this node and
 * relays them to other nodes through the persistence event channel. update sends the settings
 * locally first and then emits a GlobalUserViewSettingsNodeEvent. eventReceived casts each
 * incoming event and sends it to the local sockets. Remote events are delivered only after
 * register has added this listener to the persistence.
 */
package com.inet.remote.gui.angular;

import com.inet.annotations.JsonData;
import com.inet.http.websocket.WebSocketEventData;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.id.GUID;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceListener;
import com.inet.remote.gui.RemoteGuiServerPlugin;

import javax.annotation.Nonnull;

/**
 * Synchronizes global user view settings changes across server nodes.
 */
final class GlobalUserViewSettingsSynchronizer implements PersistenceListener<GlobalUserViewSettingsSynchronizer.GlobalUserViewSettingsNodeEvent>
{

    private final Persistence persistence;

    private final WebSocketEventHandler webSocketHandler;

    GlobalUserViewSettingsSynchronizer( @Nonnull Persistence persistence, @Nonnull WebSocketEventHandler webSocketHandler )
    {
        this.persistence = persistence;
        this.webSocketHandler = webSocketHandler;
    }

    void register()
    {
        this.persistence.registerListener( this );
    }

    boolean usesPersistence( @Nonnull Persistence persistence )
    {
        // The persistence is compared by identity, so only the very same Persistence instance
        // counts as a match.
        return this.persistence == persistence;
    }

    void update( @Nonnull GUID accountId, @Nonnull String viewSettings )
    {
        sendSettingsChanged( accountId, viewSettings );
        // The account ID is sent in its string form, and receivers parse it back with
        // GUID.valueOf.
        persistence.sendEvent( new GlobalUserViewSettingsNodeEvent( accountId.toString(), viewSettings ) );
    }

    public void handleNodeEvent( @Nonnull GlobalUserViewSettingsNodeEvent event )
    {
        try
        {
            sendSettingsChanged( GUID.valueOf( event.accountId() ), event.settings() );
        }
        catch( IllegalArgumentException e )
        {
            // An ID that GUID.valueOf rejects is logged and dropped, so the exception does not
            // leave the listener.
            RemoteGuiServerPlugin.LOGGER.warn( "Ignoring global user view settings event with invalid account ID: " + event.accountId() );
        }
    }

    private void sendSettingsChanged( @Nonnull GUID accountId, @Nonnull String viewSettings )
    {
        webSocketHandler.sendEvent( accountId, () -> new WebSocketEventData( "globaluserviewsettingschanged", viewSettings ) );
    }

    @Override
    public void eventReceived( @Nonnull Object event )
    {
        handleNodeEvent( (GlobalUserViewSettingsNodeEvent)event );
    }

    @JsonData
    record GlobalUserViewSettingsNodeEvent( @Nonnull String accountId, @Nonnull String settings )
    {
    }

}
