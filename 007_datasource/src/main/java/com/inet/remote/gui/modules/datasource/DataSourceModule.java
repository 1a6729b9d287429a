/*
 * Provides the data source management module of the remote GUI as one content pane whose children
 * are replaced wholesale to switch views. There are three views: tabs listing the configurations
 * of each scope, an editor for one configuration, and a driver chooser for a new one.
 * createContent must run first, because it creates contentPane and fetches the template that the
 * other view methods write into. buildTabs adds a tab for each of scopes 1, 2 and 4 that is
 * readable and activates the one for the requested scope. showConfiguration and the new-name
 * dialog set tabPane to null, so a refresh request rebuilds the tabs only while the tab view is
 * showing. Message texts are looked up again on each use, for the current thread's client locale.
 */
package com.inet.remote.gui.modules.datasource;

import com.inet.http.servlet.ClientLocale;
import com.inet.permissions.Permission;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.MainRemoteApplication;
import com.inet.remote.gui.ModuleManager;
import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.echo2.InputDialog;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.template.DefaultTemplate;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.config.datasource.widget.DriverStyleSheet;
import com.inet.report.config.datasource.widget.DriverStyleSheetFactory;

import java.net.URL;
import java.util.Locale;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.event.WindowPaneEvent;
import nextapp.echo2.app.event.WindowPaneListener;
import nextapp.echo2.extras.app.TabPane;
import nextapp.echo2.extras.app.layout.TabPaneLayoutData;

public class DataSourceModule implements IModule
{

    /**
     * Root pane of the module; every view method clears it and adds a fresh vertical split pane,
     * so it must have been created by createContent before any of them runs.
     */
    private ContentPane contentPane;

    /**
     * Current template taken in createContent; showConfiguration later changes its title to show
     * the edited configuration.
     */
    private DefaultTemplate template;

    /**
     * Kept in a field so the closing listener can read the result and the entered value from the
     * dialog that fired it.
     */
    private InputDialog nameInputDialog;

    /**
     * Created lazily by getStyleSheetFactory and reused. Because it is transient it is not
     * serialized with the module, and the getter creates it again whenever it is null.
     */
    private transient DriverStyleSheetFactory styleSheetFactory;

    /**
     * {@link TabPane} used for tabs to create/edit configurations in scopes
     */
    private TabPane tabPane;

    /**
     * @return the styleSheetFactory
     */
    private DriverStyleSheetFactory getStyleSheetFactory()
    {
        if( styleSheetFactory == null )
        {
            // Without an active application instance the JVM default locale is used. The locale in
            // effect at the first call stays with the cached factory.
            ApplicationInstance active = ApplicationInstance.getActive();
            styleSheetFactory = DriverStyleSheetFactory.getInstance( active == null ? Locale.getDefault() : active.getLocale() );
        }
        return styleSheetFactory;
    }

    /**
     * Creates the module content with the scope tabs inside the current template.
     * 
     * @param manager the module manager
     * @return the template containing the module content
     */
    public ContentPane createContent( ModuleManager manager )
    {
        final ApplicationInstance active = ApplicationInstance.getActive();

        contentPane = new ContentPane()
        {

            /**
             * {@inheritDoc}
             */
            @Override
            public void processInput( String inputName, Object inputValue )
            {
                // A refresh request rebuilds the tab view and keeps the active scope and the
                // selected item; every other input goes to the default ContentPane handling.
                if( "module_refresh_requested".equals( inputName ) )
                {
                    // If this check returns true, the refresh stops here and nothing is rebuilt.
                    if( ModuleManager.checkForRedirectToAccessDenied( DataSourceModule.this ) )
                    {
                        return;
                    }

                    // tabPane is null while the configuration editor or the driver chooser is
                    // shown, so a refresh there leaves that view untouched.
                    if( tabPane != null )
                    {
                        // get scope and name of selected data source
                        int scope = tabPane.getActiveTabIndex();
                        // The active index is a position among the tabs actually added, not a
                        // scope value, so the scope is read back from the pane itself.
                        Component tabComponent = tabPane.getComponent( scope );
                        if( tabComponent instanceof DataSourceScopePane )
                        {
                            DataSourceScopePane pane = (DataSourceScopePane)tabComponent;
                            String selectedName = pane.getSelectedName();

                            // rebuild the source scope panes
                            buildTabs( pane.getScope(), selectedName );
                        }
                    }
                }
                else
                {
                    super.processInput( inputName, inputValue );
                }
            }
        };

        // Fills contentPane with the tab view before it is inserted into the template.
        showDefaultTab();

        // The active instance is cast to MainRemoteApplication; any other application type makes
        // this cast throw ClassCastException.
        template = ( (MainRemoteApplication)active ).getTemplateProvider().getCurrentTemplate();
        template.setLayout( true );
        template.insertContent( contentPane );
        template.setTitle( getName(), getName(), this );

        return template;
    }

