/*
 * Server plugin that adds datasource management to the remote GUI. It declares the datasource
 * permission and the shared message bundle and registers a help page. In registerExtension it
 * registers two GUI modules, the servlets that serve them and the combined datasourcemodule.js
 * script, plus a backup task when the maintenance plugin is loaded. init, restart and reset do
 * nothing.
 */
package com.inet.remote.gui.modules.datasource;

import com.inet.classloader.I18nMessages;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.http.PluginServlet;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionManager;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.echo2.EchoApplicationServlet;
import com.inet.remote.gui.modules.datasource.backup.DataSourceBackupTask;

/**
 * {@link ServerPlugin} that handles the module that let's the admin create and
 * modify data sources in the remote interface GUI.
 */
@PluginInfo(id = "datasource", //
    version = "18.1", //
    dependencies = "reporting;remotegui", //
    optionalDependencies = "help;maintenance", //
    description = "Manage report datasources using the remote interface GUI. Datasources can be added, modified and removed.", //
    description_de = "Verwaltung von Berichtsdatenquellen mithilfe der Remote-Oberfläche. Datenquellen können dort hinzugefügt, geändert und entfernt werden.", //
    packages = "com.inet.remote.gui.modules.datasource", //
    icon="com/inet/remote/gui/modules/datasource/structure/datasource_48.png", //
    group = "reporting",
    permissions = "datasource")
public class DatasourceServerPlugin implements ServerPlugin
{

    /**
     * Permission to access datasources for admins.
     */
    public static final Permission PERMISSION_DATASOURCE = SystemPermissionManager.add("datasource", "administration", null, 5700, false, DatasourceServerPlugin.class);

    /**
     * I18n for this module.
     */
    public static I18nMessages MSG = new I18nMessages("com.inet.report.config.datasource.swing.DialogResources", DatasourceServerPlugin.class);

    @Override
    public void registerHelp( HelpProviderContainer helpProviderContainer )
    {
       // Adds a help provider keyed "datasource" and tied to PERMISSION_DATASOURCE to the
       // container.
       HelpProviderImpl helpProviderImpl = new HelpProviderImpl("datasource", 4150, PERMISSION_DATASOURCE) {};
           helpProviderContainer.add(helpProviderImpl);
    }

    @Override
    public void init( ServerPluginManager serverPluginManager )
    {
    }

    @Override
    public void restart()
    {
    }

    @Override
    public void reset()
    {
    }

    @Override
    public void registerExtension( ServerPluginManager serverPluginManager )
    {
        // Register the module for the Echo application.
        DataSourceModule module = new DataSourceModule();
        // Two modules are registered: DataSourceModule for the Echo pages and DatasourceModule for
        // the angular one; each module's path is used below to build its own servlet.
        serverPluginManager.register( IModule.class, module );
        
        // Register the module that let's the admin manage the datasources.
        DatasourceModule module2 = new DatasourceModule();
        // The DatasourceModuleServlet registered next is built on this module's path, so it serves
        // the angular module page.
        serverPluginManager.register( IModule.class, module2 );
        
        // Register the servlet that loads the datasourcemodule angular module..
        serverPluginManager.register( PluginServlet.class, new DatasourceModuleServlet( module2.getPath() ) );
        
        // Register the servlet that loads the legacy applications.
        EchoApplicationServlet angularServlet = new EchoApplicationServlet( module.getPath() );
        // This servlet is built on the path of the Echo module, so the two modules do not share a
        // servlet.
        serverPluginManager.register( PluginServlet.class, angularServlet );
        
        // Register as content generator for the angular module.
        FileCombiner.CombinedFile cf = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        // The script is loaded through the plugin's class loader and registered for remotegui
        // under the name datasourcemodule.js, the same name DatasourceModuleServlet adds as a JS
        // path.
        cf.add( DatasourceServerPlugin.class.getClassLoader().getResource( "com/inet/remote/gui/modules/datasource/datasourcemodule.js" ) );
        CombinedFileDescription description = new CombinedFileDescription( "remotegui", 1, "datasourcemodule.js", cf );
        serverPluginManager.register( CombinedFileDescription.class, description );
        
        // The backup task is registered only when maintenance is loaded, since it is listed as an
        // optional dependency in the plugin info.
        if( serverPluginManager.isPluginLoaded( "maintenance" ) )
        {
            serverPluginManager.register( BackupTask.class, new DataSourceBackupTask() );
        }
    }

}
