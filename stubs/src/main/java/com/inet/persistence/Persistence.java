/*
 * Stand-in for the host platform's Persistence: the store of the server's data, shared by all
 * nodes. Here: one node; the entries are files and folders under <host.data>/persistence, and
 * there are no other nodes to send events to or receive them from.
 */
package com.inet.persistence;

import java.io.File;

public class Persistence {

    private static final Persistence INSTANCE = new Persistence( new File( System.getProperty( "host.data", "data" ), "persistence" ) );

    private final File root;

    private Persistence( File root ) {
        this.root = root;
    }

    public static Persistence getInstance() {
        return INSTANCE;
    }

    /**
     * @param path the path of the entry, parts separated by '/'
     * @return the entry, which need not exist yet
     */
    public PersistenceEntry resolve( String path ) {
        return new PersistenceEntry( root, path );
    }

    /**
     * Registers a listener for events sent by the other nodes. There are none, so it is not kept.
     * @param listener the listener
     */
    public void registerListener( PersistenceListener<?> listener ) {
    }

    /**
     * Sends an event to the other nodes. This node is the only one, so nobody receives it.
     * @param event the event
     */
    public void sendEvent( Object event ) {
    }
}
