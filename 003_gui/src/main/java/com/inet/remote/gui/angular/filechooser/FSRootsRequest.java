package com.inet.remote.gui.angular.filechooser;

import com.inet.annotations.JsonData;

import java.util.ArrayList;

/**
 * Class representing the request for the root entries of the given protocols.
 */
@JsonData
public class FSRootsRequest
{

  /**
   * Holds the protocols whose roots are requested; may be null if the JSON omits it.
   */
  private ArrayList<String> protocols;

  /**
   * Private so that instances only come from JSON deserialization.
   */
  private FSRootsRequest()
  {

  }

  public ArrayList<String> getProtocols()
  {
    return protocols;
  }
}
