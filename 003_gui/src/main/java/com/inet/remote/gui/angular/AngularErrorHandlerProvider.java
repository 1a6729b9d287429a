/*
 * Serves servlet error pages through the Angular content service. sendErrorPage cuts the context
 * path off the request URI, URL-decodes the rest and passes it with the exception to
 * AngularContentService.handleError. An IOException is swallowed: it is logged unless it is a
 * client abort. priority reports one fixed value for every request.
 */
package com.inet.remote.gui.angular;

import com.inet.http.error.ServletErrorHandler;
import com.inet.http.error.ServletErrorHandlerProvider;
import com.inet.lib.util.EncodingFunctions;
import com.inet.shared.servlet.ProxyHttpServletRequest;
import com.inet.shared.servlet.ServletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Provider for the angular error handler.
 *
 */
public class AngularErrorHandlerProvider implements ServletErrorHandlerProvider
{

    @Override
    public int priority( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response,
                         @Nonnull Throwable exc )
    {
        // The value ignores the request, response and exception, so this provider ranks the same
        // for every error.
        return 100;
    }

    @Override
    public void sendErrorPage( HttpServletRequest request, HttpServletResponse response, Throwable exc )
    {
        try
        {
            // The wrap comes before the URI is read, so the path and the context length are both
            // taken from the same request object.
            request = ProxyHttpServletRequest.wrapRequestIfNeeded( request );
            // The context path is cut from the front, e.g. URI "/ctx/app/x" with a context length
            // of 4 gives "/app/x".
            String subDirectory = request.getRequestURI().substring( ServletUtils.getContextPathLength( request ) );
            subDirectory = EncodingFunctions.decodeUrlPath( subDirectory );
            AngularContentService.handleError( request, response, subDirectory, null, null, exc );
        }
        catch( IOException ex )
        {
            // An aborted client connection ends quietly, with nothing logged.
            if( ServletErrorHandler.isClientAbort( ex ) )
            {
                return;
            }
            AngularApplicationServlet.LOGGER.error( ex );
        }
    }
}