    /**
     * Add one {@link DataSourceScopePane} to the {@link TabPane} with given title
     * 
     * @param pane The pane used for tabs
     * @param scope The scope of the configurations shown in the tab
     * @param title The tab title
     * @param selectName Name of item to select or <code>null</code> to select nothing.
     * @return true if in the {@link TabPane} the number of tabs has increased.
     */
    private boolean addTab( TabPane pane, int scope, String title, String selectName )
    {
        // An unreadable scope gets no tab; the returned flag lets buildTabs compute tab indices
        // from the tabs that were really added.
        if( DataSourceConfigurationManager.isReadable( scope ) )
        {
            TabPaneLayoutData layoutData = new TabPaneLayoutData();
            layoutData.setTitle( title );

            DataSourceScopePane tab = new DataSourceScopePane( this, scope, getMessages(), getStyleSheetFactory() );
            tab.setLayoutData( layoutData );
            // A null selectName leaves the new pane with nothing selected.
            tab.selectByName( selectName );

            pane.add( tab );
            return true;
        }
        return false;
    }

    /**
     * @return retrieve or get the message with current locale and the specific message bundle.
     */
    private Msg getMessages()
    {
        // A new lookup on each call uses the current thread's client locale, so texts follow
        // whichever locale that thread carries.
        return Msg.getInstance( ClientLocale.getThreadLocale(), "com.inet.report.config.datasource.swing.DialogResources", getClass().getClassLoader() );
    }

    /**
     * Show a configuration for editing in one {@link DataSourceConfigPanel}
     * 
     * @param dataSource The configuration, not <code>null</code>
     * @param scope Determines the title prefix
     * @param sheet The driver stylesheet used for editing
     */
    void showConfiguration( DataSourceConfiguration dataSource, int scope, DriverStyleSheet sheet )
    {
        // Clearing tabPane marks the tab view as gone; the refresh handler checks this before
        // rebuilding anything.
        tabPane = null;
        contentPane.removeAll();
        SplitPane splitPane = new SplitPane( SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM );
        splitPane.setStyleName( "configmanager.subtitle" );
        contentPane.add( splitPane );

        ContentPane topLeftContent = new ContentPane();
        topLeftContent.setStyleName( "configmanager.subtitle" );
        splitPane.add( topLeftContent );

        // When no sheet matches the configuration, the factory's default sheet is used.
        if( sheet == null )
        {
            sheet = getDefaultDriverStyleSheet();
        }
        String title = null;
        // Scopes 1, 2 and 4 start the title with the system, user or temporary tab text; for
        // example, scope 2 and a configuration named Sales give the user tab text followed by
        // "/Sales".
        switch( scope )
        {
            case 1:
                title = getMessages().getMsg( "dsm.systemtab" );
                break;
            case 2:
                title = getMessages().getMsg( "dsm.usertab" );
                break;
            case 4:
                title = getMessages().getMsg( "dsm.temptab" );
                break;
            default:
                break;
        }
        // item title of module
        title += "/" + dataSource.getConfigurationName();
        template.setTitle( getName(), title, this );
        DataSourceConfigPanel configPanel = new DataSourceConfigPanel( this, getMessages(), topLeftContent, dataSource, scope, sheet );
        splitPane.add( configPanel );
    }

    /**
     * @return a default {@link DriverStyleSheet}
     */
    private DriverStyleSheet getDefaultDriverStyleSheet()
    {
        return getStyleSheetFactory().getDefaultDriverStyleSheet();
    }

