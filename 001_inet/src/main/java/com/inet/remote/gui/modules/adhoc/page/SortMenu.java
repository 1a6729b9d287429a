/*
 * Builds a 16-pixel dropdown menu bar that works in one of two modes. With a sort order, it lists
 * the SortOrder constants. Otherwise it lists the TimePeriod constants, then a separator, then the
 * IntervalType constants. Every item carries its enum constant under the "KEY_VALUE" attribute and
 * the constant's name as action command, and all items report to one shared listener. The setters
 * walk the items, match them by the type of that attribute, and move the check icon to the newly
 * chosen constant. The button's submenu image shows the current sort order or the interval mode,
 * and it is refreshed when the enabled state or the sort order changes.
 */
package com.inet.remote.gui.modules.adhoc.page;

import com.inet.adhoc.base.model.GroupVO.IntervalType;
import com.inet.adhoc.base.model.GroupVO.SortOrder;
import com.inet.adhoc.base.model.GroupVO.TimePeriod;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.style.AdHocStyles;
import com.inet.remote.gui.modules.adhoc.AdHocResources;

import echopointng.MenuBar;
import echopointng.MenuButton;
import echopointng.MenuItem;
import echopointng.Separator;

import nextapp.echo2.app.Border;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.ResourceImageReference;
import nextapp.echo2.app.event.ActionListener;

/**
 * A button to reference a menu for selecting a sort order.
 */
public class SortMenu extends MenuBar
{

  public static final ResourceImageReference sortIcon = AdHocResources.getImage( "Sort.png" );

  public static final ResourceImageReference sortOriginalIcon = AdHocResources.getImage( "SortOriginal.png" );

  public static final ResourceImageReference sortOriginalDisabledIcon = AdHocResources
      .getImage( "SortOriginal_disabled.png" );

  public static final ResourceImageReference sortUpIcon = AdHocResources.getImage( "SortUp.png" );

  public static final ResourceImageReference sortUpDisabledIcon = AdHocResources.getImage( "SortUp_disabled.png" );

  public static final ResourceImageReference sortDownIcon = AdHocResources.getImage( "SortDown.png" );

  public static final ResourceImageReference sortDownDisabledIcon = AdHocResources.getImage( "SortDown_disabled.png" );

  public static final ResourceImageReference submenuIcon = AdHocResources.getImage( "Submenu.png" );

  public static final ResourceImageReference selectedIcon = AdHocResources.getImage( "Selected.png" );

  public static final ResourceImageReference emptyIcon = AdHocResources.getImage( "empty.png" );

  public static final ResourceImageReference intervalIcon = AdHocResources.getImage( "Interval.png" );

  public static final ResourceImageReference intervalDisabledIcon = AdHocResources.getImage( "Interval_disabled.png" );

  /**
   * Added to every menu item, so one listener receives all clicks and tells them apart by the
   * action command, which is the clicked constant's name().
   */
  private ActionListener listener;

  /**
   * Non-null only in sort mode, because isSortMode checks nothing else. The second constructor
   * leaves it null, so it always builds the time-period menu.
   */
  private SortOrder sortOrder;

  private TimePeriod timePeriod;

  private IntervalType intervalType;

  /**
   * When false, the SortOrder.Original constant is left out of the sort menu; the other constants
   * are still added.
   */
  private boolean showOriginalOrder = true;

  private MenuButton menuButton;

  private final Msg msg;

  /**
   * Only the value 10 changes the menu: it drops every time period declared before Second.
   */
  private int intervalLimit;

  /**
   * @param listener
   *          the action listener which is used for the menu items
   * @param sortOrder
   *          selected sortorder
   * @param originalOrderEnabled
   *          flag if the original order is offered
   * @param msg
   *          the message interface
   */
  public SortMenu( ActionListener listener, SortOrder sortOrder, boolean originalOrderEnabled, Msg msg )
  {
    this.listener = listener;
    this.sortOrder = sortOrder;
    this.showOriginalOrder = originalOrderEnabled;
    this.msg = msg;
    // Must run after the fields are assigned, because initMenu reads sortOrder, showOriginalOrder
    // and intervalLimit to pick the mode, the items and the checked entry.
    initMenu();
  }

  public SortMenu( ActionListener listener, TimePeriod timePeriod, IntervalType intervalType, Msg msg, int intervalLimit,
            String showOriginalOrder )
  {
    this.listener = listener;
    this.timePeriod = timePeriod;
    this.intervalType = intervalType;
    this.msg = msg;
    this.intervalLimit = intervalLimit;
    initMenu();
  }

