/*
 * Stand-in for the repository plug-in's Repository: a tree of folders and resources with a home
 * folder per user. A plain type: no repository plug-in is loaded.
 */
package com.inet.report.repository;

public interface Repository {

    /**
     * @return whether users have home folders
     */
    boolean hasHomeFolder();

    /**
     * @return the home folder of the current user, null if it cannot be created
     */
    CCFolder getHomeFolder();
}
