/*
 * Answers the emoji selector's request for emojis in one of three modes, checked in order. A
 * non-empty search term runs a search, the key "Recently Used" resolves the client's recently used
 * short names, and any other key lists that category. Search answers carry the "search" key and
 * the full match count, while the other modes pass -1 as the count. Only the category listing is
 * sorted; the other modes keep the order of the search result or of the client's list.
 */
package com.inet.remote.gui.emoji;

import com.inet.lib.util.StringFunctions;
import com.inet.remote.gui.angular.ServiceMethod;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Angular method for retrieving available Emojis of a category.
 */
public final class EmojisOfCategoryMethod extends ServiceMethod<GetEmojisOfCategoryRequest, GetEmojisOfCategoryResponse>
{
    public GetEmojisOfCategoryResponse getEmojisOfCategory( HttpServletRequest req,
                                                            HttpServletResponse resp,
                                                            GetEmojisOfCategoryRequest body)
        throws IOException
    {
        // function to sort the emojis by its sort order and name
        Comparator<EmojiData.EmojiDescription> sortEmojiComparator = (ed1, ed2) -> {
            // first sort by the stored sort order
            int sCompare = Integer.compare( ed1.getSortOrder(), ed2.getSortOrder() );
            if( sCompare != 0 )
            {
                return sCompare;
            }

            // in case of equal sort order values compare the names
            return ed1.getNames().get( 0 ).compareToIgnoreCase( ed2.getNames().get( 0 ) );
        };

        // A search term takes precedence over any category key sent with it.
        if( !StringFunctions.isEmpty( body.getSearchTerm() ) )
        {
            List<EmojiData.EmojiMatch> searchMatches = EmojiData.searchEmojis( body.getSearchTerm() );

            int totalMatches = searchMatches.size();
            // At most 150 descriptions are returned, but the total counts every match: 200 matches
            // give 150 entries and a total of 200. Matches without a description are dropped
            // before the limit applies.
            return new GetEmojisOfCategoryResponse( "search",
                                                    body.getSearchTerm(),
                                                    searchMatches.stream()
                                                                 .map( EmojiData.EmojiMatch::getEmojiDescription )
                                                                 .filter( Objects::nonNull )
                                                                 .limit( 150L )
                                                                 .collect( Collectors.toList() ),
                                                    totalMatches );
        }
        else if( "Recently Used".equals( body.getCategoryKey() ) )
        {
            // A missing list is treated as empty, which gives an empty response instead of a
            // failure.
            List<String> recentlyUsedNames =
                    Optional.ofNullable( body.getRecentlyUsedNames() ).orElse( new ArrayList<>() );

            // Each short name is mapped to its code and then to its description. Unknown names,
            // codes without a description and variation children are left out, and the client's
            // order is kept.
            List<EmojiData.EmojiDescription> emojiDescriptions = recentlyUsedNames.stream()
                                                                                  .map( name -> EmojiData.getShortNameMap()
                                                                                                         .get( name ) )
                                                                                  .filter( Objects::nonNull )
                                                                                  .map( EmojiData::getEmojiDescription )
                                                                                  .filter( Objects::nonNull )
                                                                                  .filter( description -> description.getVariationParent() == null )
                                                                                  .collect( Collectors.toList() );

            return new GetEmojisOfCategoryResponse( body.getCategoryKey(), body.getSearchTerm(), emojiDescriptions,
                                                    -1 );
        }
        else
        {
            // Scans all descriptions and keeps those of the requested category that are not
            // variations of another emoji; the category key must be non-null here because equals
            // is called on it.
            List<EmojiData.EmojiDescription> emojiDescriptions =
                    EmojiData.getEmojiDescriptionsMap().values().stream()
                             .filter( description -> description.getVariationParent() == null &&
                                                     body.getCategoryKey().equals( description.getCategory() ) )
                             .sorted( sortEmojiComparator )
                             .collect( Collectors.toList() );

            return new GetEmojisOfCategoryResponse( body.getCategoryKey(), body.getSearchTerm(), emojiDescriptions, -1 );
        }
    }

    @Override
    public String getMethodName()
    {
        return "emojiselector_getemojisofcategory";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public GetEmojisOfCategoryResponse invoke( HttpServletRequest req,
                                               HttpServletResponse resp,
                                               GetEmojisOfCategoryRequest body )
        throws IOException
    {
        return getEmojisOfCategory( req, resp, body );
    }

}
