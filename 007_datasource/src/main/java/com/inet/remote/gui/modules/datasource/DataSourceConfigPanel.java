/*
 * Builds an Echo2 editor for one data source configuration: each property of the driver style
 * sheet gets a typed editor on a category page in a stacked pane, with a category button list on
 * the left and OK, Cancel and connection-check buttons at the bottom. The constructor order
 * matters: driver-specific properties are loaded first, buildLayout creates pages and editors and
 * fills componentsByGroup, and buildCategories needs those pages. On OK, the stored configuration
 * is recreated, onSelect copies every registered editor value into it, and it is saved before the
 * host rebuilds its tabs.
 */
package com.inet.remote.gui.modules.datasource;

import com.inet.remote.gui.EchoSessionUtils;
import com.inet.remote.gui.StaticImageReference;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.echo2.ServerFileChooser;
import com.inet.remote.gui.i18n.Msg;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.config.datasource.swing.DialogUtils;
import com.inet.report.config.datasource.widget.DriverProperty;
import com.inet.report.config.datasource.widget.DriverStyleSheet;

import echopointng.ComboBox;
import echopointng.StackedPaneEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Border;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.CheckBox;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Grid;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.PasswordField;
import nextapp.echo2.app.ResourceImageReference;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SelectField;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.WindowPaneEvent;
import nextapp.echo2.app.event.WindowPaneListener;
import nextapp.echo2.app.layout.GridLayoutData;
import nextapp.echo2.app.layout.RowLayoutData;
import nextapp.echo2.app.list.DefaultListModel;
import nextapp.echo2.extras.app.layout.TabPaneLayoutData;
import nextapp.echo2.webcontainer.ContainerContext;

/**
 * Panel for creation and updating of DataSourceConfigurations of DataSourceModule.
 */
public class DataSourceConfigPanel extends DatasourceContentPane
{

  /**
   * Maps the last dot-separated segment of a group id to an icon file name; the "default" entry is
   * the fallback addGroup uses when an icon resource is missing.
   */
  private static final Map<String, String> groupIcons = new HashMap<String, String>() {{
    put( "default", "default_32.png" );
    put( "basic", "general_32.png" );
    put( "connection", "connection_32.png" );
    put( "security", "permission_32.png" );
    put( "performance", "performance_32.png" );
    put( "inetproperties", "compatability_32.png" );
    put( "optional", "optional_32.png" );
    put( "miscellaneous", "otherOptions_32.png" );
    put( "clustersettings", "cluster_32.png" );
  }};

  private final DataSourceModule host;

  private final Msg messages;

  private final ContentPane contentPane;

  /**
   * Category pages in creation order; a page's index must equal its button's index in
   * categoryGrid, which the category click handler relies on.
   */
  private ArrayList<TabPaneContent> groups = new ArrayList<TabPaneContent>();

  /**
   * Editor per property name, keyed by group id; onSelect writes back only properties registered
   * here, so a property with no editor is never written from the UI.
   */
  private Map<String,Map<String, Component>> componentsByGroup = new HashMap<String,Map<String,Component>>();

  private StackedPaneEx stackedPane;

  private Grid categoryGrid;

  private ButtonPanel buttonPanel;

  private final DriverStyleSheet styleSheet;

  /**
   * Configuration that we load or create in this panel, which will be saved from configManager at the end
   */
  private DataSourceConfiguration configuration;

  /**
   * driver sepcific properties
   */
  private Properties driverProperties = new Properties();

  /**
   * scope to use for the configuration manager
   */
  private final int scope;

  /**
   * value of url field, which could be needed in select method, because here are some merged editors without own id
   */
  private String url;

  /**
   * Value of database classname field, which could be needed in select method, because here are some merged editors without own id
   */
  private String databaseClassname;

  /**
   * Value of driver classname field, which could be needed in select method, because here are some merged editors without own id
   */
  private String driverClassname;