    /**
     * Opens a configuration using the {@link DataSourceConfigPanel}
     * 
     * @param selectedName the name of the configuration
     * @param scope the scope of the configuration
     */
    public void openConfiguration( String selectedName, int scope )
    {
        // Loads the configuration and picks its driver stylesheet, then switches contentPane to
        // the editor view.
        DataSourceConfiguration selectedConfig = DataSourceConfigurationManager.getDataSourceConfiguration( selectedName, scope );
        DriverStyleSheet styleSheet = getStyleSheetFactory().getDriverStylesheetByDataSourceConfiguration( selectedConfig );
        showConfiguration( selectedConfig, scope, styleSheet );
    }

    /**
     * Opens a pop-up dialog prompting for a new configuration name and checks that it is not yet used within the specified scope.
     * 
     * @param scope The scope in which uniqueness is enforced.
     */
    void showNewNameDialog( final int scope )
    {
        // The suggested name is the manager's unique variant of "datasourceName" in this scope, so
        // accepting the default passes the uniqueness check below.
        nameInputDialog = new InputDialog( getMessages().getMsg( "create.EnterName" ), getMessages().getMsg( "create.EnterName_msg" ), DataSourceConfigurationManager.getUniqueName( "datasourceName", scope ), false,
                                           false, null, new WindowPaneListener()
                                           {

                                               @Override
                                               public void windowPaneClosing( WindowPaneEvent e )
                                               {
                                                   // A result of 0 ends the dialog without action; any
                                                   // other result goes on with the entered text, and a
                                                   // null text also ends it.
                                                   if( nameInputDialog.getResult() != 0 )
                                                   {
                                                       String newName = nameInputDialog.getStringValue();
                                                       if( newName == null )
                                                           return;

                                                       // A name containing '/' is answered with the
                                                       // name-taken message, and closing that message
                                                       // reopens this dialog for the same scope.
                                                       if( newName.indexOf( '/' ) >= 0 )
                                                       {
                                                           new MessageDialog( getMessages().getMsg( "create.NameTaken" ), getMessages().getMsg( "create.NameTaken_msg" ), 2 )
                                                                                                                                                                                 .addWindowPaneListener( new WindowPaneListener()
                                                                                                                                                                                 {
                                                                                                                                                                                     @Override
                                                                                                                                                                                     public void windowPaneClosing( WindowPaneEvent e )
                                                                                                                                                                                     {
                                                                                                                                                                                         // ask again for a name
                                                                                                                                                                                         showNewNameDialog( scope );
                                                                                                                                                                                     }
                                                                                                                                                                                 } );
                                                           return;
                                                       }

                                                       // If getUniqueName returns a string other than the
                                                       // entered name, the name counts as used in this
                                                       // scope, and the user is shown the message and asked
                                                       // again.
                                                       if( !newName.equals( DataSourceConfigurationManager.getUniqueName( newName, scope ) ) )
                                                       {
                                                           new MessageDialog( getMessages().getMsg( "create.NameTaken" ), getMessages().getMsg( "create.NameTaken_msg" ), 2 )
                                                                                                                                                                                 .addWindowPaneListener( new WindowPaneListener()
                                                                                                                                                                                 {
                                                                                                                                                                                     @Override
                                                                                                                                                                                     public void windowPaneClosing( WindowPaneEvent e )
                                                                                                                                                                                     {
                                                                                                                                                                                         // ask again for a name
                                                                                                                                                                                         showNewNameDialog( scope );
                                                                                                                                                                                     }
                                                                                                                                                                                 } );
                                                           return;
                                                       }

                                                       // As in showConfiguration, clearing tabPane stops
                                                       // refresh requests from rebuilding over the driver
                                                       // chooser.
                                                       tabPane = null;
                                                       contentPane.removeAll();
                                                       SplitPane splitPane = new SplitPane( SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM );
                                                       splitPane.setStyleName( "configmanager.subtitle" );
                                                       contentPane.add( splitPane );

                                                       ContentPane topLeftContent = new ContentPane();
                                                       topLeftContent.setStyleName( "configmanager.subtitle" );
                                                       splitPane.add( topLeftContent );

                                                       DriverSelectionPane driverSelectionPane = new DriverSelectionPane( DataSourceModule.this, getMessages(), scope, newName, getStyleSheetFactory() );
                                                       splitPane.add( driverSelectionPane );

                                                   }

                                               }
                                           }, false );
        // Stops '/' from being typed in the dialog's input, the same character that the closing
        // listener checks for.
        nameInputDialog.setDisabledCharacters( new char[]
        {
            '/',
        } );
    }