  private void initMenu()
  {

    setInsets( new Insets( 0 ) );
    setOutsets( new Insets( 0 ) );
    setHeight( new Extent( 16 ) );
    setWidth( new Extent( 16 ) );
    setIconTextMargin( new Extent( 0 ) );
    setRolloverEnabled( false );
    setStyleName( AdHocStyles.buttonInTable.getName() );
    // All items go into this single button, and the setters later find them again through
    // getMenuItems().
    menuButton = new MenuButton();
    menuButton.setSubmenuImageAlignment( 3 );
    menuButton.setIconTextMargin( new Extent( 0 ) );
    menuButton.setInsets( new Insets( 0 ) );
    menuButton.setOutsets( new Insets( 0 ) );
    menuButton.setClickToOpen( true );
    menuButton.setBorder( new Border( 0, null, Border.STYLE_NONE ) );
    menuButton.setRolloverBorder( new Border( 0, null, Border.STYLE_NONE ) );
    menuButton.setRolloverEnabled( false );
    menuButton.setMenuAlwaysOnTop( true );
    // The tooltip key depends on the mode, so a sort menu and a period menu can be told apart on
    // hover.
    menuButton.setToolTipText( isSortMode() ? msg.getMsg( "Sorting" ) : msg.getMsg( "TimePeriod" ) );
    menuButton.setStyleName( AdHocStyles.buttonInTable.getName() );

    // Called only after menuButton exists, and it sets the first image from the current sort order
    // and enabled state.
    updateSubmenuIcon();
    if( isSortMode() )
    {
      for( SortOrder order : SortOrder.values() )
      {
        // Example: with showOriginalOrder false and sortOrder Ascending, every constant except
        // Original is added, and only Ascending gets the selected icon.
        if( showOriginalOrder || order != SortOrder.Original )
        {
          MenuItem item = createMenuItem( order.getI18nKey(), order, sortOrder == order );
          menuButton.add( item );
        }
      }
    }
    else
    {
      for( TimePeriod period : TimePeriod.values() )
      {
        // Filters by enum declaration order. With a limit of 10 the list starts at Second; with
        // any other limit every period is listed.
        if( intervalLimit == 10 && period.ordinal() < TimePeriod.Second.ordinal() )
          continue;
        MenuItem item = createMenuItem( period.getI18nKey(), period, timePeriod == period );
        menuButton.add( item );
      }
      // Divides the two groups. Each group marks its own selection on its own, so one period and
      // one interval type can be checked at the same time.
      menuButton.add( new Separator() );
      for( IntervalType interval : IntervalType.values() )
      {
        MenuItem item = createMenuItem( interval.getI18nKey(), interval, interval == intervalType );
        menuButton.add( item );
      }
    }
    add( menuButton );
  }

  boolean isSortMode()
  {
    return sortOrder != null;
  }

  @Override
  public void setEnabled( boolean newValue )
  {
    // The super call comes first, so isEnabled() inside updateSubmenuIcon already returns the new
    // state.
    super.setEnabled( newValue );
    updateSubmenuIcon();
  }

  private void updateSubmenuIcon()
  {
    boolean enabled = isEnabled();
    if( isSortMode() )
    {
      if( enabled )
      {
        // Example: Descending while enabled gives sortDownIcon. Any order other than Ascending or
        // Descending falls through to the original-order icon.
        menuButton.setSubmenuImage( sortOrder == SortOrder.Ascending
            ? sortUpIcon
            : sortOrder == SortOrder.Descending ? sortDownIcon : sortOriginalIcon );
      }
      else
      {
        menuButton
            .setSubmenuImage( sortOrder == SortOrder.Ascending
                ? sortUpDisabledIcon
                : sortOrder == SortOrder.Descending ? sortDownDisabledIcon : sortOriginalDisabledIcon );
      }
    }
    else
    {
      // In time-period mode the image does not depend on the chosen period or interval type, only
      // on the enabled state.
      if( enabled )
        menuButton.setSubmenuImage( intervalIcon );
      else
        menuButton.setSubmenuImage( intervalDisabledIcon );
    }
  }

  /**
   * @param sortOrder
   *          selected sortorder
   */
  public void setSortOrder( SortOrder sortOrder )
  {
    this.sortOrder = sortOrder;
    // Only items whose attribute is a SortOrder are touched. Enum identity decides which one gets
    // the selected icon, and all the others get the empty icon.
    for( MenuItem menuItem : menuButton.getMenuItems() )
    {
      Object item = menuItem.getAttribute( "KEY_VALUE" );
      if( item instanceof SortOrder )
      {
        menuItem.setIcon( item == sortOrder ? selectedIcon : emptyIcon );
      }
    }
    updateSubmenuIcon();
  }

  /**
   * Does not call updateSubmenuIcon; in this mode the image does not depend on the period.
   */
  public void setTimePeriod( TimePeriod timePeriod )
  {
    this.timePeriod = timePeriod;
    for( MenuItem menuItem : menuButton.getMenuItems() )
    {
      Object item = menuItem.getAttribute( "KEY_VALUE" );
      if( item instanceof TimePeriod )
      {
        menuItem.setIcon( item == timePeriod ? selectedIcon : emptyIcon );
      }
    }
  }

  public void setIntervalType( IntervalType intervalType )
  {
    this.intervalType = intervalType;
    for( MenuItem menuItem : menuButton.getMenuItems() )
    {
      Object item = menuItem.getAttribute( "KEY_VALUE" );
      if( item instanceof IntervalType )
      {
        menuItem.setIcon( item == intervalType ? selectedIcon : emptyIcon );
      }
    }
  }

  private MenuItem createMenuItem( String label, Enum<?> value, boolean selected )
  {
    // The label is an i18n key resolved through msg. The attribute keeps the enum constant itself,
    // so the setters can match items by type and identity.
    MenuItem result = new MenuItem( msg.getMsg( label ) );
    result.addActionListener( listener );
    result.setActionCommand( value.name() );
    result.setAttribute( "KEY_VALUE", value );
    result.setIcon( selected ? selectedIcon : emptyIcon );
    result.setStyleName( AdHocStyles.defaultDropDown.getName() );
    return result;
  }

}