  /**
   * Creates the panel for editing the given configuration.
   *
   * @param host
   *          the DataSourceModule
   * @param messages
   *          the messages
   * @param contentPane
   *          the content pane to use
   * @param configuration
   *          the configuration to show
   * @param scope
   *          the scope for the name of the configuration
   * @param styleSheet
   *          list of known DriverProperties to edit
   */
  public DataSourceConfigPanel( DataSourceModule host, Msg messages, ContentPane contentPane, DataSourceConfiguration configuration, int scope, DriverStyleSheet styleSheet )
  {
    this.host = host;
    this.messages = messages;
    this.contentPane = contentPane;
    this.configuration = configuration;
    this.scope = scope;
    this.styleSheet = styleSheet;
    // Captured once and written back first by onSelect; nothing in this class reassigns them
    // afterwards.
    url = configuration.getUrl();
    databaseClassname = configuration.getDatabaseClassname();
    driverClassname = configuration.getDriverClassname();
    // driverProperties must be filled before buildLayout, which hands it to the custom page, and
    // buildCategories needs the pages buildLayout creates.
    loadDriverProperties();
    buildLayout();
    buildCategories();
  }

  /**
   * gets the driver specific properties from the configuration
   */
  private void loadDriverProperties()
  {
    // Properties is a Hashtable, so a null value returned by getProperty would throw
    // NullPointerException here.
    for( String prop : configuration.getDriverSpecificProperties() )
    {
      driverProperties.put( prop, configuration.getProperty( prop ) );
    }
    removeGeneralProperties( driverProperties );
  }

  /**
   * remove properties which are treated special from properties
   *
   * @param properties the properties to remove the general properties from
   */
  private void removeGeneralProperties( Properties properties )
  {
    // These keys are handled by dedicated setters or editors, so removing them keeps them out of
    // the free-form custom page and out of the raw copy onSelect writes back for the DefaultDriver
    // style sheet.
    properties.remove( "databaseClassName" );
    properties.remove( "driverClassName" );
    properties.remove( "driverLibrary" );
    properties.remove( "password" );
    properties.remove( "savePassword" );
    properties.remove( "url" );
    properties.remove( "user" );
    properties.remove( "catalog" );
    properties.remove( "initSQL" );
    properties.remove( "validationQuery" );
    properties.remove( "datasource_catalog" );
    properties.remove( "datasource_schema" );
  }

  /**
   * add the categories to select, at start show the first category and on selection of a category show the correct content
   */
  private void buildCategories()
  {
    // Only the first button gets the selected style, matching the first page that is pushed after
    // the loop.
    boolean first = true;

    for( final TabPaneContent pane : groups )
    {
      Button button = new Button( pane.getName(), pane.getIcon() );
      button.setStyleName( "configmanager.catbutton" + (first ? "selected" : "") );
      button.addActionListener( new ActionListener()
      {
        public void actionPerformed( ActionEvent ev )
        {
          // The clicked button's index i selects groups.get(i), which works because buttons were
          // added to categoryGrid in the same order as groups; every other button is reset to the
          // unselected style.
          for( int i = 0; i < categoryGrid.getComponentCount(); i++ )
          {
            Component category = categoryGrid.getComponent( i );
            if( category.equals( ev.getSource() ) )
            {
              ((Button)category).setStyleName( "configmanager.catbuttonselected" );
              TabPaneContent selectedpane = groups.get( i );
              stackedPane.push( selectedpane );
              showCategory( selectedpane );
            }
            else
            {
              ((Button)category).setStyleName( "configmanager.catbutton" );
            }
          }
        }
      } );
      categoryGrid.add( button );
      stackedPane.add( pane );
      first = false;
    }
    // When the style sheet yields no group and is not DefaultDriver, groups is empty and get(0)
    // throws IndexOutOfBoundsException.
    TabPaneContent firstGroup = groups.get( 0 );
    stackedPane.push( firstGroup );
    showCategory( firstGroup );
  }

