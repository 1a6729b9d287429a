package com.inet.remote.gui.emoji;

import com.inet.annotations.JsonData;

/**
 * A category of the emoji picker: its key, the short name of the emoji shown as its icon, and its
 * display name.
 */
@JsonData
public class EmojiCategoryDescription
{
    /**
     * The fields have no getters or setters and are set only by the constructor.
     */
    private String categoryKey;

    private String categoryIcon;

    private String displayName;

    /**
     * @param categoryKey the key of the category
     * @param categoryIcon the short name of the emoji shown as the category's icon
     * @param displayName the display name
     */
    public EmojiCategoryDescription( String categoryKey, String categoryIcon, String displayName )
    {
        // Null values are stored as they are; the constructor checks nothing.
        this.categoryKey = categoryKey;
        this.categoryIcon = categoryIcon;
        this.displayName = displayName;
    }
}
