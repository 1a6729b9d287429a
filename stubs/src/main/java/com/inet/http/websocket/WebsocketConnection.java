/*
 * Stand-in for the host platform's websocket connection.
 * There are no websocket connections here.
 */
package com.inet.http.websocket;

public interface WebsocketConnection {

    String getPollingID();
}
