/*
 * Stand-in for the host platform's group avatar access.
 * Here: reads the avatar image that was stored for a group, and names the keys of the group's avatar data.
 */
package com.inet.plugin.image;

import java.io.InputStream;

import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.BinaryDataKey;

public class GroupAvatar {

    /** The avatar image of a group (PNG). */
    public static final BinaryDataKey BINARYKEY_GROUPAVATAR = new BinaryDataKey( "groupavatar", false, false );

    /** The key of the avatar provider chosen for a group (UTF-8 text). */
    public static final BinaryDataKey BINARYKEY_AVATAR_PROVIDER = new BinaryDataKey( "groupavatarprovider", false, false );

    /** Data that an avatar provider keeps about the group's image. */
    public static final BinaryDataKey BINARYKEY_AVATAR_METADATA = new BinaryDataKey( "groupavatarmetadata", false, false );

    /**
     * @param group the group
     * @return the stored avatar image, or null if none was stored
     */
    public static InputStream getAvatarInputStream( UserGroupInfo group ) {
        return UserGroupManager.getRecoveryEnabledInstance().getBinaryData( group.getID(), BINARYKEY_GROUPAVATAR );
    }
}
