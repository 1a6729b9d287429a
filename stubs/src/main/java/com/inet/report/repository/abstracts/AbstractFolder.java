/*
 * Stand-in for the repository plug-in's base of folders, with its implementation that creates
 * sub folders. A plain type: no repository plug-in is loaded.
 */
package com.inet.report.repository.abstracts;

import com.inet.report.repository.CCFolder;

public abstract class AbstractFolder implements CCFolder {

    /**
     * @return the implementation of the folder
     */
    public abstract FolderImpl getCCFolderImpl();

    /**
     * The implementation of a folder.
     */
    public interface FolderImpl {

        /**
         * @param name the name of the new sub folder
         * @return the new sub folder, null if it cannot be created
         */
        CCFolder createFolderImpl( String name );
    }
}
