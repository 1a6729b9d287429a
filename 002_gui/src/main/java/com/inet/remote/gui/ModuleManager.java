package com.inet.remote.gui;

import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.http.servlet.ClientLocale;
import com.inet.logging.LogManager;
import com.inet.permissions.AccessDeniedException;
import com.inet.plugin.DynamicExtensionListener;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.remote.gui.i18n.Msg;
import com.inet.thread.ThreadUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.webrender.WebRenderServlet;

/**
 * The ModuleManager handles all registered modules. Module can be registered via
 * {@link #registerModule(IModule)} and unregistered via
 * {@link #unregisterModule(IModule)}. You can generate the web site according
 * to the requested path with {@link #createContent(String)} or print a
 * exception with {@link #printException(Throwable)}. The registered modules can
 * be retrieved via {@link #getModules(boolean)}.
 */
public class ModuleManager implements Serializable
{

    /**
     * Keyed by module path. A plain HashMap without locking, so concurrent register and read calls
     * are not coordinated here.
     */
    private AbstractMap<String, IModule> modules = new HashMap<>();

    /**
     * Set once by init and never reset; every public accessor except printException and
     * createContent checks it through checkInitialized.
     */
    private boolean initialized;

    private static ModuleManager instance = new ModuleManager();

    /**
     * Not allow creating of this object
     */
    private ModuleManager() {
    }

    /**
     * Returns the instance of this object.
     *
     * @return The instance of this object.
     */
    public static ModuleManager getInstance() {
        return instance;
    }

    /**
     * Initializes the manager. Must be called once.
     */
    public void init() {
        // A second call to init does nothing, so the extension listener is registered only once.
        if( !initialized ) {
            // Set before registering, because registerModule calls checkInitialized and would
            // otherwise throw during the first registration.
            initialized = true;
            registerModules( DynamicExtensionManager.getInstance().get( IModule.class ) );
            DynamicExtensionManager.getInstance().registerListener( IModule.class, new DynamicExtensionListener<IModule>()
            {
                @Override
                public void valuesChanged( @Nonnull List<IModule> values )
                {
                    // The listener receives the complete current list, so the map is rebuilt from
                    // scratch rather than patched. Modules added by registerModule outside the
                    // extensions are lost at that point.
                    modules.clear();
                    // One invalid extension, such as a duplicate path, is reported and skipped.
                    registerModules( values );
                }
            } );
        }
    }

    /**
     * Register modules defined as extensions
     *
     * @param list with modules to register
     */
    private void registerModules( @Nonnull List<IModule> list )
    {
        for (IModule module : list) {
            try {
                registerModule( module );
            } catch( IllegalArgumentException e ) {
                e.printStackTrace( System.err );
            }
        }
    }

    /**
     * Registers a module. The module must have a path starting with "/"
     *
     * @param module the module
     * @throws IllegalArgumentException if the module or the path of the module
     *             is null, if the module name or the module path already
     *             registered, or if paths does not begin with "/".
     */
    public final void registerModule( IModule module ) throws IllegalArgumentException {
        checkInitialized();
        // Reads the path once, so the null check and the map key use the same value.
        final String path = module == null ? null : module.getPath();
        if( module == null || path == null ) {
            throw new IllegalArgumentException( getMessages().getMsg( "manager.error.nullNotAllowed" ) );
        }
        // Paths must be unique. Registering a second module on an occupied path fails instead of
        // replacing the first.
        if( modules.containsKey( path ) ) {
            throw new IllegalArgumentException( getMessages().getMsg( "manager.error.pathAlreadyRegistered", path ) );
        }
        // Also rejects the same module object, or one equal to it, under a second path.
        if( modules.containsValue( module ) ) {
            throw new IllegalArgumentException( getMessages().getMsg( "manager.error.nameAlreadyRegistered",
                                                                      module.getName() ) );
        }

        // Checked after the duplicate tests, so a duplicate path without a leading slash reports
        // the duplicate error.
        if( !path.startsWith( "/" ) ) {
            throw new IllegalArgumentException( getMessages().getMsg( "manager.error.pathMustStartWithSlash" ) );
        }

        modules.put( path, module );
    }

    /**
     * Removes a module. It's allowed to unregister a non existing module.
     *
     * @param path the path of the module
     * @throws IllegalArgumentException if module path is null
     */
    public void unregisterModule( String path ) throws IllegalArgumentException {
        checkInitialized();
        if( path == null ) {
            throw new IllegalArgumentException( getMessages().getMsg( "manager.error.nullNotAllowed" ) );
        }
        modules.remove( path );
    }

