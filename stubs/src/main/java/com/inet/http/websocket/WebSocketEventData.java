/*
 * Stand-in for the host platform's event sent to the browser over a websocket.
 * Nothing is sent here (see WebSocketEventHandler), so nothing of it is kept.
 */
package com.inet.http.websocket;

public class WebSocketEventData {

    /**
     * @param event the name of the event
     * @param data the data of the event
     */
    public WebSocketEventData( String event, Object data ) {
    }
}
