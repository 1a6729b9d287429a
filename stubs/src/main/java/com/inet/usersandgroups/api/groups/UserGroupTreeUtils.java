/*
 * Stand-in for the host platform's group tree utilities.
 * Here: finds the descendant groups of a group by following the parent ids.
 */
package com.inet.usersandgroups.api.groups;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserGroupTreeUtils {

    /**
     * The descendants of a group.
     */
    public static class DescendantGroups {

        private final List<UserGroupInfo> descendantGroups;

        DescendantGroups( List<UserGroupInfo> descendantGroups ) {
            this.descendantGroups = descendantGroups;
        }

        /**
         * @return the children, grandchildren etc., level by level
         */
        public List<UserGroupInfo> getDescendantGroups() {
            return descendantGroups;
        }
    }

    /**
     * @param group the group
     * @param allGroups the groups to search in
     * @return the groups below the given group
     */
    public static DescendantGroups findDescendantGroups( UserGroupInfo group, Collection<UserGroupInfo> allGroups ) {
        List<UserGroupInfo> result = new ArrayList<>();
        List<UserGroupInfo> level = List.of( group );
        while( !level.isEmpty() ) {
            List<UserGroupInfo> next = new ArrayList<>();
            for( UserGroupInfo parent : level ) {
                for( UserGroupInfo candidate : allGroups ) {
                    if( parent.getID().equals( candidate.getParentID() ) && !result.contains( candidate ) ) {
                        next.add( candidate );
                    }
                }
            }
            result.addAll( next );
            level = next;
        }
        return new DescendantGroups( result );
    }
}
