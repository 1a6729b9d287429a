/*
 * Stand-in for the host platform's description of a combined file: the app key, the name it is
 * served under and its content. Registered with the plug-in manager; FileCombiner finds it there.
 */
package com.inet.file;

import com.inet.file.FileCombiner.CombinedFile;

public class CombinedFileDescription {

    private final String appKey;

    private final int priority;

    private final String name;

    private final CombinedFile combinedFile;

    /**
     * @param appKey the key of the application that serves the file
     * @param name the name the file is served under
     * @param combinedFile the content
     */
    public CombinedFileDescription( String appKey, String name, CombinedFile combinedFile ) {
        this( appKey, 50, name, combinedFile );
    }

    /**
     * @param appKey the key of the application that serves the file
     * @param priority parts of descriptions with the same name are joined by descending priority
     * @param name the name the file is served under
     * @param combinedFile the content
     */
    public CombinedFileDescription( String appKey, int priority, String name, CombinedFile combinedFile ) {
        this.appKey = appKey;
        this.priority = priority;
        this.name = name;
        this.combinedFile = combinedFile;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getPriority() {
        return priority;
    }

    public String getName() {
        return name;
    }

    public CombinedFile getCombinedFile() {
        return combinedFile;
    }
}
