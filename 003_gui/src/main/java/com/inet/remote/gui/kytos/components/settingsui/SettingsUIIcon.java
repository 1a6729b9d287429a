/*
 * Serves the icon of one option from a select-options provider looked up by key. The provider key
 * and option name come from the query parameters "selectoptions" and "name". The method writes
 * either the icon or a not-found answer straight to the response and returns no payload.
 */
package com.inet.remote.gui.kytos.components.settingsui;

import com.inet.lib.ui.UISelectOptions;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.servlet.ServletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URL;

import javax.annotation.Nonnull;

/**
 * The service to load an icon for a UISelectOption
 */
public class SettingsUIIcon extends ServiceMethod<Void, Void>
{

  @Override
  public Void invoke( @Nonnull HttpServletRequest req, @Nonnull HttpServletResponse res, Void t )
    throws IOException
  {
    // Stays null when a parameter is missing or no provider is registered under the key, so all
    // such cases reach the not-found branch.
    URL url = null;
    String name = req.getParameter( "name" );
    String selectOptionsKey = req.getParameter( "selectoptions" );
    if( selectOptionsKey != null )
    {
      UISelectOptions selectOptions = ServerPluginManager.getInstance().getSingleInstanceByName( UISelectOptions.class, selectOptionsKey, false );
      if( name != null && selectOptions != null )
      {
        url = selectOptions.getIcon( name );
      }
    }
    if( url != null )
    {
      AngularContentService.serveStaticContent( req, res, url, "", true );
    }
    else
    {
      ServletUtils.sendFileNotExist( req, res );
    }

    return null;
  }

  @Override
  public String getMethodName()
  {
    return "settingsui.icon";
  }

  @Override
  public short getMethodType()
  {
    return 2;
  }
}
