/*
 * Builds the ad hoc viewer screen: it creates the ad hoc config with a request handler for the
 * current locale, clears render state left in the session, and puts the wizard panel and the
 * preview pane into a resizable split pane. If the handler factory throws
 * ServiceNotFoundException, only a message dialog is added and the viewer fields stay null. A
 * cancel listener handles the show and finish actions by asking for a data source password when
 * needed and refreshing the preview, and a property change listener updates the browser title and
 * reopens a collapsed split.
 */
package com.inet.remote.gui.modules.adhoc;

import com.inet.adhoc.base.AHConfigBase;
import com.inet.adhoc.base.AHHelpProvider;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableBoolean;
import com.inet.adhoc.io.IRequestHandlerFactory;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.RequestFactory;
import com.inet.remote.gui.EchoSessionUtils;
import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.echo2.PreventSelectionSplitPane;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.components.PasswordDialog;
import com.inet.remote.gui.style.AdHocStyles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Locale;

import javax.management.ServiceNotFoundException;
import javax.servlet.http.HttpSession;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * Panel containing the Ad-Hoc Reporting Viewer.
 */
public class AdHocViewerPane extends ContentPane
{

    /**
     * Null when ad hoc reporting is unavailable; refreshViewer checks for this.
     */
    private AdhocPanel viewer;

    private AdHocPreviewPane previewPane;

    private SplitPane splitPane;

    /**
     * Separator position restored when the page changes while the split is collapsed to 50 px or
     * less.
     */
    private int defaultSplitPosition = 350;

    private final Msg messages;


    /**
     * @param handlerFactory factory for the request handler
     * @param provider the help provider
     * @param messages the translations
     */
    public AdHocViewerPane(IRequestHandlerFactory handlerFactory, AHHelpProvider provider, Msg messages)
    {
        this.messages = messages;

        RequestFactory requestFactory = new RequestFactory();
        ApplicationInstance applicationInstance = ApplicationInstance.getActive();
        // Without an active application instance the JVM default locale is used.
        Locale locale = applicationInstance == null ? Locale.getDefault() : applicationInstance.getLocale();
        AHConfigBase config;
        try
        {
            config = new AHConfigBase( handlerFactory.createRequestHandler( locale ), requestFactory );
            HttpSession session = EchoSessionUtils.getEchoSession( applicationInstance );
            // Clears the render state, render data and render error of an earlier viewer in the
            // same session so the new preview does not pick them up.
            session.removeAttribute( "ahRenderState" );
            session.removeAttribute( "ahRenderData" );
            session.removeAttribute( "ahRenderError" );
            config.setHelpProvider( provider );
        }
        catch( ServiceNotFoundException ex )
        {
            // Ad hoc reporting is not available
            add( new MessageDialog( "Ad Hoc Reporting",
                                    "Ad hoc reporting is currently disabled on this server",
                                    2 ) );
            return;
        }

        splitPane = new PreventSelectionSplitPane();
        splitPane.setOrientation( SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP );
        splitPane.setStyleName( AdHocStyles.splitViewer.getName() );
        // The separator starts at 0 px; the page change listener and the preview's render move it
        // later.
        splitPane.setSeparatorPosition( new Extent( 0, Extent.PX ) );
        splitPane.setRenderId( "viewerSplitPane" );

        viewer = new AdhocPanel( config, messages, splitPane );
        viewer.setLocale( locale );
        // the render button takes its height from the split pane
        viewer.getNavigationBar().getRenderButton().setHeightComponent( splitPane );

        // The preview pane gets the same split pane so it can move the separator before rendering.
        previewPane = new AdHocPreviewPane( messages, splitPane, viewer );

        // Preview pane is added first and the wizard panel second.
        splitPane.add( previewPane );
        splitPane.add( viewer );
        splitPane.setResizable( true );

        add( splitPane );

        attachListeners();
    }

    public AdhocPanel getViewer()
    {
        return viewer;
    }

    private void attachListeners()
    {
        viewer.setCancelListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                String actionCommand = e.getActionCommand();
                final IResponse response = (IResponse)e.getSource();

                // Only the show and finish actions trigger a preview, and only once the Report
                // page has a value.
                if( "ACTION_SHOW".equals( actionCommand ) || "ACTION_FINISH".equals( actionCommand ) )
                {
                    if( viewer.getPage( PageType.Report ).getVO() == null )
                    {
                        return;
                    }

                    HashMap propMap = response.getProperties();
                    if( propMap != null && propMap.containsKey( "KEY_PASSWORD_REQUIRED" ) )
                    {
                        XMLSerializable passwordRequired = (XMLSerializable)propMap.get( "KEY_PASSWORD_REQUIRED" );
                        XMLSerializable datasourceName = (XMLSerializable)propMap.get( "KEY_DATASOURCE_NAME" );
                        // A password dialog opens only when the response carries a true password
                        // flag; the data source name defaults to "---" when the response has none.
                        if( passwordRequired instanceof XMLSerializableBoolean
                                && ( (XMLSerializableBoolean)passwordRequired ).getValue() )
                        {
                            String datasource = "---";
                            if( datasourceName != null )
                            {
                                datasource = datasourceName.toString();
                            }
                            new PasswordDialog( datasource, viewer, messages );
                        }
                    }
                    // The preview is refreshed whether or not a password dialog was opened.
                    previewPane.refresh();
                }
            }
        } );

        viewer.addPropertyChangeListener( new PropertyChangeListener()
        {

            @Override
            public void propertyChange( PropertyChangeEvent evt )
            {
                final String propertyName = evt.getPropertyName();
                final boolean pageChanged = "PROP_PAGE_CHANGE".equals( propertyName );
                // A user data change counts only when its old value is the Report page type.
                final boolean datafileChanged = "PROP_USER_DATA_CHANGE".equals( propertyName )
                        && evt.getOldValue() == PageType.Report;

                if( pageChanged || datafileChanged )
                {
                    setWindowTitle( viewer.getTitle() );
                }

                // A page change reopens a split collapsed to 50 px or less, for example 30 px
                // becomes 350 px.
                if( pageChanged && splitPane.getSeparatorPosition().getValue() <= 50 )
                {
                    splitPane.setSeparatorPosition( new Extent( defaultSplitPosition ) );
                }
            }
        } );
    }

    /**
     * Set the current browser title
     * 
     * @param title The title to display
     */
    protected void setWindowTitle( String title )
    {
        ApplicationInstance instance = ApplicationInstance.getActive();
        // Sets the title of the application's default window.
        instance.getDefaultWindow().setTitle( title );
    }

    /**
     * Restarts the wizard of the viewer
     */
    public void refreshViewer()
    {
        // Does nothing when construction stopped because the service was not found.
        if( viewer != null )
        {
            viewer.startWizard();
        }
    }
}
