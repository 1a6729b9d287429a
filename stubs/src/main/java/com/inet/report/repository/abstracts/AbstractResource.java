/*
 * Stand-in for the repository plug-in's base of resources. Here only its filter of report files:
 * files whose name ends with ".rpt".
 */
package com.inet.report.repository.abstracts;

import java.io.FileFilter;

public abstract class AbstractResource {

    /**
     * Accepts report files.
     */
    public static final FileFilter EXTENDED_RESOURCE_FILE_FILTER = file -> file.getName().toLowerCase().endsWith( ".rpt" );
}
