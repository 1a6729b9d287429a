/*
 * Stand-in for the host platform's event sent to the browser over a websocket.
 * It holds the event name and its data.
 */
package com.inet.http.websocket;

public class WebSocketEventData {

    private final String event;

    private final Object data;

    public WebSocketEventData( String event, Object data ) {
        this.event = event;
        this.data = data;
    }
}
