package com.inet.remote.gui.modules.adhoc;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.base.AHConfigBase;
import com.inet.adhoc.base.AHHelpProvider;
import com.inet.adhoc.base.i18n.ErrorCodes;
import com.inet.adhoc.base.model.AHCommand;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.AHConstants;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageChecker;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableBoolean;
import com.inet.adhoc.base.xml.XMLSerializableInteger;
import com.inet.adhoc.base.xml.XMLSerializableLong;
import com.inet.adhoc.base.xml.XMLSerializableString;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.ResponseException;
import com.inet.remote.gui.MainRemoteApplication;
import com.inet.remote.gui.ModuleNotOperableException;
import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.echo2.ConfirmationDialog;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.components.PasswordDialog;
import com.inet.remote.gui.modules.adhoc.page.AdHocPage;
import com.inet.remote.gui.modules.adhoc.page.ChartPage;
import com.inet.remote.gui.modules.adhoc.page.ColumnsPage;
import com.inet.remote.gui.modules.adhoc.page.CrosstabPage;
import com.inet.remote.gui.modules.adhoc.page.DataViewPage;
import com.inet.remote.gui.modules.adhoc.page.DatasourcePage;
import com.inet.remote.gui.modules.adhoc.page.DocumentPage;
import com.inet.remote.gui.modules.adhoc.page.FilterPage;
import com.inet.remote.gui.modules.adhoc.page.GroupPage;
import com.inet.remote.gui.modules.adhoc.page.MailingLabelPage;
import com.inet.remote.gui.modules.adhoc.page.ReportSelectPage;
import com.inet.remote.gui.modules.adhoc.page.SummaryPage;
import com.inet.remote.gui.modules.adhoc.page.VisualLinkPage;
import com.inet.remote.gui.style.AdHocStyles;
import com.inet.report.BaseUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.TaskQueueHandle;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.WindowPaneEvent;
import nextapp.echo2.app.event.WindowPaneListener;

/**
 * A panel which represents the main working area in the Ad-Hoc designer.
 * From here the layout flow (page progression) is ruled and also the general content
 * like Toolbar or help button is available
 */
public class AdhocPanel extends ContentPane implements AHConstants, ActionListener
{
    /** Pattern to match simple HTML-like tags (opening and closing). */
    private static final Pattern HTML_TAG_PATTERN = Pattern.compile( "</?(?:html|body|p|div|br|head|title)>", Pattern.CASE_INSENSITIVE );

    private HashMap<PageType, AdHocPage> pages = new HashMap<PageType, AdHocPage>();

    private ContentPane pageContainer = new ContentPane();

    private AdHocToolbar navigationBar;

    private ActionListener cancelListener;

    private AHConfigBase config;

    private RequestWorker workerThread;

    private boolean handlingResponse;

    private Long lastUpdate;

