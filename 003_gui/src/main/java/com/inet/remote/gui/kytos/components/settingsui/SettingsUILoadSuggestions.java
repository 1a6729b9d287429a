package com.inet.remote.gui.kytos.components.settingsui;

import com.inet.annotations.JsonData;
import com.inet.lib.ui.UISearchSuggestions;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * The service to load the search suggestions
 */
public class SettingsUILoadSuggestions extends ServiceMethod<SettingsUILoadSuggestions.LoadSuggestionsRequest, UISearchSuggestions.LoadSuggestionsResponse>
{

  /**
   * Load the search suggestions
   *
   * @param request the request
   * @param response the response
   * @param payload the payload
   * @return the suggestions
   * @throws IOException if any IO error occurs
   */
  public UISearchSuggestions.LoadSuggestionsResponse loadSuggestions( @Nonnull HttpServletRequest request,
                                                                      @Nonnull HttpServletResponse response,
                                                                      LoadSuggestionsRequest payload )
    throws IOException
  {
    // The provider is looked up by the client's key without a null check, so an unknown key ends
    // in a NullPointerException on the next line.
    UISearchSuggestions searchSuggestions = ServerPluginManager.getInstance().getSingleInstanceByName( UISearchSuggestions.class, payload.getSuggestionsKey(), false );
    // The search term is passed through unchanged and may be null; pageCount defaults to 0 when
    // absent from the JSON.
    return searchSuggestions.getSuggestions( payload.getSearchTerm(), payload.getPageCount() );
  }

  @Override
  public String getMethodName()
  {
    return "settingsui.search.loadsuggestions";
  }

  @Override
  public short getMethodType()
  {
    return 1;
  }

  @Override
  public UISearchSuggestions.LoadSuggestionsResponse invoke( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, LoadSuggestionsRequest payload )
    throws IOException
  {
    return loadSuggestions( request, response, payload );
  }

  /**
   * The request payload to load the suggestions
   */
  @JsonData
  public static class LoadSuggestionsRequest
  {
    private String suggestionsKey;

    private String searchTerm;

    /**
     * A primitive int, so a payload without this field arrives as 0.
     */
    private int pageCount;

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

    /**
     * @return the pageCount
     */
    public int getPageCount()
    {
      return pageCount;
    }
  }
}
