package com.inet.remote.gui;

import com.inet.config.ConfigurationManager;
import com.inet.logging.LogManager;
import com.inet.plugin.DynamicExtensionListener;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.thread.ThreadUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * Single point of Modules. This Manager is a Singleton which is one instance in one classloader.
 */
public class ModuleManager implements Serializable
{

    /** all registered modules for this manager. */
    private AbstractMap<String, IModule> modules = new ConcurrentHashMap<>();

    private boolean initialized = false;

    private static ModuleManager instance = new ModuleManager();

    private ModuleManager()
    {
    }

    /**
     * Get the instance of the module manager.
     */
    public static ModuleManager getInstance()
    {
        return instance;
    }

    /**
     * Double-checked lazy initialization. The flag is set before the modules are loaded so that
     * the checkInitialized calls made by registerModule during loading do not recurse into init.
     */
    public void init()
    {
        if( !initialized )
        {
            synchronized( this )
            {
                if( !initialized )
                {
                    initialized = true;

                    // A module with a duplicate or invalid path is reported and skipped, so the
                    // remaining modules are still loaded.
                    List<IModule> modules = DynamicExtensionManager.getInstance().get( IModule.class );
                    registerModules( modules );
                    DynamicExtensionManager.getInstance().registerListener( IModule.class, new DynamicExtensionListener<IModule>() {
                        @Override
                        public void valuesChanged( @Nonnull List<@Nonnull IModule> values )
                        {
                            // unload all previously registered modules and register the current ones
                            ModuleManager.this.modules.clear();
                            registerModules( values );
                        }
                    } );
                }
            }
        }
    }

    private void registerModules( @Nonnull List<IModule> modules )
    {
        for( IModule module : modules )
        {
            try
            {
                registerModule( module );
            }
            catch( IllegalArgumentException e )
            {
                e.printStackTrace( System.err );
            }
        }
    }

    /**
     * Register a module inside this manager.
     * 
     * @param module The module to register.
     * @throws IllegalArgumentException if the module could not be registered. Check the message of this Exception
     */
    private final void registerModule( IModule module ) throws IllegalArgumentException
    {
        checkInitialized();
        String path = module == null ? null : module.getPath();
        if( module != null && path != null )
        {
            if( modules.containsKey( path ) )
            {
                throw new IllegalArgumentException( RemoteGuiServerPlugin.MSG.getMsg( "manager.error.pathAlreadyRegistered", path ) );
            }
            else if( modules.containsValue( module ) )
            {
                throw new IllegalArgumentException( RemoteGuiServerPlugin.MSG.getMsg( "manager.error.nameAlreadyRegistered", module.getName() ) );
            }
            else if( !path.startsWith( "/" ) )
            {
                throw new IllegalArgumentException( RemoteGuiServerPlugin.MSG.getMsg( "manager.error.pathMustStartWithSlash" ) );
            }
            else
            {
                modules.put( path, module );
            }
        }
        else
        {
            throw new IllegalArgumentException( RemoteGuiServerPlugin.MSG.getMsg( "manager.error.nullNotAllowed" ) );
        }
    }

    /**
     * Get all Modules which are or can be registered.
     * 
     * @param checkAccess true if the modules must be filtered for the current user. This value is ignored if there are
     *            no modules.
     * @return A List or modules. All Modules in this list are registered and viewable for the current user
     */
    public ArrayList<IModule> getModules( boolean checkAccess )
    {
        checkInitialized();
        ArrayList<IModule> result = new ArrayList<>();

        // Internal modules are never listed, whatever checkAccess says.
        for( IModule module : modules.values() )
        {
            if( !module.isInternal() )
            {
                if( !checkAccess || isModuleAllowed( module ) )
                {
                    result.add( module );
                }
            }
        }
        return result;
    }

    /**
     * Get the paths to all registered paths of modules.
     *
     * @return All paths to modules which are normal modules and visible to the current user.
     */
    @Nonnull
    public List<String> getPaths()
    {
        checkInitialized();
        return modules.values()
                      .stream()
                      .filter( module -> {
                          if( !module.isInternal() )
                          {
                              if( ConfigurationManager.isRecoveryMode() && !module.availableInRecovery() )
                              {
                                  return false;
                              }
                              if( !isModuleAllowed( module ) )
                              {
                                  return false;
                              }
                              return true;
                          }
                          return false;
                      } )
                      .collect( Collectors.toMap( IModule::getPath, IModule::getName ) )
                      .entrySet()
                      .stream()
                      .sorted( Map.Entry.comparingByValue() )
                      .map( Map.Entry::getKey )
                      .collect( Collectors.toList() );
    }

    /**
     * Check if the module is allowed to be visible for the current user account.
     * 
     * @param mod The module that must be checked.
     * @return If the user is allowed, then the module can be viewed for the current account.
     */
    public boolean isModuleAllowed( IModule mod )
    {
        checkInitialized();
        if( mod == null )
        {
            return false;
        }
        return mod.isAccessAllowed();
    }

    /**
     * With a valid path get the associated module.
     * 
     * @param path The path of the module.
     * @return The module associated with that path.
     */
    public IModule getModule( String path )
    {
        checkInitialized();
        // One trailing slash is removed, so "/foo/" finds "/foo", while the root path "/" stays as
        // it is because its length is 1.
        if( path != null && path.length() > 1 && path.endsWith( "/" ) )
        {
            path = path.substring( 0, path.length() - 1 );
        }
        return path == null ? null : modules.get( path );
    }

    /**
     * Tries init on demand; only if the manager is still not initialized afterwards does it log a
     * thread dump and throw.
     */
    private void checkInitialized()
    {
        if( !initialized )
        {
            synchronized( this )
            {
                init();
                if( !initialized )
                {
                    try
                    {
                        ThreadUtils.threadDump( LogManager.getLogStream() );
                    }
                    catch( IOException e )
                    {
                        e.printStackTrace( System.err );
                    }
                    throw new IllegalStateException( "ModuleManager is not initialized. Make sure that plugin remotegui is initialized. See log file for further information." );
                }
            }
        }
    }

}