    /**
     * Show the first {@link DataSourceScopePane} tab with no selection.
     */
    void showDefaultTab()
    {
        // Scope 1 with no selection activates the first added tab.
        buildTabs( 1, null );
    }

    /**
     * Clear the complete content pane and add a top level pane with the description and a label and tabs to choose an entry.
     * 
     * @param scope The scope, used to determine the active tab
     * @param selectName If non-<code>null</code> the name of an existing item of the specified <code>scope</code>. It is used to select the item in the new
     *            created {@link DataSourceScopePane}
     */
    void buildTabs( int scope, String selectName )
    {
        // The old tab pane and its scope panes are discarded and built again, so their state comes
        // only from selectName.
        contentPane.removeAll();
        SplitPane splitPane = new SplitPane( SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM );
        splitPane.setStyleName( "configmanager.subtitle" );
        contentPane.add( splitPane );

        ContentPane topLeftContent = new ContentPane();
        topLeftContent.setStyleName( "configmanager.subtitle" );
        Column left = new Column();
        topLeftContent.add( left );
        Label leftLabel = new Label( getMessages().getMsg( "editlist" ) );
        leftLabel.setStyleName( "heading2" );
        left.add( leftLabel );
        left.add( new Label( getMessages().getMsg( "dsm.description" ) ) );
        splitPane.add( topLeftContent );

        tabPane = new TabPane();
        // Only the tab of the requested scope gets selectName; the other tabs start with nothing
        // selected.
        boolean hasSystemTab = addTab( tabPane, 1, getMessages().getMsg( "dsm.systemtab" ), scope == 1 ? selectName : null );
        // The user tab title adds the JVM's user.name system property in parentheses.
        boolean hasUserTab = addTab( tabPane, 2, getMessages().getMsg( "dsm.usertab" ) + " (" + System.getProperty( "user.name" ) + ")", scope == 2 ? selectName : null );
        addTab( tabPane, 4, getMessages().getMsg( "dsm.temptab" ), scope == 4 ? selectName : null );
        splitPane.add( tabPane );

        // select the given tab
        switch( scope )
        {
            // Indices shift when scopes are unreadable: for scope 4 with no system tab but a user
            // tab, the index is 0 + 1 = 1. Any scope other than 2 and 4 activates index 0.
            default:
                tabPane.setActiveTabIndex( 0 );
                break;
            case 2:
            {
                int i = 0;
                if( hasSystemTab )
                    i++;
                tabPane.setActiveTabIndex( i );
                break;
            }
            case 4:
            {
                int i = 0;
                if( hasSystemTab )
                    i++;
                if( hasUserTab )
                    i++;
                tabPane.setActiveTabIndex( i );
                break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        return getMessages().getMsg( "dsm.subtitle" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getIconUrl()
    {
        return "/com/inet/remote/gui/template/images/mod_datasource.gif";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getBigIconUrl( int size )
    {
        // Picks the smallest listed image that is at least the requested size: up to 32 gives
        // datasource_32.png, 33 to 48 gives datasource_48.png, and larger sizes give
        // datasource_128.png; for example, 40 yields the 48 file.
        if( size <= 32 )
        {
            return getClass().getResource( "/com/inet/remote/gui/angular/weblib/inet/img/datasource_32.png" );
        }
        if( size <= 48 )
        {
            return getClass().getResource( "/com/inet/remote/gui/angular/weblib/inet/img/datasource_48.png" );
        }
        return getClass().getResource( "/com/inet/remote/gui/angular/weblib/inet/img/datasource_128.png" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return getMessages().getMsg( "dds.title" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath()
    {
        return "/datasource.embedded";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Permission getRequiredPermission()
    {
        return DatasourceServerPlugin.PERMISSION_DATASOURCE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInternal()
    {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TYPE getType()
    {
        return TYPE.ECHO;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getColor()
    {
        return "#5E2399";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean availableInRecovery()
    {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getContent( ModuleManager server )
    {
        // Delegates to createContent, so each call builds a new content pane and inserts it into
        // the current template.
        return createContent( server );
    }

}
