/*
 * Plugin entry point that wires the ad hoc reporting module into the server's plugin manager.
 * During registerExtension it registers help-independent pieces: GUI modules, servlets, a combined
 * JavaScript resource, Echo2 services, a configuration structure provider and a permission
 * checker. It also registers a listener that, once the veto phase finishes with no veto, builds
 * the request handler factory on a background thread and hands it to the AdHocServlet created
 * earlier in the same call. restart asks for the factory again, and reset shuts down the static
 * factory instance if one exists.
 */
package com.inet.adhoc.server;

import com.inet.adhoc.io.IRequestHandlerFactory;
import com.inet.adhoc.server.cache.impl.permissions.WebPermissions;
import com.inet.classloader.I18nMessages;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.http.PluginServlet;
import com.inet.permissions.Permission;
import com.inet.permissions.url.PluginPermissionChecker;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.ServerPluginManagerListener;
import com.inet.plugin.help.ConfigHelpProvider;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.plugin.veto.VetoType;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.echo2.EchoApplicationServlet;
import com.inet.remote.gui.modules.adhoc.AdHocResources;
import com.inet.remote.gui.modules.adhoc.AdHocPreviewService;
import com.inet.remote.gui.modules.adhoc.AdhocModule;
import com.inet.remote.gui.modules.adhoc.AdhocServlet;
import com.inet.remote.gui.modules.adhoc.PreviewSnapshotService;
import com.inet.remote.gui.modules.adhoc.PromptDialogService;
import com.inet.usersandgroups.UsersAndGroups;

import java.net.URL;

import nextapp.echo2.webrender.Service;

/**
 * Plugin metadata: the module needs the reporting and remotegui plugins, can use the repository
 * plugin if present, and declares the adhoc_service permission.
 */
@PluginInfo(id = "adhoc",
        dependencies = "reporting;remotegui",
        optionalDependencies = "repository",
        internal = "adhocClient.jar",
        packages = "com.inet.adhoc",
        description = "Easily create reports without special technical or database-specific knowledge.",
        description_de = "Verinfachtes Erstellen von Berichten ohne spezielle technische oder datenbankspezifische Vorkenntnisse.",
        group = "applications",
        version = "19.2",
        icon = "com/inet/remote/gui/modules/adhoc/adhoc_48.png",
        permissions = "adhoc_service")
public class AdhocServerPlugin implements ServerPlugin {
    
    /**
     * Messages
     */
    public static final I18nMessages MSG = new I18nMessages( "com.inet.adhoc.base.i18n.LanguageResources", AdhocServerPlugin.class);
    
    
    /**
     * Adds three help providers, each shown only to holders of its permission. The configuration
     * provider is also added under the "configuration" key.
     */
    @Override
    public void registerHelp( HelpProviderContainer container )
    {
        container.add( new HelpProviderImpl( "adhoc", 4040, WebPermissions.MODULE_ADHOC ) {
        } );
        container.add( new ConfigHelpProvider( "configuration", 4500, Permission.CONFIGURATION) {
        }, "configuration" );
        container.add( new HelpProviderImpl( "usersandgroupsmanager", 9220, UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER ) {
        } );
    }

    /**
     * Order matters in one place. The AdhocServlet and EchoApplicationServlet take their paths
     * from the module and resources objects created just before them. The AdHocServlet instance is
     * kept in a local so the listener registered at the end can give it its factory later.
     */
    @Override
    public void registerExtension( ServerPluginManager spm ) {
        AdHocResources resources = new AdHocResources();
        resources.getRequiredPermission();
        spm.register( IModule.class, resources );
        AdhocModule module = new AdhocModule();
        spm.register( IModule.class, module );
        spm.register( PluginServlet.class, new AdhocServlet(module.getPath()));
        spm.register( PluginServlet.class, new EchoApplicationServlet(resources.getPath()));
        // The combined file starts with no URLs and receives only the module script. It is then
        // registered for the remotegui plugin under the name adhocmodule.js.
        FileCombiner.CombinedFile combinedFile = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8", new URL[]{});
        combinedFile.add( AdhocServerPlugin.class.getClassLoader().getResource( "com/inet/remote/gui/modules/adhoc/adhocmodule.js" ) );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", 1, "adhocmodule.js", combinedFile ) );
        spm.register( Service.class, AdHocPreviewService.instance);
        spm.register( Service.class, PreviewSnapshotService.instance);
        spm.register( Service.class, PromptDialogService.instance);
        AdHocServlet servlet = new AdHocServlet();
        spm.register(PluginServlet.class, servlet);
        spm.register(ConfigStructureProvider.class, new com.inet.adhoc.server.structure.AdhocConfigStructureProvider());
        spm.register( PluginPermissionChecker.class, new AdhocPermissionChecker() );
        // The listener is the only place that calls setFactory on the servlet. Until the veto
        // phase ends, that servlet has no factory from this code.
        spm.register( ServerPluginManagerListener.class, new ServerPluginManagerListener() {

            @Override
            public void vetoFinished( VetoType vetoType )
            {
                // Only a null veto type starts initialization. It runs on a named background
                // thread, so plugin startup does not wait for the cache to be built.
                if( vetoType == null) {
                    // Start the initialization of the ad hoc cache in the background
                    new Thread(()->servlet.setFactory(AHRequestHandlerFactory.getInstance(false, true)), "Ad Hoc Cache Initializer").start();
                }
            }
        });

    }

    @Override
    public void init( ServerPluginManager spm )
    {
    }
    
    @Override
    public void restart() {
        // The returned factory is discarded. The call only makes the factory obtained or created
        // again after a restart.
        AHRequestHandlerFactory.getInstance(false, true);
    }

    @Override
    public void reset() {
        // getStaticInstance may return null if no factory was ever created, for example when
        // initialization never ran, so shutDown is guarded.
        IRequestHandlerFactory instance = IRequestHandlerFactory.getStaticInstance();
        if(instance != null) {
            instance.shutDown();
        }
    }

}
