package com.inet.remote.gui.emoji;

import com.inet.annotations.JsonData;

import java.util.List;

/**
 * Response of the emojis of a category or of a search.
 */
@JsonData
public class GetEmojisOfCategoryResponse
{
    private String categoryKey;

    private String searchTerm;

    private List<EmojiData.EmojiDescription> emojis;

    /**
     * Kept apart from the emojis list; -1 marks a category listing rather than a search.
     */
    private int totalMatches;

    /**
     * @param categoryKey the key of the category, "search" for a search
     * @param searchTerm the search term
     * @param emojis the emojis
     * @param totalMatches the number of all matches of a search, -1 outside a search
     */
    public GetEmojisOfCategoryResponse( String categoryKey, String searchTerm, List<EmojiData.EmojiDescription> emojis,
                                        int totalMatches )
    {
        // "search" as key marks a search result, not a real category.
        this.categoryKey = categoryKey;
        this.searchTerm = searchTerm;
        this.emojis = emojis;
        this.totalMatches = totalMatches;
    }
}
