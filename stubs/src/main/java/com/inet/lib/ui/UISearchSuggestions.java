/*
 * Stand-in for the host platform's extension that suggests search terms, found by its name.
 * Registered with the plug-in manager and found by its extension name.
 */
package com.inet.lib.ui;

import java.util.List;

import com.inet.annotations.JsonData;
import com.inet.plugin.NamedExtension;

public interface UISearchSuggestions extends NamedExtension {

    /**
     * @param searchTerm the term typed so far
     * @return a warning about the term or null
     */
    String getWarning( String searchTerm );

    /**
     * @param searchTerm the term typed so far
     * @param pageCount the number of pages already loaded
     * @return the suggestions
     */
    LoadSuggestionsResponse getSuggestions( String searchTerm, int pageCount );

    /**
     * The suggestions sent to the browser.
     */
    @JsonData
    class LoadSuggestionsResponse {

        private final List<String> suggestions;

        private final boolean hasMore;

        public LoadSuggestionsResponse( List<String> suggestions, boolean hasMore ) {
            this.suggestions = suggestions;
            this.hasMore = hasMore;
        }
    }
}
