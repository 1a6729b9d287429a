package com.inet.remote.gui.kytos.components.settingsui;

import com.inet.field.SelectOptionResult;
import com.inet.lib.ui.SelectOptionsRequest;
import com.inet.lib.ui.UISelectOptions;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Load the select options for a {@link UISelectOptions}
 */
public class SettingsUISelectOptions extends ServiceMethod<SelectOptionsRequest, SelectOptionResult>
{

  /**
   * Load the select options from a {@link UISelectOptions}
   *
   * @param request the http request
   * @param response the http response
   * @param selectOptions the payload
   * @return the result
   * @throws IOException Signals that an I/O exception has occurred.
   */
  public SelectOptionResult selectOptions( @Nonnull HttpServletRequest request,
                                           @Nonnull HttpServletResponse response,
                                           SelectOptionsRequest selectOptions ) throws IOException
  {
    // The provider is looked up by the key inside the request without a null check; an unknown key
    // throws a NullPointerException on the next line.
    UISelectOptions selectValues = ServerPluginManager.getInstance().getSingleInstanceByName( UISelectOptions.class, selectOptions.getKey(), false );
    // The whole request object is handed on, so the provider sees every field, not only the key.
    return selectValues.getSelectValues( selectOptions );
  }

  @Override
  public String getMethodName()
  {
    return "settingsui.selectoptions";
  }

  @Override
  public short getMethodType()
  {
    return 1;
  }

  @Override
  public SelectOptionResult invoke( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, SelectOptionsRequest payload ) throws IOException
  {
    return selectOptions( request, response, payload );
  }
}