  /**
   * create the layout parts: the button panel, the category list and an editor for every driver property, grouped by category
   */
  private void buildLayout()
  {
    // In the bottom-to-top split, the first child, the button panel, takes a 35-pixel strip at the
    // bottom; the inner split puts the 250-pixel category list left of the stacked pages.
    SplitPane splitPane = new SplitPane( SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP, new Extent( 35 ) );
    add( splitPane );
    buttonPanel = new ButtonPanel();
    splitPane.add( buttonPanel );

    SplitPane contentSplitPane = new SplitPane( SplitPane.ORIENTATION_HORIZONTAL_LEFT_RIGHT, new Extent( 250 ) );
    splitPane.add( contentSplitPane );
    ContentPane catPanel = new ContentPane();
    contentSplitPane.add( catPanel );
    categoryGrid = new Grid( 1 );
    categoryGrid.setRenderId( "catTable" );
    categoryGrid.setInsets( new Insets( 5 ) );
    catPanel.add( categoryGrid );

    stackedPane = new StackedPaneEx();
    contentSplitPane.add( stackedPane );

    Map<String, TabPaneContent> groupContent = new HashMap<String, TabPaneContent>();
    // The first property seen with a given group creates that group's page; every property then
    // adds a label and its editor as one row of that page's grid.
    for (int i = 0; i < styleSheet.getPropertyCount(); i++)
    {
      DriverProperty property = styleSheet.getDriverProperty( i );
      String group = property.getGroup();
      // A property with a null group gets no page, so if it has an editor the groupContent lookup
      // below returns null and throws NullPointerException.
      if( group != null && !groupContent.containsKey( group ) )
      {
        addGroup( groups, groupContent, property, group );
      }

      final String name = property.getName();
      String displayname = property.getDisplayName();
      if( displayname == null || displayname.length() == 0 )
      {
        // An empty display name falls back to a localized message keyed by the raw property name.
        displayname = DialogUtils.getInstance( ApplicationInstance.getActive().getLocale() ).getMsg( name );
      }
      Label label = new Label( displayname );
      label.setToolTipText( property.getHelp() );
      Component editor = createEditor( property );
      // Non-alphanumerics are stripped for the render id, e.g. "driver.class-name" becomes
      // "driverclassname".
      String editorName = property.getName().replaceAll( "[^A-Za-z0-9]","" );
      if (editor != null)
      {
        editor.setRenderId( editorName );
        // Component 0 is the two-column grid addGroup put into the page, so label then editor fill
        // exactly one row.
        groupContent.get( group ).getComponent( 0 ).add( label );
        groupContent.get( group ).getComponent( 0 ).add( editor );
        // Registered under the raw property name rather than the render id, because onSelect uses
        // these keys as configuration property names.
        componentsByGroup.get( group ).put( name, editor );
      }
    }

    // For the DefaultDriver style sheet a last page shows the remaining driverProperties; it is
    // not in componentsByGroup, so onSelect copies driverProperties itself instead of reading
    // editors.
    if (styleSheet.getDisplayName().equals( "DefaultDriver" ))
    {
      TabPaneContent group = new TabPaneContent( messages.getMsg( "driver.group.custom" ), new StaticImageReference( "/com/inet/remote/gui/template/images/datasource/otherOptions_32.png" ) );
      group.add( new PropertyEditorGrid( new Properties(), driverProperties ) );
      groups.add( group );
    }
  }

  /**
   * creates the category page with icon and editor grid for the given group and registers it
   */
  private void addGroup( List<TabPaneContent> groups, Map<String, TabPaneContent> groupContent, DriverProperty property, String group )
  {
    String groupname = property.getGroupDisplayName();
    if (groupname == null || groupname.length() == 0)
    {
      // Without a group display name, the group id itself is used as the message key.
      groupname = messages.getMsg( group );
    }

    // Only the segment after the last dot picks the icon, e.g. "x.security" gives "security" and
    // "permission_32.png"; a group without a dot uses the whole id because lastIndexOf returns -1.
    String iconName = groupIcons.get( group.substring( group.lastIndexOf( "." ) + 1 ) );

    StaticImageReference img = null;
    // The resource is checked on the classpath first; a missing icon is logged at debug level only
    // and replaced by the default icon.
    if( this.getClass().getResource( "/com/inet/remote/gui/template/images/datasource/" + iconName ) != null )
    {
      img = new StaticImageReference( "/com/inet/remote/gui/template/images/datasource/" + iconName );
    }
    else
    {
      if( AngularApplicationServlet.LOGGER.isDebug() )
      {
        AngularApplicationServlet.LOGGER.debug( messages.getMsg( "driver.group.iconNotFound", iconName, group ) );
      }
      img = new StaticImageReference( "/com/inet/remote/gui/template/images/datasource/" + groupIcons.get( "default" ) );
    }
    TabPaneContent tmp = new TabPaneContent( groupname, img );
    Grid contentGrid = new Grid( 2 );
    contentGrid.setInsets( new Insets( 5, 10, 5, 0 ) );
    TabPaneLayoutData layoutData = new TabPaneLayoutData();
    layoutData.setTitle( groupname );
    // The page title goes on the grid's TabPaneLayoutData while the category button uses the
    // TabPaneContent name; both get the same groupname.
    contentGrid.setLayoutData( layoutData );
    tmp.add( contentGrid );
    groups.add( tmp );
    groupContent.put( group, tmp );

    // An empty editor map per group lets buildLayout register editors for this group right after
    // the page is created.
    componentsByGroup.put( group, new HashMap<String,Component>() );
  }


