package com.inet.remote.gui.echo2;

import nextapp.echo2.app.Extent;
import nextapp.echo2.app.WindowPane;

/**
 * Extends WindowPane to support scroll event properties
 * 
 */
public class ScrollEventWindow  extends WindowPane
{
  public final static String PROPERTY_HORIZONTAL_SCROLL = "horizontalScroll";

  public final static String PROPERTY_VERTICAL_SCROLL = "verticalScroll";
  
  private final static Extent zeroExtent = new Extent(0);
  /**
   * An extent of -1 stands for an auto value; setVerticalScroll maps it to zeroExtent so the
   * stored vertical scroll is never this value.
   */
  private final static Extent autoExtent = new Extent(-1);
  
  /**
   * Creates a new <code>WindowPane</code>.
   */
  public ScrollEventWindow(String title, Extent width, Extent height)
  {
    super(title, width, height);
  }
  
  /**
   * Processes input from the client. This method is called to change input
   * properties on, e.g., the client model, rather than fire events. Components
   * will only override this method if they have settable properties, e.g.,
   * selectedIndex of a list component, or if they need to override processInput
   * to perform special handling. In both cases, however, it will generally be
   * necessary to snoop for the 'client' property changes and handle them
   * specially.
   * 
   * @param name
   *          the name of the property
   * @param value
   *          the new value of the property
   */
  @Override
  public void processInput(String name, Object value)
  {
    // Scroll positions sent by the client are stored as plain properties; any other input goes to
    // WindowPane's own handling.
    if (PROPERTY_HORIZONTAL_SCROLL.equals(name))
    {
      // The cast assumes the peer has already turned the client string into an Extent.
      setHorizontalScroll((Extent)value);
    }
    else if (PROPERTY_VERTICAL_SCROLL.equals(name))
    {
      setVerticalScroll((Extent)value);
    }
    else
    {
      super.processInput(name, value);
    }
  }

  /**
   * Set vertical scroll value
   * @param newValue the new vertical scroll value
   */
  public void setVerticalScroll(Extent newValue)
  {
    // Only the vertical value has the auto case mapped to 0; the horizontal value is stored
    // unchanged.
    if (autoExtent.equals(newValue)) {
      setProperty(PROPERTY_VERTICAL_SCROLL, zeroExtent);
    }
    else {
      setProperty(PROPERTY_VERTICAL_SCROLL, newValue);
    }
  }

  /**
   * Set horizontal scroll value
   * @param newValue the new horizontal scroll value
   */
  public void setHorizontalScroll(Extent newValue)
  {
    setProperty(PROPERTY_HORIZONTAL_SCROLL, newValue);
  }

  /**
   * Get horizontal scroll value
   * @return the current horizontal scroll value
   */
  public Extent getHorizontalScroll()
  {
    return (Extent)getProperty(PROPERTY_HORIZONTAL_SCROLL);
  }

  /**
   * Get vertical scroll value
   * @return the current vertical scroll value
   */
  public Extent getVerticalScroll()
  {
    return (Extent)getProperty(PROPERTY_VERTICAL_SCROLL);
  }
}
