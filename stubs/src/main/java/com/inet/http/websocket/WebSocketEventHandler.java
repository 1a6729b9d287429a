/*
 * Stand-in for the host platform's websocket event hub. There are no websocket connections here:
 * events have no listeners and nothing is sent; connection listeners are not kept.
 */
package com.inet.http.websocket;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.inet.id.GUID;

public class WebSocketEventHandler {

    private static final WebSocketEventHandler INSTANCE = new WebSocketEventHandler();

    public static WebSocketEventHandler getInstance() {
        return INSTANCE;
    }

    /**
     * @param listener the listener; no connection ever opens, so it is not kept
     */
    public void addConnectionListener( WebSocketConnectionListener listener ) {
    }

    /**
     * @return the open connections: none
     */
    public List<WebsocketConnection> getAllConnections() {
        return new ArrayList<>();
    }

    /**
     * @param pollingID the id of a connection
     * @return null: there are no connections
     */
    public WebsocketConnection getConnection( String pollingID ) {
        return null;
    }

    /**
     * Sends an event to one connection; there is none, so nothing is sent.
     * @param pollingID the id of the connection
     * @param event creates the event
     */
    public void sendEvent( String pollingID, Supplier<WebSocketEventData> event ) {
        // no connections
    }

    /**
     * Sends an event to the connections of a user; there are none, so nothing is sent.
     * @param accountID the user
     * @param event creates the event
     */
    public void sendEvent( GUID accountID, Supplier<WebSocketEventData> event ) {
        // no connections
    }
}
