/*
 * Stand-in for the host platform's ThreadUtils: named read/write locks, thread dumps and the stop of
 * a thread that does not end. Here: one ReentrantReadWriteLock per name, in this JVM; a thread is
 * stopped by interrupting it (Java 17 has no forced stop).
 */
package com.inet.thread;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ThreadUtils {

    private static final Map<String, ReadWriteLock> LOCKS = new ConcurrentHashMap<>();

    /**
     * @param name the name of the lock
     * @return the held write lock of that name; close it to release
     */
    public static ServerLock getWriteLock( String name ) {
        return new ServerLock( lock( name ).writeLock() );
    }

    /**
     * @param name the name of the lock
     * @return the held read lock of that name; close it to release
     */
    public static ServerLock getReadLock( String name ) {
        return new ServerLock( lock( name ).readLock() );
    }

    private static ReadWriteLock lock( String name ) {
        return LOCKS.computeIfAbsent( name, n -> new ReentrantReadWriteLock() );
    }

    /**
     * Writes the stacks of all threads.
     * @param out the stream to write to
     * @throws IOException if writing fails
     */
    public static void threadDump( PrintStream out ) throws IOException {
        for( ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads( true, true ) ) {
            out.print( info );
        }
        out.flush();
        if( out.checkError() ) {
            throw new IOException( "The thread dump could not be written." );
        }
    }

    /**
     * Stops a thread that did not end when asked.
     * @param thread the thread
     */
    public static void stopThread( Thread thread ) {
        thread.interrupt();
    }
}
