package com.inet.remote.gui.kytos.components.settingsui;

import com.inet.annotations.JsonData;
import com.inet.lib.ui.UISearchSuggestions;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The service to check a search term and return warning messages that will be displayed below the search box.
 */
public class SettingsUICheckSearchTerm extends ServiceMethod<SettingsUICheckSearchTerm.CheckSearchTermRequest, SettingsUICheckSearchTerm.CheckSearchTermResponse>
{

  /**
   * Check the search term
   *
   * @param request the request
   * @param response the response
   * @param payload the payload
   * @return the response with the warning, if any
   * @throws IOException if any IO error occurs
   */
  public CheckSearchTermResponse checkSearchTerm( @Nonnull HttpServletRequest request,
                                                  @Nonnull HttpServletResponse response,
                                                  CheckSearchTermRequest payload )
    throws IOException
  {
    // The suggestions provider is looked up by the key the client sends; an unknown key yields
    // null rather than an error here.
    UISearchSuggestions searchSuggestions = ServerPluginManager.getInstance().getSingleInstanceByName( UISearchSuggestions.class, payload.getSuggestionsKey(), false );
    if( searchSuggestions == null )
    {
      // No provider for the key means no warning, so the search box shows nothing below it.
      return new CheckSearchTermResponse( null );
    }
    else
    {
      // A missing search term is passed on as an empty string, so getWarning never receives null.
      return new CheckSearchTermResponse( searchSuggestions.getWarning( Objects.requireNonNullElse( payload.getSearchTerm(), "" ) ) );
    }
  }

  @Override
  public String getMethodName()
  {
    return "settingsui.search.checkterm";
  }

  @Override
  public short getMethodType()
  {
    return 1;
  }

  @Override
  public CheckSearchTermResponse invoke( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, CheckSearchTermRequest payload )
    throws IOException
  {
    return checkSearchTerm( request, response, payload );
  }

  /**
   * The request payload to check a search term
   */
  @JsonData
  public static class CheckSearchTermRequest
  {
    /**
     * Filled from the JSON payload; the name under which a UISearchSuggestions provider is
     * registered.
     */
    private String suggestionsKey;

    private String searchTerm;

    /**
     * @return the suggestionsKey
     */
    public String getSuggestionsKey()
    {
      return suggestionsKey;
    }

    /**
     * @return the searchTerm
     */
    public String getSearchTerm()
    {
      return searchTerm;
    }
  }

  /**
   * The response payload to check a search term
   */
  @JsonData
  public static class CheckSearchTermResponse
  {
    /**
     * Null means there is no warning to display.
     */
    private String warning;

    /**
     * @param warning the warning text or null
     */
    public CheckSearchTermResponse( @Nullable String warning )
    {
      super();
      this.warning = warning;
    }

  }
}
