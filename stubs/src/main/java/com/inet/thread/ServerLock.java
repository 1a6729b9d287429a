/*
 * Stand-in for the host platform's ServerLock: a held lock that is released by close().
 */
package com.inet.thread;

import java.util.concurrent.locks.Lock;

public class ServerLock implements AutoCloseable {

    private final Lock lock;

    /**
     * Takes the lock.
     * @param lock the lock to hold
     */
    ServerLock( Lock lock ) {
        this.lock = lock;
        lock.lock();
    }

    /**
     * Releases the lock.
     */
    @Override
    public void close() {
        lock.unlock();
    }
}
