/*
 * Builds an Echo2 module that hosts the ad hoc viewer inside the current application template. It
 * also supplies the module's name, description, icons, path, color and required permission.
 * getContent delegates to buildContent, which creates a content pane, puts it into the active
 * template, then adds an AdHocViewerPane and refreshes it. The pane and viewer are kept in fields
 * so the refresh handler can reach them later, where a data view, data source or report page is
 * reloaded and its value object reselected. Name and description come from a message bundle looked
 * up anew for the calling thread's client locale on every call.
 */
package com.inet.remote.gui.modules.adhoc;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.base.AHHelpProvider;
import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.io.IRequestHandlerFactory;
import com.inet.adhoc.server.cache.impl.permissions.WebPermissions;
import com.inet.http.servlet.ClientLocale;
import com.inet.permissions.Permission;
import com.inet.remote.gui.EchoSessionUtils;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.MainRemoteApplication;
import com.inet.remote.gui.ModuleManager;
import com.inet.remote.gui.StaticImageReference;
import com.inet.remote.gui.i18n.Msg;
import com.inet.remote.gui.modules.adhoc.page.AdHocPage;
import com.inet.remote.gui.template.DefaultTemplate;

import java.io.IOException;
import java.net.URL;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.ResourceImageReference;

public class AdHocResources implements AHHelpProvider, IModule
{

    /**
     * Replaced each time buildContent runs.
     */
    private ContentPane contentPane;

    /**
     * Null until buildContent has run, which the refresh handler checks before touching it.
     */
    private AdHocViewerPane viewer;

