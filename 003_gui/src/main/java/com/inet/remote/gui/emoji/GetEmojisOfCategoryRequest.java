package com.inet.remote.gui.emoji;

import com.inet.annotations.JsonData;

import java.util.List;

/**
 * Request of the emojis of a category: a search term, or a category key with the recently used
 * emoji names for the category "Recently Used".
 */
@JsonData
public class GetEmojisOfCategoryRequest
{
    private String categoryKey;

    private String searchTerm;

    private List<String> recentlyUsedNames;

    /**
     * The only constructor is private, so instances are filled by deserialization, not by other
     * code.
     */
    private GetEmojisOfCategoryRequest()
    {
        // for Serialization
    }

    /**
     * @return the key of the category
     */
    public String getCategoryKey()
    {
        // Returned exactly as received; no default is applied when the value is absent.
        return categoryKey;
    }

    /**
     * @return the search term, empty or null when a category is listed
     */
    public String getSearchTerm()
    {
        return searchTerm;
    }

    /**
     * @return the short names of the recently used emojis
     */
    public List<String> getRecentlyUsedNames()
    {
        // May be null when the request carried no list.
        return recentlyUsedNames;
    }
}