    /**
     * {@link ActionListener} for the payload of the server response
     */
    private ActionListener responseListener = new ActionListener()
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            // The source of the event is the server response, as sent by sendRequest and
            // RequestWorker.
            final IResponse response = (IResponse)e.getSource();
            try
            {
                // While this flag is set, propertyListener drops every change, so loading the
                // response values into a page is not echoed back to the server as user input. The
                // finally block clears it even if handling throws.
                handlingResponse = true;
                handleResponse( response );
            }
            catch( Throwable t )
            {
                // Errors while applying a response are only logged, so a faulty response never
                // propagates into the Echo2 event that delivered it.
                BaseUtils.error( t );
            }
            finally
            {
                handlingResponse = false;
            }
        }
    };

    /**
     * {@link PropertyChangeListener}, which listens for property changes
     * of the {@link AdHocPage} and delegates them to the server.
     * Events in the adhoc lib, e.g. selecting a column in the list
     */
    private PropertyChangeListener propertyListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange( final PropertyChangeEvent evt )
        {
            // Changes fired while a response is being applied come from code, not from the user,
            // and would otherwise loop back as new requests.
            if( handlingResponse )
            {
                // ignore property changes when we set the response values
                return;
            }
            // The event is abused as a carrier: the old value holds the PageType and the new value
            // the changed VO, see notifyDataChange.
            PageType pt = (PageType)evt.getOldValue();
            VO vo = (VO)evt.getNewValue();

            ActionListener toolbarListener = new ActionListener()
            {
                @Override
                public void actionPerformed( ActionEvent e )
                {
                    // update toolbar
                    IResponse response = (IResponse)e.getSource();
                    updateNavigation( response.getAvailablePageTypes(), response.getEnabledPageTypes(),
                                      response.getCurrentPage().getPageType() );

                    // notify main application of data change
                    firePropertyChange( "PROP_USER_DATA_CHANGE", evt.getOldValue(), evt.getNewValue() );
                }
            };
            // Source and target page are the same, so the server stays on the page and only takes
            // the data. The toolbar listener then refreshes the navigation without swapping the
            // page.
            IRequest request = getConfig().getReqFactory().createPageRequest( pt, pt, vo, true );
            sendRequest( request, toolbarListener, pt.name(), false );

        }
    };

    private final Msg messages;

    private ApplicationInstance application;

    private TaskQueueHandle taskQueue;

    private int revision;

    private final SplitPane splitPane;

    private boolean uploadActive = false;

    private boolean storeActive = false;

    private boolean downloadDumpActive = false;

    private boolean downloadRptActive = false;

    private int uploadLimit = -1;

    private boolean dataViewMode;

    private List<PageType> availablePageTypes;

    private PageChecker.WARNING warning;

    private ConfirmationDialog confirmationDialog;

    /**
     * @param config the Ad-Hoc configuration
     * @param messages {@link Msg}
     * @param splitPane the split pane whose separator is adjusted by this panel
     */
    public AdhocPanel( AHConfigBase config, Msg messages, SplitPane splitPane )
    {
        this.config = config;
        this.messages = messages;
        this.splitPane = splitPane;
        this.application = ApplicationInstance.getActive();

        initLayout();
    }

    /**
     * Initialize all Layout stuff with navigationBar, container for all pages and the currently selected page
     */
    private void initLayout()
    {
        navigationBar = new AdHocToolbar( messages, this );
        // The report page is the first page shown; getCurrentPage relies on the container holding
        // exactly one page at index 0.
        pageContainer.add( getPage( PageType.Report ) );
        updateDescription( PageType.Report );

        // Header split with the toolbar on top at a fixed height of 46 pixels. This local pane is
        // separate from the splitPane field passed to the constructor.
        SplitPane splitPane = new SplitPane( SplitPane.ORIENTATION_VERTICAL_TOP_BOTTOM, new Extent( 46, Extent.PX ) );
        splitPane.add( navigationBar );
        splitPane.add( pageContainer );

        add( splitPane );
        splitPane.setStyleName( AdHocStyles.splitHeader.getName() );

        navigationBar.setFallbackListener( this );
    }

    public AHConfigBase getConfig()
    {
        return config;
    }

    /**
     * Manages the navigation in the Ad-Hoc designer
     * 
     * @param event {@link ActionEvent}
     */
    @Override
    public void actionPerformed( ActionEvent event )
    {
        String action = event.getActionCommand();
        if( "ACTION_CANCEL".equals( action ) )
        {
            // forward Action to closing of window
            if( cancelListener != null )
            {
                cancelListener.actionPerformed( event );
            }
        }
        else if( "ACTION_FINISH".equals( action ) )
        {
            handleFinish( event );
        }
        else if( "ACTION_SHOW".equals( action ) )
        {
            handleShow( event );
        }
        else if( "ACTION_MINIMIZE".equals( action ) )
        {
            // forward Action to closing of window
            // maximizing / minimizing works the same as closing at the moment
            if( cancelListener != null )
            {
                cancelListener.actionPerformed( event );
            }
        }
        else if( "ACTION_MAXIMIZE".equals( action ) )
        {
            // forward Action to closing of window
            // maximizing / minimizing works the same as closing at the moment
            if( cancelListener != null )
            {
                cancelListener.actionPerformed( event );
            }
        }
        else if( "ACTION_BACK".equals( action ) )
        {
            // go to previous page
            navigateTo( PageType.Previous );
        }
        else if( "ACTION_NEXT".equals( action ) )
        {
            // go to next page
            navigateTo( PageType.Next );
        }
        else
        {
            // check if the event corresponds to a page.. open this directly
            PageType type = null;
            try
            {
                // Any other action command is tried as a PageType name; an unknown name leaves
                // type null and no navigation happens.
                type = PageType.valueOf( action );
            }
            catch( RuntimeException e )
            {
                // eat exception but let type = null
            }

            // show this page if it isn't the current page
            if( type != null && type != getCurrentPage().getPageType() )
            {
                navigateTo( type );
            }

            // adjust the divider between report and page
            adjustSeparatorPosition();
        }
    }

    /**
     * Sets a separator position, so the pagination bar is fully visible
     */
    public void adjustSeparatorPosition()
    {
        // get the current separator position
        Extent sepPos = splitPane.getSeparatorPosition();

        // compare it to the height and position of the pages button
        // if the pages button is not visible on the top of the page, set the split
        // position to the top of the page
        Extent height = getNavigationBar().getRenderButton().getDeterminedHeight();
        // Either value can be null before the client has rendered, in which case the separator is
        // left unchanged.
        if( height != null && sepPos != null )
        {
            // check that the button is in the frame of the page (150 is just an approximation here)
            if( height.getValue() - sepPos.getValue() <= 150 )
            {
                // Moves the separator near the top so that the pages button stays visible.
                splitPane.setSeparatorPosition( new Extent( 50 ) );
            }
        }
    }

    private void handleFinish( ActionEvent event )
    {
        if( cancelListener != null )
        {
            AdHocPage activePage = getCurrentPage();
            VO pageData = activePage.getVO();
            
            // The VO is copied so the request does not share state with the page that the response
            // will reload.
            IRequest request = getConfig().getReqFactory().createPageRequest( activePage.getPageType(), activePage.getPageType(), pageData != null ? pageData.copy() : pageData, false );
            // Asks the server to pre-render the report along with this request.
            request.getProperties().put( "KEY_PRE_RENDER", new XMLSerializableBoolean( true ) );
            
            sendRequest( request, cancelListener, "ACTION_FINISH", false );
            // if the current page is the report page after the request, reload it
            if( getCurrentPage().getPageType() == PageType.Report )
            {
               // sendRequest is synchronous here, so the current page already reflects the server
               // response when this check runs.
               showPage(PageType.Report, false);
            }
        }
    }

    /**
     * Show the report without navigating to another page
     *
     * @param event
     */
    private void handleShow( ActionEvent event )
    {
        if( cancelListener != null )
        {
            AdHocPage activePage = getCurrentPage();
            VO pageData = activePage.getVO();
            IRequest request = getConfig().getReqFactory().createPageRequest( activePage.getPageType(), activePage.getPageType(), pageData != null ? pageData.copy() : pageData, false );
            // same is done as in handleFinish, but without switching to report
            sendRequest( request, cancelListener, "ACTION_SHOW", false );
        }
    }

    /**
     * Sends a request to the request handler, asking for {@link Page} with the
     * defined {@link PageType}
     * The {@link IResponse} is handled by {@link #handleResponse(IResponse)} in the main thread.
     * 
     * @param page needed {@link PageType}
     */
    public void navigateTo( PageType page )
    {
        AdHocPage curPage = getCurrentPage();

        // proceed with navigation
        IRequest request = getConfig().getReqFactory().createPageRequest( curPage.getPageType(), page, curPage.getVO(), false );

        // add the last update
        long defaultUpdate = System.currentTimeMillis();
        // A null lastUpdate falls back to the current time. showPage and resetLastUpdate set it to
        // 0 instead.
        long suppUpdate = lastUpdate != null ? lastUpdate : defaultUpdate;
        XMLSerializableLong serLastUpdate = new XMLSerializableLong( suppUpdate );
        request.getProperties().put( "KEY_LAST_UPDATE", serLastUpdate );
        sendRequest( request, responseListener, page.name(), false );
    }

    /**
     * Sends a start wizard request to the server and passes it down
     */
    public void startWizard()
    {
        IRequest initRequest = getConfig().getReqFactory().createInitRequest( ApplicationInstance.getActive().getLocale() );
        ActionListener initResponseListener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // set the upload flag which is returned by the init
                HashMap<String, XMLSerializable> response = ((IResponse)e.getSource()).getProperties();
                if( response != null )
                {
                    // Missing or non-boolean flags count as false, see getFlag.
                    uploadActive = getFlag( response, "KEY_UPLOAD_ACTIVE" );
                    storeActive = getFlag( response, "KEY_STORE_ACTIVE" );
                    downloadDumpActive = getFlag( response, "KEY_DOWNLOAD_DUMP_ACTIVE" );
                    downloadRptActive = getFlag( response, "KEY_DOWNLOAD_RPT_ACTIVE" );

                    XMLSerializable xmlSerializable = response.get( "KEY_UPLOAD_LIMIT" );
                    if( xmlSerializable instanceof XMLSerializableInteger )
                    {
                        // uploadLimit stays -1 unless the init response carries an integer limit.
                        uploadLimit = ((XMLSerializableInteger)xmlSerializable).getValue();
                    }
                }
                navigationBar.updateButtonVisibility();
                // The init response also carries the first page, so it goes through the normal
                // response handling after the flags are read.
                responseListener.actionPerformed( e );
            }
        };
        sendRequest( initRequest, initResponseListener, "startWizard", false );
    }

    private boolean getFlag( HashMap<String, XMLSerializable> inInitReult, String inName )
    {
        boolean result = false;
        XMLSerializable serializable = inInitReult.get( inName );
        if( serializable instanceof XMLSerializableBoolean )
        {
            result = ((XMLSerializableBoolean)serializable).getValue();
        }
        return result;
    }

    /**
     * This method is invoked from the EventThread of the {@link ApplicationInstance}.<br>
     * The main task is to update the navigation bar and set the new page of the {@link IResponse}<br>
     * 
     * @param response from the Ad-Hoc server
    */
    private synchronized void handleResponse( IResponse response )
    {
        Page p = response.getCurrentPage();

        PageType pageType = p.getPageType();
        AdHocPage page = getPage( pageType );

        updateDescription( pageType );
        
        AHHelpProvider.HelpType helpType = AHBaseUtils.mapPageToHelpType( pageType );
        AHHelpProvider helpProvider = this.config.getHelpProvider();
        helpProvider.showHelp( helpProvider.getURL( helpType ) );

        if( pageType == PageType.Report )
        {
            // Store the last update
            XMLSerializable s = response.getProperties().get( "KEY_LAST_UPDATE" );
            if( s != null )
            {
                // Only report page responses update the stored timestamp that later requests send
                // as KEY_LAST_UPDATE.
                lastUpdate = ((XMLSerializableLong)s).getValue();
            }
        }

        if( response.getAvailablePageTypes() != null )
        {
            // Data view mode is true when the server offers the DataView page; a null list keeps
            // the previous mode.
            dataViewMode = response.getAvailablePageTypes().contains( PageType.DataView );
        }

        // The ready report must be set before load so the page can use it while loading its data.
        page.setProperty( "KEY_READY_REPORT", response.getProperties().get( "KEY_READY_REPORT" ) );
        page.load( p.getPageData() );
        page.select( p.getUserChoices() );
        // The page objects are cached per type, so an identity check is enough to see whether a
        // swap is needed.
        if( page != getCurrentPage() )
        {
            // show the new selected page instead of the old one
            pageContainer.removeAll();
            pageContainer.add( page );
        }
        updateNavigation( response.getAvailablePageTypes(), response.getEnabledPageTypes(), pageType );
    }

    /**
     * Sets the view's title and description to the actual {@link PageType}
     * 
     * @param page the actual {@link PageType}
     */
    private void updateDescription( PageType page )
    {
        // set title of page
        ((MainRemoteApplication)ApplicationInstance.getActive()).getTemplateProvider().getCurrentTemplate().setDescription( messages.getMsg( "PageType." + page ),
                                                                                                                           messages.getMsg( "PageType." + page + ".Desc" ) );
    }

    /**
     * Triggers the {@link #propertyListener} with a dummy event to say that
     * the current user data was changed
     * 
     * @param data {@link VO}
     */
    public void notifyDataChange( VO data )
    {
        final AdHocPage aP = getCurrentPage();
        if( aP != null )
        {
            // trigger the property change with new user data
            propertyListener.propertyChange( new PropertyChangeEvent( aP, "", aP.getPageType(), data ) );
        }
    }

    /**
     * Creates a request for showing a given page.
     * 
     * @param page
     * @param adjustSeperatorPosition Selects, if the method {@link #adjustSeparatorPosition()} should be called.
     *            If so, the divider of the split pane is corrected to the top of the page if required
     */
    public void showPage( PageType page, boolean adjustSeperatorPosition )
    {
        if( page == null )
        {
            AdHocPage currentPage = getCurrentPage();
            if( currentPage != null )
            {
                page = currentPage.getPageType();
            }
        }

        if( page != null )
        {
            AdHocPage curPage = getCurrentPage();
            IRequest request;
            if( curPage != null && curPage.getPageType() != page )
            {
                request = getConfig().getReqFactory().createPageRequest( curPage.getPageType(), page, curPage.getVO(), false );
            }
            else
            {
                request = getConfig().getReqFactory().createReloadRequest( page );
            }
            // adjust the divider between report and page
            if( adjustSeperatorPosition )
            {
                adjustSeparatorPosition();
            }
            // A zero timestamp is sent instead of the current time on this path.
            lastUpdate = new Long( 0L );
            sendRequest( request, responseListener, page.name(), false );
        }
    }

    public void resetLastUpdate()
    {
        lastUpdate = new Long( 0L );
    }

    /**
     * Invoked from the main thread the request will be send to the request handler.<br>
     * The {@link IResponse} will be forwarded to the {@link ActionListener listener}<br>
     * 
     * @param request {@link IRequest}
     * @param listener {@link ActionListener}, for handle the {@link IResponse} from the request handler
     * @param command which will pass to the listener via {@link ActionEvent}.<br>
     *            The listener can decide how to handle the response depending on this command String
     * @param asyncRequest If true, the request is send to a worker thread, else it is processed synchronously
     */
    public void sendRequest( IRequest request, ActionListener listener, String command, boolean asyncRequest )
    {
        if( asyncRequest )
        {
            // Only one background request runs at a time. The older one is flagged so its response
            // is dropped, but its thread is not stopped.
            if( workerThread != null && workerThread.isAlive() )
            {
                workerThread.cancel();
            }
            workerThread = new RequestWorker( request, listener, command );
            workerThread.start();
        }
        else
        {
            // Snapshot of the original properties, taken before KEY_LAST_UPDATE is added, so a
            // retry after a dialog can restore them and add only its own key.
            HashMap<String, XMLSerializable> properties = new HashMap<String, XMLSerializable>();
            if( request.getProperties() != null )
            {
                properties.putAll( request.getProperties() );
            }

            try
            {
                // add the last update
                long defaultUpdate = System.currentTimeMillis();
                long suppUpdate = lastUpdate != null ? lastUpdate : defaultUpdate;
                XMLSerializableLong serLastUpdate = new XMLSerializableLong( suppUpdate );
                if( request.getProperties() != null )
                {
                    request.getProperties().put( "KEY_LAST_UPDATE", serLastUpdate );
                }

                IResponse response = getConfig().getReqHandler().handleRequest( request, false );
                handleRevision( response );
                handleWarning( response );
                // Revision and warning are stored before the listener runs, so the listener
                // already sees the new values.
                listener.actionPerformed( new ActionEvent( response, command ) );
                HashMap<String, XMLSerializable> properties2 = response.getProperties();
                if( properties2 != null && properties2.get( "KEY_STORE_REF_ID" ) instanceof XMLSerializableInteger
                    && properties2.get( "KEY_STORE_SAVE_ID" ) instanceof XMLSerializableInteger )
                {
                    int refID = ((XMLSerializableInteger)properties2.get( "KEY_STORE_REF_ID" )).getValue();
                    int saveID = ((XMLSerializableInteger)properties2.get( "KEY_STORE_SAVE_ID" )).getValue();

                    navigationBar.onLayoutChanged( refID, saveID );

                }
            }
            catch( final ResponseException e )
            {
                // A failed init leaves the module unusable, so the page title is cleared and the
                // error is raised to the caller instead of being shown.
                if( request.getCommand() == AHCommand.Init )
                {
                    // set title of page
                    ((MainRemoteApplication)ApplicationInstance.getActive()).getTemplateProvider().getCurrentTemplate().setDescription( null, "" );

                    throw new ModuleNotOperableException( e.getMessage() );
                }
                if( e.getErrorCode() == ErrorCodes.errorUserStoreDuplicateName.getErrorCodeCC() )
                {
                    // On a duplicate store name, the user is asked whether to overwrite. Only
                    // result 1 resends the request with the overwrite flag.
                    confirmationDialog = new ConfirmationDialog( messages.getMsg( "store.save.Overwrite" ), e.getMessage(), 2, 600, 145,
                        new WindowPaneListener()
                        {
                            @Override
                            public void windowPaneClosing( WindowPaneEvent arg0 )
                            {
                                if( confirmationDialog != null && confirmationDialog.getResult() == 1 )
                                {
                                    properties.put( "KEY_STORE_OVERWRITE", new XMLSerializableBoolean( true ) );
                                    request.getProperties().clear();
                                    request.getProperties().putAll( properties );
                                    confirmationDialog = null;
                                    sendRequest( request, listener, command, asyncRequest );
                                }
                            }
                        } );
                    // The rest of the error handling is skipped; the dialog decides whether the
                    // request is sent again.
                    return;
                }
                XMLSerializable s = e.getProperty( "KEY_PASSWORD_REQUIRED" );
                if( s instanceof XMLSerializableString )
                {
                    String title = ((XMLSerializableString)s).getValue();
                    final PasswordDialog passwordDialog = new PasswordDialog( title, this, messages );
                    passwordDialog.addWindowPaneListener( new WindowPaneListener()
                    {
                        @Override
                        public void windowPaneClosing( WindowPaneEvent arg0 )
                        {
                            if( passwordDialog.isPasswordAccepted() )
                            {
                                if( request.getProperties() != null )
                                {
                                    request.getProperties().clear();
                                    request.getProperties().putAll( properties );
                                }
                                // After the password is accepted, the request is resent
                                // synchronously with its original properties.
                                sendRequest( request, listener, command, false );
                            }
                        }
                    } );
                }
                else
                {
                    showError( e );

                    // When the layout has been removed on the server, the report selection is
                    // cleared and the report page is reloaded.
                    if( e.getErrorCode() == ErrorCodes.layoutRemoved.getErrorCodeCC() )
                    {
                        // reset the report page and reload it
                        getPage( PageType.Report ).select( null );

                        IRequest dataViewRequest = getConfig().getReqFactory().createReloadRequest( PageType.Report );
                        // adjust the divider between report and page
                        adjustSeparatorPosition();
                        lastUpdate = new Long( 0L );
                        sendRequest( dataViewRequest, responseListener, PageType.Report.name(), false );
                    }
                }
            }
        }
    }

    private void handleWarning( IResponse response )
    {
        if( response == null || response.getProperties() == null )
        {
            return;
        }

        // Unknown warning names are ignored and the previous warning is kept.
        XMLSerializable warningParam = response.getProperties().get( "KEY_WARNING" );
        if( warningParam instanceof XMLSerializableString )
        {
            try
            {
                warning = PageChecker.WARNING.valueOf( ((XMLSerializableString)warningParam).getValue() );
            }
            catch( IllegalArgumentException e )
            {
                // in this case ignore warning
            }
        }
    }

    private void handleRevision( IResponse response )
    {
        if( response == null || response.getProperties() == null )
        {
            return;
        }

        XMLSerializable revision = response.getProperties().get( "KEY_REVISION" );
        if( revision instanceof XMLSerializableInteger )
        {
            this.revision = ((XMLSerializableInteger)revision).getValue();
        }
    }

    public int getRevision()
    {
        return revision;
    }

    /**
     * @return the navigation bar
     */
    public AdHocToolbar getNavigationBar()
    {
        return navigationBar;
    }

    /**
     * Sets all PageTypes this report supports with a list of all enabled pages.
     * And the current one the server
     * 
     * @param available a List of {@link PageType PageTypes}
     * @param enabled a List of enabled {@link PageType PageTypes}
     * @param page the current {@link PageType}
     */
    private void updateNavigation( List<PageType> available, List<PageType> enabled, PageType page )
    {
        navigationBar.updateToolbar( available, enabled, page );
        availablePageTypes = available;
    }

    /**
     * Opens a dialog with an error message
     *
     * @param e the occurred error
     */
    public void showError( ResponseException e )
    {
        BaseUtils.error( e );

        // Type 0 marks an informational message rather than a failure.
        if( e.getType() == 0 )
        {
            // this is not a error, so show only an information dialog
            String message = e.getMessage();
            if( message != null )
            {
                message = stripHtmlTags( message );
            }
            new MessageDialog( messages.getMsg( "error.info" ), message, 0 );
        }
        else
        {
            // The cause, if present, is shown in place of the wrapper message.
            String msg = e.getCause() != null ? e.getCause().toString() : e.getMessage();
            if( msg != null )
            {
                msg = stripHtmlTags( msg );
            }
            if( e.hasRemoteStackTrace() )
            {
                new MessageDialog( messages.getMsg( "error.heading" ), msg, e, 2 );
            }
            else
            {
                new MessageDialog( messages.getMsg( "error.warning" ), msg, 1 );
            }
        }
    }

    /**
     * Removes simple HTML-like tags from the given text so the error message is displayed as plain text.
     *
     * @param text the text possibly containing HTML tags, must not be null
     * @return the text with HTML tags removed, or the original text if no tags were found
     */
    private String stripHtmlTags( String text )
    {
        // copy the text between the tags, the builder is only created if a tag was found
        Matcher matcher = HTML_TAG_PATTERN.matcher( text );
        // With no match, the original string is returned unchanged. For example, "<p>a</p>b"
        // becomes "ab".
        StringBuilder result = null;
        int lastEnd = 0;
        while( matcher.find() )
        {
            if( result == null )
            {
                result = new StringBuilder();
            }
            int tagStart = matcher.start();
            if( tagStart > lastEnd )
            {
                result.append( text.substring( lastEnd, tagStart ) );
            }
            lastEnd = matcher.end();
        }
        if( result == null )
        {
            return text;
        }
        if( lastEnd < text.length() )
        {
            result.append( text.substring( lastEnd ) );
        }
        return result.toString();       
    }

    /**
     * @param type the {@link PageType} of the requested {@link AdHocPage}
     * @return the {@link AdHocPage} of the requested {@link PageType}
     */
    public AdHocPage getPage( PageType type )
    {
        // Pages are created lazily, one per type, and are reused afterwards. Only the first four
        // types forward user data changes through propertyListener.
        AdHocPage page = pages.get( type );
        if( page == null )
        {
            switch( type )
            {
                case Report:
                    page = new ReportSelectPage( messages );
                    page.addPropertyChangeListener( "PROP_USER_DATA_CHANGE", propertyListener );
                    break;
                case Datasource:
                    page = new DatasourcePage( messages );
                    page.addPropertyChangeListener( "PROP_USER_DATA_CHANGE", propertyListener );
                    break;
                case VisualLinking:
                    page = new VisualLinkPage( messages );
                    page.addPropertyChangeListener( "PROP_USER_DATA_CHANGE", propertyListener );
                    break;
                case DataView:
                    page = new DataViewPage( messages, this );
                    page.addPropertyChangeListener( "PROP_USER_DATA_CHANGE", propertyListener );
                    break;
                case Column:
                    page = new ColumnsPage( messages, this );
                    break;
                case Filter:
                    page = new FilterPage( messages, this );
                    break;
                case Groups:
                    page = new GroupPage( messages, this );
                    break;
                case Summary:
                    page = new SummaryPage( messages, this );
                    break;
                case Chart:
                    page = new ChartPage( messages );
                    break;
                case Crosstab:
                    page = new CrosstabPage( messages, this );
                    break;
                case MailingLabel:
                    page = new MailingLabelPage( messages );
                    break;
                case Document:
                    page = new DocumentPage( messages );
                    break;
                default:
                    page = new AdHocPage( type );
            }
            page.setController( this );
            pages.put( type, page );
        }
        return page;
    }

    /**
     * Returns the current {@link VO} in the given {@link PageType},
     * if available
     * 
     * @param type the requested {@link PageType}
     * @return the {@link VO} for the {@link PageType} or null
     */
    public VO getPageData( PageType type )
    {
        AdHocPage aP = pages.get( type );
        if( aP != null )
        {
            return aP.getVO();
        }
        return null;
    }

    /**
     * @return The current page.
     */
    public AdHocPage getCurrentPage()
    {
        // The container holds at most one page; null means nothing is shown yet.
        if( pageContainer.getComponentCount() > 0 )
        {
            return (AdHocPage)pageContainer.getComponent( 0 );
        }
        return null;
    }

    /**
     * Sets the {@link ActionListener} for the CancelButton
     * 
     * @param listener a {@link ActionListener}
     */
    public void setCancelListener( ActionListener listener )
    {
        this.cancelListener = listener;
    }

    /**
     * @return the title which has to be displayed in the toolbar
     */
    public String getTitle()
    {
        // getCurrentPage is assumed to be non-null here.
        String page = messages.getMsg( getCurrentPage().getPageType().getI18nKey() );
        String report = ((ReportSelectPage)getPage( PageType.Report )).getSelectedReportName();

        return page + (report == null ? "" : " - " + report);
    }

    public boolean isUploadActive()
    {
        return uploadActive;
    }

    public boolean isStoreActive()
    {
        return storeActive;
    }

    public boolean isDownloadDumpActive()
    {
        return downloadDumpActive;
    }

    public boolean isDownloadRptActive()
    {
        return downloadRptActive;
    }

    /**
     * Gets the {@link ActionListener} for handling the payloads of the server responses 
     * 
     * @return {@link #responseListener}
     */
    public ActionListener getResponseListener()
    {
        return responseListener;
    }

    public int getUploadLimit()
    {
        return uploadLimit;
    }

    /**
     * @return Returns true, if the report is in data view mode, that means
     *         if only the data view page and the report page can be called.
     */
    public boolean isDataViewMode()
    {
        return dataViewMode;
    }

    public PageChecker.WARNING getWarning()
    {
        // The "none" warning is returned as null, so callers only need a null check.
        return warning == PageChecker.WARNING.none ? null : warning;
    }

    /**
     * A worker thread that process requests in the background for the {@link AdhocPanel}.
     */
    private class RequestWorker extends Thread
    {
        private IRequest request;

        private ActionListener listener;

        private String command;

        private boolean cancelled;

        public RequestWorker( IRequest inRequest, ActionListener listener, String command )
        {
            super( "AHWorkerThread" );
            this.request = inRequest;
            this.listener = listener;
            this.command = command;
        }

        /**
         * Fetches the {@link IResponse} from the request handler and starts the listener on the
         * main-thread to further process it in the UI.
         */
        public void run()
        {
            try
            {
                final IResponse response = getConfig().getReqHandler().handleRequest( request, false );
                handleRevision( response );
                if( !cancelled )
                {
                    // The task queue is created on first use and removed after the listener runs,
                    // or when the request was cancelled.
                    if( application != null && taskQueue == null )
                    {
                        taskQueue = application.createTaskQueue();
                    }
                    application.enqueueTask( taskQueue, new Runnable()
                    {
                        /** {@inheritDoc} */
                        @Override
                        public void run()
                        {
                            listener.actionPerformed( new ActionEvent( response, command ) );
                            if( taskQueue != null )
                            {
                                application.removeTaskQueue( taskQueue );
                                taskQueue = null;
                            }
                        }
                    } );
                }
                else
                {
                    if( taskQueue != null )
                    {
                        application.removeTaskQueue( taskQueue );
                        taskQueue = null;
                    }
                }
            }
            catch( ResponseException e )
            {
                // show the exception, if thread is not canceled
                if( !cancelled )
                {
                    // showError runs on this worker thread, not through the task queue.
                    showError( e );
                }
            }
        }

        /**
         * set cancel flag
         */
        void cancel()
        {
            cancelled = true;
        }
    }

}
