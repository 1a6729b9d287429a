package com.inet.remote.gui;

import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.http.servlet.ClientLocale;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.DynamicExtensionListener;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.remote.gui.i18n.Msg;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.webrender.WebRenderServlet;

/**
 * This class manages all loaded modules. It registers the modules provided as extensions and
 * selects one by its path.
 */
public class ModuleManager implements Serializable
{
    /**
     * Keyed by module path; each path maps to exactly one module, and no module is registered at
     * two paths.
     */
    private AbstractMap<String, IModule> modules = new HashMap<String, IModule>();

    /**
     * Set before the first registration so registerModule's own checkInitialized call passes
     * during init.
     */
    private boolean initialized;

    /**
     * The singleton instance
     */
    private static ModuleManager instance = new ModuleManager();

    /**
     * constructor
     */
    private ModuleManager()
    {
    }

    /**
     * @return the ModuleManager instance
     */
    static public ModuleManager getInstance()
    {
        return instance;
    }

    /**
     * Init this ModuleManager. Registers all module extensions and listens for changes of them.
     */
    public void init()
    {
        if( !initialized )
        {
            // Flag is set first because registerModules calls registerModule, which throws
            // IllegalStateException while this is still false.
            initialized = true;

            registerModules( DynamicExtensionManager.getInstance().get( IModule.class ) );
            // On any change of the extension set the whole map is rebuilt, so modules registered
            // by hand through registerModule are dropped as well.
            DynamicExtensionManager.getInstance().registerListener( IModule.class, new DynamicExtensionListener<IModule>()
            {
                @Override
                public void valuesChanged( @Nonnull List<IModule> activators )
                {
                    modules.clear();
                    registerModules( activators );
                }
            } );
        }
    }

    private void registerModules( @Nonnull List<IModule> activators )
    {
        for( IModule mod : activators )
        {
            try
            {
                registerModule( mod );
            }
            catch( IllegalArgumentException e )
            {
                e.printStackTrace( System.err );
            }
        }
    }

    /**
     * This method registers the given module to the GUI
     */
    public final void registerModule( IModule module ) throws IllegalArgumentException
    {
        // Rules: the module and its path must be non-null, the path must be new, the module must
        // not already sit at another path, and the path must start with "/". Any breach throws
        // IllegalArgumentException and leaves the map unchanged.
        checkInitialized();
        String path = module == null ? null : module.getPath();

        if( module != null && path != null )
        {
            //check for redundancy
            if( modules.containsKey( path ) )
            {
                throw new IllegalArgumentException( getMessages().getMsg( "manager.error.pathAlreadyRegistered",
                                                                          path ) );
            }
            // Compares with equals against every value, so this check is linear in the number of
            // modules.
            if( modules.containsValue( module ) )
            {
                throw new IllegalArgumentException( getMessages().getMsg( "manager.error.nameAlreadyRegistered",
                                                                          module.getName() ) );
            }
            //check for illegal path
            if( !path.startsWith( "/" ) )
            {
                throw new IllegalArgumentException( getMessages().getMsg( "manager.error.pathMustStartWithSlash" ) );
            }
            //perform registration
            modules.put( path, module );
        }
        else
        {
            throw new IllegalArgumentException( getMessages().getMsg( "manager.error.nullNotAllowed" ) );
        }
    }

    /**
     * This method removes the module registered at the given path from the GUI
     *
     * @param path
     *            String
     */
    public void unregisterModule( String path ) throws IllegalArgumentException
    {
        // Removing a path that has no module is a silent no-op; only a null path throws.
        checkInitialized();
        if( path == null )
        {
            throw new IllegalArgumentException( getMessages().getMsg( "manager.error.nullNotAllowed" ) );
        }
        //perform removal of the module reference
        modules.remove( path );
    }

    /**
     * This method removes a module from the GUI
     *
     * @param module
     *            the module
     */
    public void unregisterModule( IModule module ) throws IllegalArgumentException
    {
        checkInitialized();
        String path = module == null ? null : module.getPath();
        if( path != null && module != null )
        {
            IModule m = modules.get( path );
            if( m != null )
            {
                // Guards against removing a different module that happens to own the same path; an
                // unknown path is a silent no-op.
                if( !m.equals( module ) )
                {
                    throw new IllegalArgumentException( getMessages().getMsg( "manager.error.anotherModuleIsRegisteredAtPath" ) );
                }
                //perform removal of the module reference
                modules.remove( path );
            }
        }
        else
        {
            throw new IllegalArgumentException( getMessages().getMsg( "manager.error.nullNotAllowed" ) );
        }
    }

