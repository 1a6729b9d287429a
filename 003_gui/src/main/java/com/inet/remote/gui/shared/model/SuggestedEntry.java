/*
 * Turns a search SuggestedValue into a JSON object for the GUI. The key and the HTML-encoded
 * display name go to LocalizedKey, and the suggestion's data type is kept alongside.
 */
package com.inet.remote.gui.shared.model;

import com.inet.annotations.JsonData;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.lib.util.StringFunctions;
import com.inet.search.SearchDataType;
import com.inet.search.SuggestedValue;

import javax.annotation.Nonnull;

/**
 * search suggestion for the GUI
 *
 */
@JsonData
public class SuggestedEntry extends LocalizedKey
{

    private SearchDataType dataType;

    /**
     * @param suggestedValue the {@link SuggestedValue}
     */
    public SuggestedEntry( @Nonnull SuggestedValue suggestedValue )
    {
        super( suggestedValue.getKey(),
                StringFunctions.encodeHTML( suggestedValue.getDisplayName(), false ) );
        this.dataType = suggestedValue.getDataType();
    }

}