  /**
   * create an editor for the DriverProperty
   *
   * @param property the property to create the editor for
   * @return the editor
   */
  private Component createEditor( DriverProperty property )
  {
    final String name = property.getName();
    final int type = property.getType();
    // Type 1 builds a choice list or text field, 3 a true/false list, 4, 5 and 8 a path field with
    // chooser button, 6 a catalog combo with refresh, 7 a password field with save checkbox, 9 no
    // editor, anything else a text field.
    switch ( type )
    {
      case 1:
        if( property.hasValueChoice() )
        {
          // Each choice pairs the stored key with its trimmed display text, listed in the map's
          // key iteration order.
          Map valueChoice = property.getValueChoice();
          Set set = valueChoice.keySet();
          ChoiceItem[] valueList = new ChoiceItem[set.size()];
          int i = 0;
          for( Object key : set )
          {
            valueList[i++] = new ChoiceItem( key.toString(), valueChoice.get( key ).toString().trim() );
          }
          SelectField field = new SelectField( valueList );
          String value = configuration.getProperty( name );
          // The current value is looked up as a key; a match builds a new ChoiceItem that equals
          // the list entry, since equals compares key and value, otherwise "" is selected, which
          // is not a ChoiceItem.
          Object aliasValue = valueChoice.get( value );
          if (aliasValue != null)
          {
            field.setSelectedItem( new ChoiceItem( value, aliasValue.toString().trim() ) );
          }
          else
          {
            field.setSelectedItem( "" );
          }
          field.setWidth( new Extent( 450 ) );
          return field;
        }
        else
        {
          TextField textField = new TextField();
          textField.setWidth( new Extent( 450 ) );
          textField.setText( configuration.getProperty( name ) );
          return textField;
        }
      case 3:
        SelectField field = new SelectField( new Object[] { "true", "false" } );
        field.setWidth( new Extent( 450 ) );
        // Index 0 is "true"; any other stored value, including null, selects "false", and onSelect
        // writes the chosen string back.
        if( "true".equals( configuration.getProperty( name ) ) )
        {
          field.setSelectedIndex( 0 );
        }
        else
        {
          field.setSelectedIndex( 1 );
        }
        return field;
      case 4:
      case 5:
      case 8:
        Grid folder = new Grid( 2 );
        final TextField pathField = new TextField();
        pathField.setWidth( new Extent( 420 ) );
        pathField.setText( configuration.getProperty( name ) );
        Button fileChooser = new Button( EchoSessionUtils.getIcon( "openFile.gif" ) );
        fileChooser.addActionListener( new ActionListener()
        {
          // Kept in a field so the close listener below can read the result and selected file of
          // the chooser it belongs to.
          private ServerFileChooser chooser;

          @Override
          public void actionPerformed( ActionEvent ev )
          {
            try
            {
              // Types 4 and 5 open the chooser with mode 0 and type 8 with mode 1; the path field
              // changes only when the chooser result is 1.
              if( 5 == type || 4 == type )
              {
                chooser = new ServerFileChooser( 0, pathField.getText(), new WindowPaneListener()
                {
                  @Override
                  public void windowPaneClosing( WindowPaneEvent closeEvent )
                  {
                    if( chooser.getResult() == 1 )
                    {
                      pathField.setText( chooser.getSelectedFile().getAbsolutePath() );
                    }
                  }
                } );
              }
              else if( 8 == type )
              {
                chooser = new ServerFileChooser( 1, pathField.getText(), new WindowPaneListener()
                {
                  @Override
                  public void windowPaneClosing( WindowPaneEvent closeEvent )
                  {
                    if( chooser.getResult() == 1 )
                    {
                      pathField.setText( chooser.getSelectedFile().getAbsolutePath() );
                    }
                  }
                } );
              }
            }
            catch( RuntimeException e )
            {
              // A RuntimeException while opening the chooser is shown in a dialog and does not
              // propagate out of the handler.
              new MessageDialog( "Access Error", "ServerFileChooser could not be opened: " + e.getMessage(), 2 );
            }
          }
        } );
        folder.add( pathField );
        folder.add( fileChooser );
        return folder;
      case 6:
        Grid dbPanel = new Grid( 2 );
        dbPanel.setColumnWidth( 1, new Extent( 1, Extent.PERCENT ) );
        // The initial list is fetched with errorIfNotFound false so opening the panel shows no
        // dialog; the refresh button passes true.
        final ComboBox driverCombo = new ComboBox( fetchCatalogs( false ).toArray() );
        driverCombo.setText( configuration.getProperty( name ) );
        driverCombo.setWidth( new Extent( 420 ) );
        dbPanel.add( driverCombo );
        ResourceImageReference resourceImageReference = EchoSessionUtils.getIcon( "refresh.gif" );
        Button button = new Button( resourceImageReference );
        button.setRenderId( "btnRefresh" );

        button.addActionListener( new ActionListener()
        {
          public void actionPerformed( ActionEvent e )
          {
            // After reloading the list the user's typed text is kept; only an empty text is
            // replaced by the first catalog, if there is one.
            String text = driverCombo.getText();
            driverCombo.setListModel( new DefaultListModel( fetchCatalogs( true ).toArray() ) );
            if (text != null && text.length() > 0)
            {
              driverCombo.setText( text );
            }
            else if( driverCombo.getListModel().size() > 0 )
            {
              driverCombo.setText( driverCombo.getListModel().get( 0 ).toString() );
            }
          }
        } );

        RowLayoutData refreshLayoutData = new RowLayoutData();
        Row row = new Row();
        row.setBorder( new Border( 1, Color.BLACK, Border.STYLE_NONE ) );
        row.add( button );
        refreshLayoutData.setAlignment( Alignment.ALIGN_LEFT );
        button.setLayoutData( refreshLayoutData );

        dbPanel.add( row );
        return dbPanel;
      case 7:
        // The grid holding the password field and save checkbox is recognized in onSelect by the
        // property name "password".
        Grid passwordPanel = new Grid( 2 );
        passwordPanel.setWidth( new Extent( 450 ) );
        passwordPanel.setColumnWidth( 0, new Extent( 250 ) );
        PasswordField passwordField = new PasswordField();
        passwordField.setWidth( new Extent( 250 ) );
        passwordField.setText( configuration.getProperty( name ) );
        CheckBox savePassword = new CheckBox( messages.getMsg( "savingpassword" ) );
        savePassword.setSelected( configuration.isSavePassword() );
        GridLayoutData passwordLayoutData = new GridLayoutData();
        passwordLayoutData.setAlignment( Alignment.ALIGN_LEFT );
        savePassword.setLayoutData( passwordLayoutData );
        passwordPanel.add( passwordField );
        passwordPanel.add( savePassword );
        return passwordPanel;
      case 9:
        // A null editor makes buildLayout skip both label and editor, so this property is neither
        // shown nor written back.
        return null;
      default:
        TextField componentField = new TextField();
        componentField.setWidth( new Extent( 450 ) );
        componentField.setText( configuration.getProperty( name ) );
        return componentField;
    }
  }

