/*
 * Stand-in for the host platform's DefaultProgressTask: a progress task that passes its message
 * and value on to its listeners.
 */
package com.inet.lib.swing.progress;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class DefaultProgressTask<V> implements IProgressTask<V> {

    private final List<IProgressChangeListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addProgressChangeListener( IProgressChangeListener listener ) {
        listeners.add( listener );
    }

    /**
     * @param msg the message for the listeners
     */
    protected void setCurrentMessage( String msg ) {
        for( IProgressChangeListener listener : listeners ) {
            listener.setCurrentMessage( msg );
        }
    }

    /**
     * @param value the value for the listeners
     */
    protected void setCurrentValue( int value ) {
        for( IProgressChangeListener listener : listeners ) {
            listener.setCurrentValue( value );
        }
    }
}
