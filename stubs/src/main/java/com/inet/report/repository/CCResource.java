/*
 * Stand-in for the repository plug-in's resource: a named file of data. A plain type: no
 * repository plug-in is loaded.
 */
package com.inet.report.repository;

import java.io.InputStream;

public interface CCResource {

    /**
     * @return the name
     */
    String getName();

    /**
     * @param latest true for the latest version
     * @return the data
     */
    InputStream getDataStream( boolean latest );

    /**
     * @param data the new data
     */
    void setData( InputStream data );

    /**
     * @return whether the resource was deleted
     */
    boolean delete();
}
