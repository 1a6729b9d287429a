package com.inet.remote.gui.angular.changeavatar;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

import javax.annotation.Nullable;

/**
 * Request data for saving the avatar of a user or a group: the target, the crop rectangle of the
 * uploaded image, the avatar provider to use, or the removal of the image.
 */
@JsonData
public class SaveCurrentUserImageRequestData
{
    /**
     * Null when the request names no target.
     */
    @Nullable
    private GUID userOrGroupId;
    @Nullable
    private String targetType;
    private boolean removeImage;
    @Nullable
    private String avatarProviderKey;
    /**
     * With no crop values sent, all four stay 0.
     */
    private int width;
    private int height;
    private int left;
    private int top;

    /**
     * Instances only come from deserialization. Fields missing from the JSON keep their defaults:
     * null, false or 0.
     */
    private SaveCurrentUserImageRequestData()
    {
        // for Serialization
    }

    /**
     * @return the user or the group id
     */
    public @Nullable GUID getUserOrGroupId()
    {
        return userOrGroupId;
    }

    /**
     * @return "group" for a group, else the target is a user
     */
    public @Nullable String getTargetType()
    {
        return targetType;
    }

    /**
     * @return true if the image is to be removed
     */
    public boolean isRemoveImage()
    {
        return removeImage;
    }

    /**
     * @return the key of the avatar provider to use, null for an uploaded image
     */
    public @Nullable String getAvatarProviderKey()
    {
        return avatarProviderKey;
    }

    /**
     * @return the width of the crop rectangle
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * @return the height of the crop rectangle
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * @return the left edge of the crop rectangle
     */
    public int getLeft()
    {
        return left;
    }

    /**
     * @return the top edge of the crop rectangle
     */
    public int getTop()
    {
        return top;
    }
}
