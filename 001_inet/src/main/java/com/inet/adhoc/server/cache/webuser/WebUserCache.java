package com.inet.adhoc.server.cache.webuser;

/**
 * Runs the work of the AdHoc cache for all web users: the cache's own threads load layouts with
 * the class loader of the plug-in, whichever thread started them.
 */
public class WebUserCache {

    private final ClassLoader loader = WebUserCache.class.getClassLoader();

    /**
     * Runs a task with the class loader of the plug-in.
     * @param task the task
     */
    public void execute( Runnable task ) {
        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        thread.setContextClassLoader( loader );
        try {
            task.run();
        } finally {
            // Restored in finally, so the caller's thread keeps its loader even if the task
            // throws.
            thread.setContextClassLoader( old );
        }
    }

    /**
     * Prepares a thread of the cache: it loads with the class loader of the plug-in.
     */
    public void initThread() {
        // Not restored: meant only for threads that the cache owns.
        Thread.currentThread().setContextClassLoader( loader );
    }
}
