/*
 * Serves an emoji image chosen either by a short name wrapped in colons or by an emoji code, and
 * answers with a not-found error when neither resolves. A short name such as ":smile:" is stripped
 * of its colons and looked up in the EmojiData short name map, and the code found replaces any
 * emojicode parameter. The special name ":$$:" serves the application's 48 pixel logo instead.
 */
package com.inet.remote.gui.emoji;

import com.inet.error.BaseErrorCode;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.ApplicationDescription;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

/**
 * Angular method for serving static resources of emojis.
 */
public final class EmojiImageMethod extends ServiceMethod<Void, Void>
{
    @Override
    public Void invoke( HttpServletRequest req,
                        HttpServletResponse resp,
                        Void v ) throws IOException
    {

        String emojiName = req.getParameter( "emojiname" );
        String emojiCode = req.getParameter( "emojicode" );

        // This check runs before the colon handling, because this name also begins and ends with a
        // colon and would otherwise be looked up as a short name.
        if( ":$$:".equals( emojiName ) )
        {
            // The cache time is 30 days in milliseconds, 2,592,000,000, which exceeds the int
            // range, so the long suffix is required.
            AngularContentService.serveStaticContent( req,
                                                      resp,
                                                      ApplicationDescription.get().getLogoURL( 48 ),
                                                      "",
                                                      30 * 24 * 60 * 60 * 1000L );
            return null;
        }

        if( !StringFunctions.isEmpty( emojiName ) &&
            emojiName.startsWith( ":" ) &&
            emojiName.endsWith( ":" ) )
        {
            // For ":smile:" the substring is "smile". An unknown short name yields null, so the
            // request ends as not found even when an emojicode parameter was also sent.
            emojiCode = lookupEmojiCode( emojiName.substring( 1, emojiName.length() - 1 ) );
        }

        if( !StringFunctions.isEmpty( emojiCode ) )
        {
            URL iconUrl = EmojiData.findEmojiImageURL( emojiCode );
            if( iconUrl != null )
            {
                AngularContentService.serveStaticContent( req,
                                                          resp,
                                                          iconUrl,
                                                          "",
                                                          30 * 24 * 60 * 60 * 1000L );

                return null;
            }
        }

        // Reached when no name or code resolves to an image; the error names the short name if one
        // was given, otherwise the code.
        resp.setStatus( HttpServletResponse.SC_NOT_FOUND );
        AngularContentService.handleError( req,
                                           resp,
                                           getMethodName(),
                                           "",
                                           BaseErrorCode.AccessDeniedOrFileNotExists,
                                           new FileNotFoundException( StringFunctions.isEmpty( emojiName )
                                                   ? emojiCode
                                                   : emojiName ) );
        return null;
    }

    String lookupEmojiCode(String shortname) throws IOException
    {
        return EmojiData.getShortNameMap().get( shortname );
    }

    @Override
    public String getMethodName()
    {
        return "getemoji";
    }

    @Override
    public short getMethodType()
    {
        return 2;
    }

}
