/*
 * Serves a module's icon image over HTTP, writing the image straight into the response instead of
 * returning a value. The "modulepath" request parameter picks the module and "iconsize" picks the
 * size, which is 128 when the parameter is absent, empty or not an integer. The path "error" gets
 * a bundled warning image. Any other path is looked up through ModuleManager, and the module's
 * icon URL for that size is streamed through AngularContentService. An unknown module or a missing
 * icon file yields a 404 status and the AngularContentService error page.
 */
package com.inet.remote.gui.angular;

import com.inet.error.BaseErrorCode;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.ModuleManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Send the icon of a module by a http request
 */
public final class ModuleIconServiceMethod extends ServiceMethod {

  /**
   * Constructor
   */
  public ModuleIconServiceMethod() {
    // nothing to do
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getMethodName() {
    return "getModuleIcon";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public short getMethodType() {
    return 2;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object invoke( HttpServletRequest request, HttpServletResponse response, Object requestData )
      throws IOException
  {
    return serveModuleIcon( request, response, (Void)requestData );
  }

  public Void serveModuleIcon( HttpServletRequest request, HttpServletResponse response, @SuppressWarnings("unused") Void requestData ) throws IOException
  {
    String modulePath = request.getParameter( "modulepath" );
    String iconSizeParam = request.getParameter( "iconsize" );
    // Default size, kept when parsing fails: "64" gives 64, but "abc" or "" leaves 128; negative
    // numbers are passed on unchanged.
    int iconSize = 128;
    try {
      if( iconSizeParam != null && !iconSizeParam.isEmpty() ) {
        iconSize = Integer.parseInt( iconSizeParam );
      }
    } catch( NumberFormatException ex ) {
      // ignore
    }
    // Checked before any module lookup, so "error" never reaches ModuleManager even if a module
    // had that path.
    if( modulePath.equals( "error" ) ) {
      AngularContentService.serveLibResource( request, response, "inet/img/warning_128.png" );
      return null;
    }
    IModule module = ModuleManager.getInstance().getModule( modulePath );
    if( module != null ) {
      URL bigIconUrl = module.getBigIconUrl( iconSize );
      try {
        AngularContentService.serveStaticContent( request, response, bigIconUrl, modulePath, true );
      } catch( FileNotFoundException e ) {
        // The status is set before handleError so the error page is sent with 404 rather than the
        // default status.
        response.setStatus( HttpServletResponse.SC_NOT_FOUND );
        AngularContentService.handleError( request, response, getMethodName(), modulePath, BaseErrorCode.AccessDeniedOrFileNotExists, e );
      }

    } else {
      response.setStatus( HttpServletResponse.SC_NOT_FOUND );
      AngularContentService.handleError( request, response, getMethodName(), modulePath, BaseErrorCode.AccessDeniedOrFileNotExists, null );
    }
    // Always null: the icon or error page has already been written to the response.
    return null;
  }

}