  /**
   * get catalogs
   *
   * @param errorIfNotFound show an error if no catgories are found
   */
  private List<String> fetchCatalogs( boolean errorIfNotFound )
  {
    // The temporary configuration gets an empty "database" property before listing catalogs, and
    // removeTemporary in finally runs on every path.
    TemporaryConfigHolder helper = getHelper();
    DataSourceConfiguration configuration = helper.createTemporary();
    configuration.addProperty( "database", "" );
    List<String> catalogs = new ArrayList<String>();
    try
    {
      catalogs = configuration.getCatalogs();
      // A null catalog list becomes an empty list, so the combo always gets a non-null array.
      if( catalogs == null )
      {
        catalogs = new ArrayList<String>();
        if( errorIfNotFound )
        {
          new MessageDialog( "", messages.getMsg( "dsc.connectionInvalid" ), 2 );
        }
      }
    }
    catch( Exception e )
    {
      // On an exception the message is logged and, with errorIfNotFound, shown only when debug
      // logging is on; otherwise the empty list comes back without any dialog.
      if( AngularApplicationServlet.LOGGER.isDebug() )
      {
        AngularApplicationServlet.LOGGER.debug( e.getMessage() );
        if( errorIfNotFound )
        {
          new MessageDialog( "", e.getMessage(), 2 );
        }
      }
    }
    finally
    {
      helper.removeTemporary();
    }
    return catalogs;
  }