    /**
     * Get the list of registered modules.
     *
     * @param checkAccess
     *            check the access
     * @return list of modules
     */
    public ArrayList<IModule> getModules( boolean checkAccess )
    {
        checkInitialized();
        ArrayList<IModule> alModules = new ArrayList<IModule>();
        for( IModule module : modules.values() )
        {
            // Internal modules are never listed; with checkAccess false permissions are ignored
            // but internal modules are still skipped.
            if( !module.isInternal() && ( !checkAccess || isModuleAllowed( module ) ) )
            {
                alModules.add( module );
            }
        }
        return alModules;
    }

    /**
     * This method returns a non-redundant list of all actually registered paths.
     * The list can be used to have the loadermodule generate a navigation panel.
     *
     * @return return all paths
     */
    public ArrayList<String> getPaths()
    {
        checkInitialized();
        ArrayList<String> alPaths = new ArrayList<String>();
        ArrayList<IModule> ml = new ArrayList<IModule>();
        // copy the values so they can be sorted by name
        ml.addAll( modules.values() );
        // Sorting needs every module to return a non-null name, otherwise compareTo throws
        // NullPointerException.
        Collections.sort( ml, new Comparator<IModule>()
        {
            @Override
            public int compare( IModule m1, IModule m2 )
            {
                return m1.getName().compareTo( m2.getName() );
            }
        } );
        for( IModule module : ml )
        {
            if( !module.isInternal() )
            {
                // In recovery mode only modules that declare themselves available in recovery are
                // offered.
                if( ConfigurationManager.isRecoveryMode() && !module.availableInRecovery() )
                {
                    continue;
                }
                if( isModuleAllowed( module ) )
                {
                    // add the path. It always starts with a '/'
                    alPaths.add( module.getPath() );
                }
            }
        }
        return alPaths;
    }

    /**
     * Returns if the specified module is allowed for the current user.
     *
     * @param mod
     *            the module
     * @return true, if the user can use the specified module.
     */
    public boolean isModuleAllowed( IModule mod )
    {
        checkInitialized();

        if( mod == null )
        {
            return false;
        }

        Permission required = mod.getRequiredPermission();
        if( required == null )
        {
            // A module without a required permission is open to everyone.
            return true;
        }
        return SystemPermissionChecker.checkAccess( required );
    }

    /**
     * @param path
     *            path to the module
     * @return module which is register by the specified path or null
     */
    public IModule getModule( String path )
    {
        checkInitialized();

        // Drops one trailing slash so "/foo/" finds "/foo"; the root "/" is kept as is because its
        // length is 1.
        if( path != null && path.length() > 1 && path.endsWith( "/" ) )
        {
            path = path.substring( 0, path.length() - 1 );
        }

        return modules.get( path );
    }

    /**
     * Shows the given exception with the error module, if one is registered.
     *
     * @param t
     *            the erronous exception
     */
    public void printException( Throwable t )
    {
        // Does nothing when no module is registered at "/error", so the throwable is silently
        // dropped in that case.
        IModule error = getModule( "/error" );
        if( error != null )
        {
            ApplicationInstance app = ApplicationInstance.getActive();
            app.setContextProperty( "errormessage", t );
            ContentPane content = (ContentPane)error.getContent( this );
            app.getDefaultWindow().setContent( content );
        }
    }

