/*
 * Stand-in for the repository plug-in's constants. The host loads no repository plug-in.
 */
package com.inet.report.repository;

import com.inet.usersandgroups.api.groups.GroupField;

public class RepositoryServerPlugin {

    /**
     * The group field with the permissions of the members on their home folders, a bit mask
     * (4 read, 2 write).
     */
    public static final GroupField<Integer> GROUP_FIELD_REPO_HOME_PERMISSION = new GroupField<>( "repository.homepermission" );

    private RepositoryServerPlugin() {
    }
}