    /**
     * Removes a module. It's allowed to unregister a non existing module.
     *
     * @param module the module to remove
     * @throws IllegalArgumentException if module or module path is null or if
     *             the module is not registered under the same path
     */
    public void unregisterModule( IModule module ) throws IllegalArgumentException {
        checkInitialized();
        final String path = module == null ? null : module.getPath();

        // The module == null test is redundant, since path is null whenever module is null.
        if( path == null || module == null ) {
            throw new IllegalArgumentException( getMessages().getMsg( "manager.error.nullNotAllowed" ) );
        }

        IModule moduleInList = modules.get( path );

        // A path with no module registered is silently ignored. Only a different module at that
        // path is an error.
        if( moduleInList != null ) {
            if( moduleInList.equals( module ) ) {
                modules.remove( path );
            } else {
                throw new IllegalArgumentException( getMessages().getMsg( "manager.error.anotherModuleIsRegisteredAtPath" ) );
            }
        }
    }

    /**
     * Returns a unsorted list of all visible modules, independently of running
     * in recovery mode
     *
     * @param checkAccess true if access to modules can be denied
     * @return a unsorted list of all modules
     */
    public ArrayList<IModule> getModules( boolean checkAccess ) {
        checkInitialized();
        ArrayList<IModule> modulesCopy = new ArrayList<IModule>();
        for (IModule module : modules.values()) {
            // Internal modules never appear here, whatever checkAccess is. Recovery mode is not
            // filtered, unlike getPaths.
            if( !module.isInternal() ) {
                if( !checkAccess || isModuleAllowed( module ) ) {
                    modulesCopy.add( module );
                }
            }
        }
        return modulesCopy;
    }

    /**
     * Returns the paths of all visible and allowed modules, sorted by module name.
     *
     * @return a sorted list of module paths
     */
    @Nonnull
    public List<String> getPaths()
    {
        checkInitialized();
        // The toMap step keys on path, which is unique in the map, so it cannot hit duplicate
        // keys. The sort is by name, and modules with equal names keep no defined order among
        // themselves.
        return modules.values().stream().filter( module -> {
            // Don't add internal modules
            if( module.isInternal() )
            {
                return false;
            }

            // In recovery mode only add modules, those are visible in the recovery mode
            if( ConfigurationManager.isRecoveryMode() && !module.availableInRecovery() )
            {
                return false;
            }

            // Check if we are allowed to use this module
            return !(!isModuleAllowed( module ));
        } ).collect( Collectors.toMap( IModule::getPath, IModule::getName ) ).entrySet().stream().sorted( Map.Entry.<String, String>comparingByValue() ).map(
                Map.Entry::getKey ).collect( Collectors.toList() );
    }

    /**
     * Check if current user is allowed to open the requested module.
     *
     * @param module module to check
     * @return true if module can be displayed
     */
    public boolean isModuleAllowed(IModule module) {
        checkInitialized();
        if( module == null ) {
            return false;
        }
        return module.isAccessAllowed();
    }

    /**
     * Returns the module that is available under the requested path.
     *
     * @param path the path to search for
     * @return the module or null
     */
    public IModule getModule( String path ) {
        checkInitialized();
        // A single trailing slash is dropped, so "/admin/" finds "/admin". A lone "/" is kept as
        // it is.
        if( path != null && path.length() > 1 && path.endsWith( "/" ) ) {
            path = path.substring( 0, path.length() - 1 );
        }
        return modules.get( path );
    }

    /**
     * Calls the error page and print the exception.
     *
     * @param e the exception to print
     */
    public void printException( Throwable e ) {
        // Without a module registered at "/error", the exception is dropped without being shown.
        IModule module = getModule( "/error" );
        if( module != null ) {
            // Requires an active Echo2 application on the current thread; getActive returns null
            // outside a request.
            ApplicationInstance activeInstance = ApplicationInstance.getActive();
            activeInstance.setContextProperty( "errormessage", e );
            activeInstance.getDefaultWindow().setContent( (ContentPane)module.getContent( this ) );
        }
    }

