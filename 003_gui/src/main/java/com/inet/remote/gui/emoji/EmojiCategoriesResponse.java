package com.inet.remote.gui.emoji;

import com.inet.annotations.JsonData;

import java.util.List;

/**
 * Response of the emoji categories service: the categories of the emoji picker.
 */
@JsonData
public class EmojiCategoriesResponse
{
    /**
     * Stored as given, not copied; the list order is the display order.
     */
    private List<EmojiCategoryDescription> categories;

    /**
     * @param categories the categories in display order
     */
    public EmojiCategoriesResponse( List<EmojiCategoryDescription> categories )
    {
        this.categories = categories;
    }
}
