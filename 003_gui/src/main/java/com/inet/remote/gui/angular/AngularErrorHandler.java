package com.inet.remote.gui.angular;

import com.inet.http.error.ServletErrorHandler;
import com.inet.http.error.ServletErrorHandlerProvider;
import com.inet.shared.servlet.ProxyHttpServletRequest;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides an error page for the angular GUI.
 *
 */
public class AngularErrorHandler implements ServletErrorHandlerProvider
{

  /**
   * {@inheritDoc}
   */
  @Override
  public int priority( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response,
                       @Nonnull Throwable throwable )
  {
    // Fixed priority, independent of the request or the throwable.
    return 100;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void sendErrorPage( HttpServletRequest req, HttpServletResponse res, Throwable throwable )
  {
    try {
      String path = req.getServletPath();
      if( path != null && path.endsWith( "/" ) ) {
        path = path.substring( 0, path.length() - 1 );
      }
      // Wrapping happens before handleError so the rest of the request is read through
      // the proxy wrapper when one is needed.
      req = ProxyHttpServletRequest.wrapRequestIfNeeded( req );
      AngularContentService.handleError( req, res, path, null, null, throwable );
    } catch( IOException ex ) {
      // A client that closed the connection is not logged; any other write failure is.
      if(ServletErrorHandler.isClientAbort(ex)) {
        return;
      }
      // Exceptions are never rethrown from here, because this already is the error path.
      AngularApplicationServlet.LOGGER.error( ex );
    }
  }
}
