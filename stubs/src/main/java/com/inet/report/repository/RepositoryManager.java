/*
 * Stand-in for the repository plug-in's RepositoryManager. The host loads no repository plug-in,
 * so there is no active repository.
 */
package com.inet.report.repository;

public class RepositoryManager {

    private static final RepositoryManager INSTANCE = new RepositoryManager();

    private RepositoryManager() {
    }

    /**
     * @return the manager
     */
    public static RepositoryManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the active repository; none, as no repository plug-in is loaded
     */
    public Repository getActiveRepository() {
        return null;
    }
}
