/*
 * Stand-in for the repository plug-in's folder. A plain type: no repository plug-in is loaded.
 */
package com.inet.report.repository;

import java.util.List;

public interface CCFolder {

    /**
     * @param name the name of a sub folder
     * @return the sub folder, null if there is none
     */
    CCFolder getFolder( String name );

    /**
     * @param name the name of a resource
     * @return the resource, null if there is none
     */
    CCResource getResource( String name );

    /**
     * @param name the name of the new resource
     * @return the new resource, null if it cannot be created
     */
    CCResource createResource( String name );

    /**
     * @return the resources of the folder
     */
    List<CCResource> getResources();

    /**
     * @return whether the current user may write into the folder
     */
    boolean isWritable();
}