    /**
     * Creates the content for the requested path.
     *
     * @param path the requested path
     */
    public void createContent( String path )
    {
        ApplicationInstance activeInstance = ApplicationInstance.getActive();


        LoginNavigator contentHelper = new LoginNavigator();
        if( !contentHelper.isUserLoggedIn( activeInstance ) )
        {
            try
            {
                //new login is required, so store the original path first and redirect to login page
                activeInstance.setContextProperty( "redirectPath", path );
                contentHelper.showLoginPage();
            }
            catch( Throwable t )
            {
                printException( t );
            }
            return;
        }
        //restore the original path after login
        Object redirect = activeInstance.getContextProperty( "redirectPath" );
        if( redirect != null )
        {
            // Cleared on first use, so the redirect applies to exactly one request after login.
            activeInstance.setContextProperty( "redirectPath", null );
            path = redirect.toString();
        }

        // Throws a NullPointerException for a null path when no redirect was stored.
        if( "/".equals( path ) || path.length() == 0 )
        {
            path = "/start";
        }

        List<IModule> modulesCopy = getModules( false );
        List<IModule> allowedModulesCopy = getModules( true );
        IModule module;
        // if there is only one module use this to paint
        if( modulesCopy != null && modulesCopy.size() == 1 && !path.equals( "/error" ) &&
            !path.equals( "/login/master" ) && !path.equals( "/logout" ) )
        {
            module = modulesCopy.get( 0 );
        }
        else
        {
            module = getModule( path );
        }
        if( module != null )
        {
            // The start page is skipped when the user can open only one module. For example, with
            // 3 visible modules of which 1 is allowed, that one module is shown.
            if( module.getPath().equals( "/start" ) && allowedModulesCopy.size() == 1 )
            {
                module = allowedModulesCopy.get( 0 );
            }
            // check if access to module is allowed
            if( !isModuleAllowed( module ) ) {
                // The exception carries the requested path, which may differ from the path of the
                // module actually resolved.
                printException( new AccessDeniedException(path) );
            } else {
                // create content
                try
                {
                    ContentPane content = (ContentPane)module.getContent( this );
                    if( content != null )
                    {
                        activeInstance.getDefaultWindow().setContent( content );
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
            printException( new ModuleNotFoundException( path ) );
        }
    }

    /**
     * Returns the message provider for the i18n messages for this class.
     *
     * @return Object reference to the message provider.
     */
    private Msg getMessages()
    {
        // Messages follow the locale of the calling thread, so errors are reported in the client's
        // language.
        return Msg.getInstance( ClientLocale.getThreadLocale(), "com.inet.remote.gui.i18n.LanguageResources",
                                this.getClass().getClassLoader() );
    }

    /**
     * Writes a thread dump to the log and throws if the manager was not initialized.
     */
    private void checkInitialized() {
        if( !initialized ) {
            try {
                // The thread dump is written to the log to show which thread called too early,
                // before the plugin was initialized.
                ThreadUtils.threadDump( LogManager.getLogStream() );
            } catch( IOException e ) {
                e.printStackTrace( System.err );
            }

            throw new IllegalStateException( "ModuleManager is not initialized. Make sure that plugin remotegui is initialized. See log file for further information." );
        }
    }

    /**
     * Check if current user is allowed to open the requested module.
     *
     * @param module module to check
     * @return true if user is redirected, false otherwise
     */
    public static boolean checkForRedirectToAccessDenied( IModule module ) {
        boolean useUserRights = false;
        ConfigurationManager instance = ConfigurationManager.getInstance();
        Configuration current = instance.getCurrent();
        if( current != null ) {
            // Any value other than "true", ignoring case, leaves the permission check off.
            useUserRights = Boolean.valueOf( current.get( "systempermission.enabled", "false" ) );
        }
        if( useUserRights ) {
            // Check the current application
            ApplicationInstance currentActiveApplication = ApplicationInstance.getActive();
            ModuleManager moduleManager = ModuleManager.getInstance();
            // Only the main remote application is redirected; other Echo2 applications fall
            // through and return false.
            if( currentActiveApplication instanceof MainRemoteApplication ) {
                if( !moduleManager.isModuleAllowed( module ) ) {
                    final HttpServletRequest request = WebRenderServlet.getActiveConnection().getRequest();
                    // The servlet context path is removed so createContent receives the module
                    // path. createContent then shows the access-denied error page.
                    moduleManager.createContent( request.getRequestURI().substring( request.getContextPath().length() ) );
                    return true;
                }
            }
        }
        return false;
    }
}