  /**
   * show the heading and description of the given category in the content pane
   *
   * @param category the category to show
   */
  private void showCategory( TabPaneContent category )
  {
    // The shared content pane is cleared and refilled with a header such as "Connection - MyDB"
    // plus the style sheet description.
    contentPane.removeAll();
    Column col = new Column();
    contentPane.add( col );
    Label header = new Label( category.getName() + " - " + configuration.getConfigurationName() );
    header.setStyleName( "heading2" );
    col.add( header );
    col.add( new Label( styleSheet.getDescription() ) );
  }

  /**
   * the buttons OK and Cancel will be added here
   */
  protected class ButtonPanel extends ContentPane
  {

    private Label statusLabel;

    private Button okButton;

    public ButtonPanel()
    {
      // Two columns: the status label on the left and the button row on the right in 20 percent of
      // the width.
      Grid grid = new Grid( 2 );
      grid.setWidth( new Extent( 100, Extent.PERCENT ) );
      grid.setHeight( new Extent( 100, Extent.PERCENT ) );
      grid.setColumnWidth( 1, new Extent( 20, Extent.PERCENT ) );
      add( grid );

      statusLabel = new Label( "" );
      GridLayoutData statusLayoutData = new GridLayoutData();
      statusLayoutData.setInsets( new Insets( 5 ) );
      statusLabel.setLayoutData( statusLayoutData );
      grid.add( statusLabel );

      Row rwButtons = new Row();
      rwButtons.setCellSpacing( new Extent( 5 ) );
      GridLayoutData panelLayoutData = new GridLayoutData();
      panelLayoutData.setInsets( new Insets( 5 ) );
      panelLayoutData.setAlignment( Alignment.ALIGN_RIGHT );
      rwButtons.setLayoutData( panelLayoutData );
      grid.add( rwButtons );

      Button btnCancel = new Button( messages.getMsg( "cancel" ) );
      btnCancel.addActionListener( new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          // Cancel saves nothing; the host rebuilds its tabs for this configuration name, dropping
          // the edits made here.
          host.buildTabs(scope, configuration.getConfigurationName());
        }
      } );

      okButton = new Button( messages.getMsg( "ok" ) );
      okButton.addActionListener( new ActionListener()
      {
        public void actionPerformed( ActionEvent e )
        {
          // An existing configuration with this name and scope is removed and a fresh one created,
          // so the saved configuration holds only what onSelect writes; the panel's field then
          // refers to the new object.
          String name = configuration.getConfigurationName();
          if( DataSourceConfigurationManager.exists( name, scope ) )
          {
            DataSourceConfigurationManager.removeDatasourceConfiguration( name, scope );
          }
          configuration = DataSourceConfigurationManager.createDataSourceConfiguration( name, scope );
          save();
          host.buildTabs( scope, name );
        }

        private void save()
        {
          // onSelect must fill the new configuration from the editors before it is persisted.
          onSelect( configuration );
          DataSourceConfigurationManager.saveDataSourceConfiguration( configuration, scope );
        }
      } );

      // The container context is read here so the client platform can decide the button order
      // below.
      ContainerContext ctx = (ContainerContext)ApplicationInstance.getActive().getContextProperty( ContainerContext.CONTEXT_PROPERTY_NAME );
      Button btnCheckCon = new Button( messages.getMsg( "dsc.checkConnection" ) );
      btnCheckCon.addActionListener( new ActionListener()
      {
        private DataSourceConfiguration tempConfiguration;

        @Override
        public void actionPerformed(ActionEvent ev)
        {
          tempConfiguration = getHelper().createTemporary();

          try
          {
            // validate signals failure by throwing; any Throwable shows the invalid dialog with
            // the exception, and finally removes the temporary configuration whenever one was
            // created.
            tempConfiguration.validate();
            String validmsg = messages.getMsg( "dsc.connectionValid" );
            new MessageDialog( "", validmsg, 0 );
          }
          catch(Throwable e)
          {
            new MessageDialog( messages.getMsg( "dsc.connectionInvalid" ), e.toString(), e, 2 );
            return;
          }
          finally
          {
            if (tempConfiguration != null)
            {
              getHelper().removeTemporary();
            }
          }
        }
      } );
      rwButtons.add( btnCheckCon );