    /**
     * Must run while an Echo2 application instance is active, because that instance is cast to
     * MainRemoteApplication. It returns the whole template, not just the content pane.
     */
    public ContentPane buildContent( ModuleManager moduleManager )
    {
        MainRemoteApplication app = (MainRemoteApplication)ApplicationInstance.getActive();
        IRequestHandlerFactory uriFactory = IRequestHandlerFactory.getStaticInstance();

        this.contentPane = new ContentPane()
        {
            // Only the "module_refresh_requested" input is handled here; every other input falls
            // through to the default ContentPane handling in the else branch.
            @Override
            public void processInput( String inputName, Object inputValue )
            {
                if( "module_refresh_requested".equals( inputName ) )
                {
                    // When checkForRedirectToAccessDenied returns true for this module, nothing is
                    // reloaded.
                    if( ModuleManager.checkForRedirectToAccessDenied( AdHocResources.this ) )
                    {
                        return;
                    }
                    if( viewer != null )
                    {
                        final AdhocPanel panel = viewer.getViewer();
                        if( panel != null )
                        {
                            PageType type = panel.getCurrentPage().getPageType();
                            // Only data view, data source and report pages are reloaded; any other
                            // page type is left untouched.
                            switch( type )
                            {
                                case DataView:
                                case Datasource:
                                case Report:
                                    AdHocPage currentPage = panel.getCurrentPage();
                                    // The value object is captured before showPage so it can be
                                    // reselected on whatever page is current afterwards.
                                    VO vo = null;
                                    if( currentPage != null )
                                    {
                                        vo = currentPage.getVO();
                                    }
                                    panel.showPage( type, true );
                                    AdHocPage page = panel.getCurrentPage();
                                    // Reselects only if a value object was captured and the page
                                    // now shown has the same type as before. If showPage ends on
                                    // another page type, the old selection is dropped.
                                    if( vo != null && page != null && ( page.getPageType() == type ) )
                                    {
                                        page.select( vo );
                                        // Report pages get the selection only, while data view and
                                        // data source pages also notify the panel of a data
                                        // change.
                                        if( type != PageType.Report )
                                        {
                                            panel.notifyDataChange( vo );
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                else
                {
                    super.processInput( inputName, inputValue );
                }
            }

            // Besides the normal disposal, removes the "ahRenderData" attribute from the active
            // Echo session.
            @Override
            public void dispose()
            {
                super.dispose();
                EchoSessionUtils.getEchoSession( ApplicationInstance.getActive() ).removeAttribute( "ahRenderData" );
            }
        };

        // The template is put into layout mode and given the content pane and title before the
        // viewer is created, so the viewer lands in a pane already placed in the template.
        DefaultTemplate template = app.getTemplateProvider().getCurrentTemplate();
        template.setLayout( true );
        template.insertContent( contentPane );
        template.setTitle( getName(), getName(), this );

        viewer = new AdHocViewerPane( uriFactory, this, createMessages() );
        contentPane.add( viewer );
        // The viewer is refreshed once right after being added, before the template is returned.
        viewer.refreshViewer();

        return template;
    }

    /**
     * A new bundle is built per call from the thread's client locale with this class's loader, so
     * texts follow the locale of whichever request calls getName or getDescription.
     */
    private Msg createMessages()
    {
        return Msg.getInstance( ClientLocale.getThreadLocale(), "com.inet.adhoc.base.i18n.LanguageResources",
            getClass().getClassLoader() );
    }

    @Override
    public String getDescription()
    {
        return createMessages().getMsg( "Application.description" );
    }

    @Override
    public String getIconUrl()
    {
        return "/com/inet/remote/gui/template/images/mod_adhoc.png";
    }

    @Override
    public URL getBigIconUrl( int iconSize )
    {
        // Picks the smallest icon at least as large as requested: 20 or 32 gives adhoc_32.png, 40
        // gives adhoc_48.png, 64 gives adhoc_128.png. Names resolve relative to this class's
        // package, and getResource yields null if the file is absent.
        if( iconSize <= 32 )
        {
            return this.getClass().getResource( "adhoc_32.png" );
        }
        if( iconSize <= 48 )
        {
            return this.getClass().getResource( "adhoc_48.png" );
        }
        return this.getClass().getResource( "adhoc_128.png" );
    }

    @Override
    public String getName()
    {
        return createMessages().getMsg( "Application.name" );
    }

    @Override
    public String getPath()
    {
        return "/adhoc.embedded";
    }

    @Override
    public Permission getRequiredPermission()
    {
        return WebPermissions.MODULE_ADHOC;
    }

    @Override
    public boolean isInternal()
    {
        return true;
    }

    /**
     * Create an image reference for an image of the adhoc base images folder
     * @param name file name
     * @return image reference to the resource
     */
    public static ResourceImageReference getImageReference( String name )
    {
        return new StaticImageReference( "/com/inet/adhoc/base/images/" + name );
    }

    /**
     * Create an image reference for an image of the adhoc base images folder
     * @param name file name
     * @return image reference to the resource
     */
    public static ResourceImageReference getImage( String name )
    {
        // Goes through AdHocImages exactly as getIcon does, unlike getImageReference, which builds
        // a StaticImageReference directly.
        return AdHocImages.getImage( name );
    }

    /**
     * Create an image reference for an icon of the adhoc base images folder
     * @param name file name
     * @return image reference to the resource
     */
    public static ResourceImageReference getIcon( String name )
    {
        return AdHocImages.getImage( name );
    }

    //-- AHHelpProvider --

    @Override
    public URL getURL( HelpType helpType )
    {
        // Appends the help type's page to a fixed base. A malformed result is logged and null is
        // returned, so callers must allow for null.
        try
        {
            return new URL( "http://localhost/" + helpType.getPage() );
        }
        catch( IOException e )
        {
            AHBaseUtils.logException( e );
            return null;
        }
    }

    @Override
    public void showHelp( URL url )
    {
        //no implementation here
    }

    @Override
    public void hideHelp()
    {
        //no implementation here
    }

    @Override
    public TYPE getType()
    {
        // Marks the module as Echo based, matching getContent returning the Echo template built by
        // buildContent.
        IModule.TYPE type = IModule.TYPE.ECHO;
        return type;
    }

    @Override
    public Object getContent( ModuleManager m )
    {
        // Every call builds fresh content, replacing the pane and viewer held in the fields.
        return buildContent( m );
    }

    @Override
    public String getColor()
    {
        return "#238199";
    }

    @Override
    public void setContent( URL url )
    {
        //we don't need this
    }
}
