/*
 * Stand-in for the host platform's listener of websocket connections.
 * There are no websocket connections here, so it is never called.
 */
package com.inet.http.websocket;

public interface WebSocketConnectionListener {

    void connectionOpened( String pollingID );

    void connectionClosed( String pollingID );
}
