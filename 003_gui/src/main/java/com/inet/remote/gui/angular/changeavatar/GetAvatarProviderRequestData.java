package com.inet.remote.gui.angular.changeavatar;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Request data for retrieving all avatar providers for entity and the currently selected provider if one exists.
 * Either an user id or a group id has to be supplied.
 */
@JsonData
public class GetAvatarProviderRequestData
{
    /**
     * Null leads the service to reject the request as forbidden.
     */
    @Nullable
    private GUID userOrGroupId;
    @Nullable
    private String targetType;

    private GetAvatarProviderRequestData()
    {
        // for Serialization
    }

    /**
     * Returns either the user or the group id.
     *
     * @return current entities group or user id
     */
    public @Nullable GUID getUserOrGroupId()
    {
        return this.userOrGroupId;
    }

    /**
     * A missing target type counts as "user"; the service treats only "group", ignoring case, as a
     * group.
     */
    public @Nonnull String getTargetType()
    {
        if( this.targetType == null )
            return "user";

        return this.targetType;
    }
}
