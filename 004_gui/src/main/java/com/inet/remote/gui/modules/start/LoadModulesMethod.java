/*
 * Answers the "loadModules" service call with the modules to show the current user, split into a
 * priority list and an other list. The order comes from the user's stored module priority JSON, or
 * from the application's default priority when the user has none. Each placed path is removed from
 * the module manager's path list, so a later step does not add it again. Setup goes first when
 * present, then configured priority paths, then configured other paths, then every path still left
 * over. The response also carries the application's remote GUI title.
 */
package com.inet.remote.gui.modules.start;

import com.inet.config.ModulePriority;
import com.inet.lib.json.Json;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.ModuleManager;
import com.inet.remote.gui.RemoteGuiServerPlugin;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Method that loads all modules that are loaded to the server side.
 *
 */
class LoadModulesMethod extends ServiceMethod
{

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "loadModules";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getMethodType()
    {
        return 1;
    }

    /**
     * Builds the list of priority and other modules for the current user.
     */
    public ModulesResponse buildModulesResponse( HttpServletRequest req, HttpServletResponse res, Void object )
        throws IOException
    {
        // Insertion order into these two lists is the order in which modules appear in the
        // response.
        ArrayList<ModuleDefinition> priorityModules = new ArrayList<>();
        ArrayList<ModuleDefinition> otherModules = new ArrayList<>();

        ModuleManager mm = ModuleManager.getInstance();
        ArrayList<String> paths = mm.getPaths();

        // A per-user priority stored on the account takes precedence over the application default.
        ModulePriority modulePriority = null;
        UserAccount userAccount = UserManager.getInstance().getCurrentUserAccount();
        if( userAccount != null )
        {
            // The user field holds the priority as a JSON string and is null when the user has
            // none stored.
            String json = (String)userAccount.getValue( RemoteGuiServerPlugin.USERFIELD_REMOTEGUI_MODULEPRIORITIES );
            if( json != null )
            {
                modulePriority = new Json().fromJson( json, ModulePriority.class );
            }
        }
        // Reached when there is no current user account or it holds no stored priority.
        if( modulePriority == null )
        {
            modulePriority = ServerPluginManager.getInstance().getSingleInstance( ApplicationDescription.class ).getRemoteGuiInformation().getModulePriority();
        }

        // remove returns true only if the path was present, so setup is placed first in the
        // priority list only when it is an available module, whatever the configured priorities
        // say.
        if( paths.remove( "/setup" ) )
        {
            // remove setup from the default modules
            IModule module = mm.getModule( "/setup" );
            ModuleDefinition mDef = new ModuleDefinition( module.getPath(), module.getName(), module.getDescription(), module.getColor() );
            priorityModules.add( mDef );
        }

        // Configured paths that are not available modules are skipped. Example: available
        // [/a,/b,/c], priority [/b,/x], other [/a] gives priority [/b] and other [/a,/c].
        for( String path : modulePriority.getPriorityModules() )
        {
            if( paths.remove( path ) )
            {
                IModule module = mm.getModule( path );
                ModuleDefinition mDef = new ModuleDefinition( module.getPath(), module.getName(), module.getDescription(), module.getColor() );
                priorityModules.add( mDef );
            }
        }
        for( String path : modulePriority.getOtherModules() )
        {
            if( paths.remove( path ) )
            {
                IModule module = mm.getModule( path );
                ModuleDefinition mDef = new ModuleDefinition( module.getPath(), module.getName(), module.getDescription(), module.getColor() );
                otherModules.add( mDef );
            }
        }

        // all remaining modules are added as other modules
        for( String path : paths )
        {
            IModule module = mm.getModule( path );
            ModuleDefinition mDef = new ModuleDefinition( module.getPath(), module.getName(), module.getDescription(), module.getColor() );
            otherModules.add( mDef );
        }
        ModulesResponse resp = new ModulesResponse();
        resp.setPriorityModules( priorityModules );
        resp.setOtherModules( otherModules );
        // The product shown to the client is the remote GUI title of the single
        // ApplicationDescription instance.
        resp.setProduct(ServerPluginManager.getInstance().getSingleInstance( ApplicationDescription.class ).getRemoteGuiInformation().getTitle() );
        return resp;
    }

    @Override
    public Object invoke( HttpServletRequest req, HttpServletResponse res, Object json ) throws IOException
    {
        // This call takes no payload, so the incoming object is only cast to Void and otherwise
        // unused.
        return buildModulesResponse( req, res, (Void)json );
    }

}
