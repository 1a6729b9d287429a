package com.inet.adhoc.io;

import java.util.Locale;

import javax.management.ServiceNotFoundException;

/**
 * Creates the request handler of each wizard session. The factory of the server registers itself
 * with {@link #setStaticInstance(IRequestHandlerFactory)}.
 */
public interface IRequestHandlerFactory {

    /**
     * @param locale the locale of the user
     * @return a new handler
     * @throws ServiceNotFoundException if the service is not available
     */
    IRequestHandler createRequestHandler( Locale locale ) throws ServiceNotFoundException;

    /**
     * @return true if the service can be used
     */
    boolean isServiceEnabled();

    /**
     * Stops the service and drops its sessions.
     */
    void shutDown();

    /**
     * @return the registered factory, or null
     */
    static IRequestHandlerFactory getStaticInstance() {
        // Null until a factory registers itself.
        return Registry.instance;
    }

    /**
     * @param factory the factory to register, or null to remove it
     */
    static void setStaticInstance( IRequestHandlerFactory factory ) {
        Registry.instance = factory;
    }

    /**
     * Holds the registered factory.
     */
    final class Registry {

        /**
         * Volatile, so a factory registered by one thread is seen by the others without locking.
         * Null means none is registered.
         */
        private static volatile IRequestHandlerFactory instance;

        /**
         * Holds only the static field and is never created.
         */
        private Registry() {
        }
    }
}