    /**
     * This method shows the content of the module that is registered for the given path.
     *
     * @param message
     *            the path of the addressed module
     */
    public void createContent( String message )
    {
        ApplicationInstance app = ApplicationInstance.getActive();

        RedirectContentHandler redirectHandler = new RedirectContentHandler();
        // The first pass only stores the requested path and redirects; the second pass, recognised
        // as a redirect request, reads the path back and renders the module.
        if( !redirectHandler.isRedirectRequest( app ) )
        {
            try
            {
                //perform the redirect
                app.setContextProperty( "redirectPath", message );
                redirectHandler.redirect();
            }
            catch( Throwable t )
            {
                printException( t );
            }
        }
        else
        {
            //check for redirect wish
            Object oMsg = app.getContextProperty( "redirectPath" );
            if( oMsg != null )
            {
                //use the redirect
                app.setContextProperty( "redirectPath", null );
                // A stored redirect path overrides the message argument, and it is cleared first
                // so it is used only once.
                message = oMsg.toString();
            }
            // An empty message is treated as the root path "/".
            if( "/".equals( message ) || message.length() == 0 )
            {
                message = "/";
            }

            Object redirected = null;
            final ArrayList<IModule> modulesNotCheck = getModules( false );
            final ArrayList<IModule> modulesMaybeAllowed = getModules( true );

            //find the addressed module
            IModule module;
            // When exactly one non-internal module exists it is always shown, whatever the path,
            // except on the error, master login and logout pages, so those stay reachable.
            if( modulesNotCheck != null && modulesNotCheck.size() == 1
                //don't redirect already from this page
                && !message.equals( "/error" ) && !message.equals( "/login/master" ) && !message.equals( "/logout" ) )
            {
                module = modulesNotCheck.get( 0 );
            }
            else
            {
                module = getModule( message );
            }
            if( module != null )
            {
                //perform redirect from / if only one remote gui page is visible
                if( module.getPath().equals( "/" ) && modulesMaybeAllowed.size() == 1 )
                {
                    module = modulesMaybeAllowed.get( 0 );
                }
                if( !isModuleAllowed( module ) )
                {
                    // The access check runs on the final module, after any single-module
                    // substitution.
                    printException( new AccessDeniedException( message ) );
                }
                else
                {
                    try
                    {
                        ContentPane content = (ContentPane)module.getContent( this );
                        // ensure that the component could be created by the factory
                        if( content != null )
                        {
                            app.getDefaultWindow().setContent( content );
                        }
                    }
                    catch( Throwable t )
                    {
                        printException( t );
                    }
                }
            }
            else
            {
                printException( new ModuleError( message ) );
            }
        }
    }

    /**
     * @return the {@link Msg} instance for the current locale
     */
    private Msg getMessages()
    {
        return Msg.getInstance( ClientLocale.getThreadLocale(),
                                "com.inet.remote.gui.i18n.LanguageResources",
                                this.getClass().getClassLoader() );
    }

    /**
     * Throws an exception if the {@link ModuleManager} is not initialized.
     */
    private void checkInitialized()
    {
        if( !initialized )
        {
            throw new IllegalStateException( "ModuleManager is not initialized. Make sure that plugin remotegui is initialized. See log file for further information." );
        }
    }

    /**
     * The method will check whether the configuration key "systempermission.enabled" is set to "true" and the current
     * application is instance of {@link MainRemoteApplication}. If so, it will check if system permission for the current module is
     * available. If the current module is not allowed, it will use the access denied module.
     *
     * @param currentModule the current requested module.
     * @return true if access was denied and the page is redirected to a "access denied" page.
     */
    public static boolean checkForRedirectToAccessDenied( IModule currentModule )
    {
        boolean useAccessDeniedModule = false;

        Configuration config = ConfigurationManager.getInstance().getCurrent();
        if( config != null )
        {
            // Any value other than "true" (case-insensitive) leaves the check off.
            useAccessDeniedModule = Boolean.valueOf( config.get( "systempermission.enabled", "false" ) );
        }

        if( useAccessDeniedModule )
        {
            if( ApplicationInstance.getActive() instanceof MainRemoteApplication )
            {
                ModuleManager moduleManager = ModuleManager.getInstance();
                if( !moduleManager.isModuleAllowed( currentModule ) )
                {
                    HttpServletRequest request = WebRenderServlet.getActiveConnection().getRequest();
                    // Strips the context path, e.g. "/app/users" with context "/app" becomes
                    // "/users", which is then rendered as module content.
                    final String path = request.getRequestURI().substring( request.getContextPath().length() );
                    moduleManager.createContent( path );
                    return true;
                }
            }
        }
        return false;
    }
}