      // The connection check button always comes first; Windows clients get OK before Cancel, all
      // others Cancel before OK.
      String platform = ctx.getClientProperties().getString( "navigatorPlatform" ).toLowerCase();
      if( platform.startsWith( "win" ) )
      {
        rwButtons.add( okButton );
        rwButtons.add( btnCancel );
      }
      else
      {
        rwButtons.add( btnCancel );
        rwButtons.add( okButton );
      }
    }

  }

  /**
   * fills the props of configuration with the values of the controls.
   *
   * @param configuration
   *          the configuration to work on
   */
  @Override
  public void onSelect( DataSourceConfiguration configuration )
  {
    configuration.setUrl( url );
    configuration.setDriverClassname( driverClassname );
    configuration.setDatabaseClassname( databaseClassname );

    // Records whether a password checkbox was read; if none was, the save-password flag is forced
    // to false after the loop.
    boolean savePassword = false;
    Object[] groups = componentsByGroup.keySet().toArray();
    for( int i=0;i<groups.length;i++)
    {
      Object[] propNames = componentsByGroup.get( groups[i]).keySet().toArray();

      for( int j=0; j < propNames.length;j++)
      {
        Object comp = componentsByGroup.get( groups[i] ).get( propNames[j] );
        String propName = propNames[j].toString();
        // Text fields store trimmed text, select fields store a ChoiceItem's key or the trimmed
        // item string such as "true", and grids are scanned child by child.
        if( comp instanceof TextField )
        {
          configuration.addProperty( propName, ((TextField)comp).getText().trim() );
        }
        else if( comp instanceof SelectField )
        {
          Object item = ((SelectField)comp).getSelectedItem();
          if (item != null)
          {
            if (item instanceof ChoiceItem)
            {
              configuration.addProperty( propName, ((ChoiceItem)item).key );
            }
            else
            {
              configuration.addProperty( propName, item.toString().trim() );
            }
          }
        }
        else if( comp instanceof Grid )
        {
          Grid grid = (Grid)comp;
          for( int k=0; k < grid.getComponentCount(); k++ )
          {
            if( grid.getComponent( k ) instanceof TextField )
            {
              // Text from composite editors is not trimmed; for "password" it goes through
              // setPassword instead of being added as a plain property.
              String text = ((TextField)grid.getComponent( k )).getText();
              if( propName.equals( "password" ) )
              {
                configuration.setPassword( text );
              }
              else
              {
                configuration.addProperty( propName, text );
              }
            }
            else if( grid.getComponent( k ) instanceof CheckBox )
            {
              if( propName.equals( "password" ) )
              {
                // Only the checkbox of the "password" editor is read; checkboxes under other
                // property names are ignored.
                configuration.setSavePassword( ((CheckBox)grid.getComponent( k )).isSelected() );
                savePassword = true;
              }
            }
            else if( grid.getComponent( k ) instanceof SelectField )
            {
              Object item = ((SelectField)grid.getComponent( k )).getSelectedItem();
              if (item != null)
              {
                if (item instanceof ChoiceItem)
                {
                  configuration.addProperty( propName, ((ChoiceItem)item).key );
                }
                else
                {
                  configuration.addProperty( propName, item.toString().trim() );
                }
              }
            }
            else if( grid.getComponent( k ) instanceof ComboBox )
            {
              // The catalog combo stores its trimmed text, which may be a typed name not present
              // in the list.
              String item = ((ComboBox)grid.getComponent( k )).getText();
              if( item != null )
              {
                configuration.addProperty( propName, item.toString().trim() );
              }
            }

          }
        }
      }
    }
    if( !savePassword )
    {
      configuration.setSavePassword( false );
    }

    if (styleSheet.getDisplayName().equals( "DefaultDriver" ))
    {
      // The remaining driver properties are added after the editor values, including keys the user
      // entered on the custom page.
      for (Map.Entry<Object, Object> entry : driverProperties.entrySet())
      {
        configuration.addProperty( entry.getKey().toString(), entry.getValue().toString() );
      }
    }
  }

  /**
   * Pairs a stored property value, the key, with its display text, which toString returns for the
   * select field; equals compares both so a freshly built item can select the matching list entry.
   */
  private class ChoiceItem
  {
    private final String key;
    private final String value;

    /**
     * @param key the property value
     * @param value the display name
     */
    private ChoiceItem( String key, String value )
    {
      this.key = key;
      this.value = value;
    }

    @Override
    public String toString()
    {
      return value;
    }

    @Override
    public boolean equals( Object obj )
    {
      return obj instanceof ChoiceItem && key.equals( ((ChoiceItem)obj).key ) && value.equals( ((ChoiceItem)obj).value );
    }
  }
}
