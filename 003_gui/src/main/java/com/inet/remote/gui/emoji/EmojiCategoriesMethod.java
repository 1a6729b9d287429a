/*
 * Answers the emoji selector's category request by copying each category entry from EmojiData into
 * an EmojiCategoryDescription with its key, emoji short name and display name. invoke only
 * delegates to getCategories, and the request body is not used.
 */
package com.inet.remote.gui.emoji;

import com.inet.remote.gui.angular.ServiceMethod;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.stream.Collectors;

/**
 * Angular method for retrieving the available categories and their properties.
 */
public final class EmojiCategoriesMethod extends ServiceMethod<Void, EmojiCategoriesResponse>
{
    public EmojiCategoriesResponse getCategories( HttpServletRequest req,
                                                  HttpServletResponse resp,
                                                  Void v) throws IOException
    {
        // Creates one description per category, in the list order from EmojiData; an empty
        // category list gives an empty response list.
        return new EmojiCategoriesResponse(
            EmojiData.getCategories().stream()
                    .map( catDesc -> new EmojiCategoryDescription(
                            catDesc.getCategoryKey(),
                            catDesc.getEmojiShortname(),
                            catDesc.getDisplayName() ) )
                    .collect( Collectors.toList() )
        );
    }

    @Override
    public String getMethodName()
    {
        // The name under which the client calls this method.
        return "emojiselector_getcategories";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public EmojiCategoriesResponse invoke( HttpServletRequest req,
                                           HttpServletResponse resp,
                                           Void v ) throws IOException
    {
        return getCategories( req, resp, v );
    }

}
