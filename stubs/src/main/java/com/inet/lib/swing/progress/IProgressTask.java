/*
 * Stand-in for the host platform's task with progress.
 * A Callable that reports its progress to listeners and can be cancelled.
 */
package com.inet.lib.swing.progress;

import java.util.concurrent.Callable;

public interface IProgressTask<V> extends Callable<V> {

    void addProgressChangeListener( IProgressChangeListener listener );

    void cancel();
}
