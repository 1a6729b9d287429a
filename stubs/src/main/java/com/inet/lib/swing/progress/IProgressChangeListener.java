/*
 * Stand-in for the host platform's listener of a task's progress.
 * It gets the current message and value of a running task.
 */
package com.inet.lib.swing.progress;

public interface IProgressChangeListener {

    void setCurrentMessage( String msg );

    void setCurrentValue( int value );
}
