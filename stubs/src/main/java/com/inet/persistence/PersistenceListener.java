/*
 * Stand-in for the host platform's PersistenceListener: receives the events that other nodes send
 * through the Persistence.
 */
package com.inet.persistence;

public interface PersistenceListener<T> {

    /**
     * @param event the event sent by another node
     */
    void eventReceived( Object event );
}
