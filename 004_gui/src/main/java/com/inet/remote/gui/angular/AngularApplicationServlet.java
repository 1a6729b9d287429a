package com.inet.remote.gui.angular;

import com.inet.annotations.InternalApi;
import com.inet.authentication.base.LoginManager;
import com.inet.classloader.I18nMessages;
import com.inet.config.ConfigKeyParser;
import com.inet.config.ConfigurationManager;
import com.inet.http.ClientMessageException;
import com.inet.http.PluginDispatcherServlet;
import com.inet.http.PluginServlet;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.permissions.AccessDeniedException;
import com.inet.persistence.MaintenanceMode;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.veto.VetoManager;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.ModuleManager;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * {@link AngularApplicationServlet} is a {@link PluginServlet} that adds access to {@link ServiceMethod}s to communicate via JSON
 * with the browser. The {@link ServiceMethod} is selected by the request parameter "method". This class is abstract and can not be
 * registered as servlet itself.
 */
@InternalApi
public abstract class AngularApplicationServlet implements PluginServlet
{
    public final static Logger LOGGER = LogManager.getLogger( "Remotegui" );

    public final static I18nMessages I18N = new I18nMessages( "com.inet.remote.gui.angular.i18n.LanguageResources",
                                                              AngularApplicationServlet.class );

    private String path;

    /**
     * Keyed by method name; GET and POST keep separate tables, so one name can map to different
     * methods per HTTP verb.
     */
    protected Map<String, ServiceMethod<?, ?>> postMethods = new HashMap<>();

    protected Map<String, ServiceMethod<?, ?>> getMethods = new HashMap<>();

    /**
     * Guarded by the synchronized loadServiceMethods; the plugin methods are registered only once
     * for each servlet instance.
     */
    private boolean serviceMethodsLoaded = false;

    /**
     * Create a {@link AngularApplicationServlet} that use the given servlet path for {@link #getPathSpec()}.
     * 
     * @param path the servlet path
     */
    public AngularApplicationServlet( String path )
    {
        this.path = path;
    }

    /**
     * @see Servlet#init(javax.servlet.ServletConfig)
     */
    @Override
    public void init( ServletConfig config ) throws ServletException
    {
        // nothing to do here
    }

    /**
     * @see Servlet#destroy()
     */
    @Override
    public void destroy()
    {
        // nothing to do here
    }

    /**
     * @see PluginServlet#getPathSpec()
     */
    @Override
    public String getPathSpec()
    {
        return path;
    }

    /**
     * Handle the given request. The path is filtered to get the correct page to handle it further.
     *
     * @param req the request
     * @param resp the response
     * @throws ServletException if anything goes wrong
     * @throws IOException if anything goes wrong
     * @see Servlet#service(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
     */
    @Override
    public void service( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException
    {
        //use the module path and the resource path to load the resource
        String path = req.getPathInfo();
        if( path == null || path.isEmpty() )
        {
            // we come here when the client requests the root resource of a module
            path = "";
        }

        // Only one leading slash is removed, so "/weblib/x" becomes "weblib/x".
        if( path.startsWith( "/" ) )
        {
            path = path.substring( 1 );
        }

        // the pwa service worker is served from the lib resources
        if( path.equals( "pwa-service-worker.js" ) )
        {
            // Serves the service worker from the weblib resources without a path prefix on the
            // request.
            path = "weblib/" + path;
        }

        //check for vetoed access
        ModuleManager mmgr = ModuleManager.getInstance();
        IModule module = mmgr.getModule( this.path );
        // Veto and maintenance blocking runs before login and resource serving, so even lib
        // resources of a blockable module are refused during maintenance.
        if( module != null && module.blockableByVeto() && ( VetoManager.getInstance().isCurrentlyVetoed()
                                                            || MaintenanceMode.getState() != MaintenanceMode.NONE ) ) //server maintenance like shutdown in progress
        {
            //it is either an external access in tight maintenance or an internal one blocked by the veto
            PluginDispatcherServlet.forward( "/vetomessage", req, resp );
            return;
        }

        //the webmanifest is needed when the user is not logged in yet
        if( path.equals( "weblib/manifest.webmanifest" ) )
        {
            // Served before the login check because the manifest is needed before the user has
            // logged in.
            AngularContentService.serveWebManifest( req, resp, module != null ? module.getPath() : "" );
            return;
        }

        if( UserManager.getInstance().getCurrentUserAccount() == null )
        {
            //handle login
            if( module != null && ( module.getRequiredPermission() != null || module.authenticationRequired() ) )
            {
                //have user logged in to access the current page
                if ( !LoginManager.forceLogin( req, resp ) )
                {
                    //We will get invoked again with an authorized request, do nothing here
                    return;
                }
                else
                {
                    // forceLogin returned true but still no user is known, so access is denied
                    // rather than served anonymously.
                    if ( UserManager.getInstance().getCurrentUserAccount() == null )
                    {
                        throw new AccessDeniedException( "Login required to access." );
                    }
                }
            }
        }
        if( path.startsWith( "weblib/" ) )
        {
            // Drops the 7-character "weblib/" prefix, e.g. "weblib/app.js" becomes "app.js". Lib
            // resources are served without the module permission or license checks below.
            AngularContentService.serveLibResource( req, resp, path.substring( 7 ) );
            return;
        }

        if( module != null )
        {
            // system permission can only be checked when the user is logged in.
            if( !AngularContentService.checkSystemPermission( req, resp, this.path ) )
            {
                return;
            }

            //only an existing module must been checked for the valid license
            if( module.blockableByVeto() && !ConfigKeyParser.getCurrent().isValid() && !ConfigurationManager.isRecoveryMode() )
            {
                //the license is not valid
                PluginDispatcherServlet.forward( "/invalidlicense", req, resp );
                return;
            }
        }
        handle( req, resp, path );
    }

    /**
     * Register all service methods on first call.
     */
    private synchronized void loadServiceMethods()
    {
        if( serviceMethodsLoaded )
        {
            return;
        }
        // Set before loading so that an exception thrown while adding a duplicate does not trigger
        // the same reload on every request; the methods registered before the duplicate stay
        // registered.
        serviceMethodsLoaded = true;

        ServerPluginManager spmgr = ServerPluginManager.getInstance();
        List<ServiceMethod> methodsList = spmgr.get( ServiceMethod.class );
        for( ServiceMethod m : methodsList )
        {
            addServiceMethod( m );
        }
    }

    /**
     * @return the path
     */
    public String getPath()
    {
        return path;
    }

    /**
     * Returns all POST methods.
     *
     * @return POST methods
     */
    public Map<String, ServiceMethod<?, ?>> getPostMethods()
    {
        return postMethods;
    }

    /**
     * This is the internal page handler routine. Usually this method doesn't need to be overwritten -> take care that it works!
     * Requests that are not handled by a {@link ServiceMethod} are passed to {@link #handleGet(HttpServletRequest, HttpServletResponse, String, HashMap)}
     *
     * @param req
     *            {@link HttpServletRequest}
     * @param resp
     *            {@link HttpServletResponse}
     * @param path
     *            String
     * @param data
     *            HashMap a HashMap containing key and replaceTo value
     * @throws IOException
     *             possible exception when sending response
     */
    public void handle( HttpServletRequest req,
                        HttpServletResponse resp,
                        String path,
                        HashMap<String, String> data )
        throws IOException
    {
        loadServiceMethods();

        // detect GET and POST
        if( req.getMethod().equals( "GET" ) )
        {
            // A GET is handled by a service method only when it has a query string with a "method"
            // parameter; otherwise the page handler runs.
            if( serveGetMethod( req, resp ) )
            {
                return;
            }
            handleGet( req, resp, path, data );
        }
        else
        {
            handlePost( req, resp, path, data );
        }
    }

    /**
     * Same as {@link #handle(HttpServletRequest, HttpServletResponse, String, HashMap)} with data null
     *
     * @param req
     *            {@link HttpServletRequest}
     * @param resp
     *            {@link HttpServletResponse}
     * @param path
     *            String
     * @throws IOException
     *             possible exception when sending response
     */
    public final void handle( HttpServletRequest req,
                              HttpServletResponse resp,
                              String path )
        throws IOException
    {
        // Status is reset to 200 before dispatch; handlers may change it afterwards.
        resp.setStatus( HttpServletResponse.SC_OK );
        handle( req, resp, path, null );
    }

    /**
     * This is the internal page handler routine.
     *
     * @param req
     *            {@link HttpServletRequest}
     * @param resp
     *            {@link HttpServletResponse}
     * @param path
     *            URL command string for page
     * @param data
     *            maybe null.
     * @throws IOException
     *             possible exception when sending response
     */
    public abstract void handleGet( HttpServletRequest req,
                                    HttpServletResponse resp,
                                    String path,
                                    HashMap<String, String> data )
        throws IOException;

    /**
     * Handle a POST request. First the {@link ServiceMethod} is handled. If no {@link ServiceMethod} is found the normal handling
     * is done via {@link #handleGet(HttpServletRequest, HttpServletResponse, String, HashMap)}.
     *
     * @param req the http request
     * @param resp the http response
     * @param path the subpath
     * @param data the data
     * @throws IOException when any io problem occurs in senting the response
     */
    public void handlePost( HttpServletRequest req,
                            HttpServletResponse resp,
                            String path,
                            HashMap<String, String> data )
        throws IOException
    {
        if( handlePostMethod( req, resp ) )
        {
            return;
        }
        handleGet( req, resp, path, data );
    }

    /**
     * Helper method to register a service method.
     *
     * @param m the service method
     * @param isInternal if true, an already registered name is ignored instead of throwing an exception.
     * @throws IllegalArgumentException if the name is already in use
     */
    private final void registerServiceMethod( ServiceMethod<?, ?> m, boolean isInternal ) throws IllegalArgumentException
    {
        // The method type is a bit set, so a method of type POST | GET is registered in both
        // tables.
        if( ( m.getMethodType() & ServiceMethod.GET ) > 0 )
        {
            if( getMethods.containsKey( m.getMethodName() ) )
            {
                // Internal registrations keep the first method under a name and ignore later ones;
                // external ones throw on a duplicate.
                if( !isInternal )
                {
                    throw new IllegalArgumentException( "A method with name " + m.getMethodName() + " has already been registered. Existing method is " + getMethods.get( m.getMethodName() ) );
                }
            }
            else
            {
                getMethods.put( m.getMethodName(), m );
            }
        }
        if( ( m.getMethodType() & ServiceMethod.POST ) > 0 )
        {
            if( postMethods.containsKey( m.getMethodName() ) )
            {
                if( !isInternal )
                {
                    throw new IllegalArgumentException( "A method with name " + m.getMethodName() + " has already been registered. Existing method is " + postMethods.get( m.getMethodName() ) );
                }
            }
            else
            {
                postMethods.put( m.getMethodName(), m );
            }
        }

    }

    /**
     * Adds a new {@link ServiceMethod}.
     *
     * @param m the service method
     * @throws IllegalArgumentException if the name is already in use
     */
    public final void addServiceMethod( ServiceMethod<?, ?> m ) throws IllegalArgumentException
    {
        registerServiceMethod( m, false );
    }

    /**
     * Handle GET requests with a "method" parameter via the registered GET {@link ServiceMethod}s.
     *
     * @param req the http request
     * @param resp the http response
     * @return true if the GET request is handled.
     * @throws IOException when any io problem occurs in sending the response
     */
    private boolean serveGetMethod( HttpServletRequest req, HttpServletResponse resp ) throws IOException
    {
        if( req.getQueryString() == null || req.getQueryString().isEmpty() )
        {
            return false;
        }
        String methodName = req.getParameter( "method" );
        if( methodName != null )
        {
            ServiceMethod<?, ?> m = getMethods.get( methodName );
            if( m != null )
            {
                m.invoke( req, resp, null );
                return true;
            }

            LOGGER.warn( "No GET serviceMethod found for " + methodName + " handler = " + getClass().getName() );
        }
        else
        {
            return false;
        }

        //no handler for this method
        resp.setStatus( HttpServletResponse.SC_OK );
        AngularContentService.sendClientError( req, resp, new ClientMessageException( new I18nMessages( "com.inet.remote.gui.angular.i18n.LanguageResources",
                                                                                                        this ).getMsg( "error.notimplemented" ) ) );

        return true;
    }

    /**
     * Handle POST requests with a "method" parameter via the registered POST {@link ServiceMethod}s. {@link ServiceMethod}s take
     * the payload in JSON format and return JSON format.
     *
     * @param req the http request
     * @param resp the http response
     * @return true if the POST request is handled.
     * @throws IOException when any io problem occurs in sending the response
     */
    protected boolean handlePostMethod( HttpServletRequest req, HttpServletResponse resp ) throws IOException
    {
        // try to find a useful service method
        String methodName = req.getParameter( "method" );
        if( methodName != null )
        {
            ServiceMethod<?, ?> m = postMethods.get( methodName );
            if( m != null )
            {
                Object obj = invokeMethod( req, resp, m );
                AngularContentService.writeJSON( req, resp, obj );
                return true;
            }

            LOGGER.warn( "No serviceMethod found for " + methodName );
            LOGGER.debug( req.getParameterMap() );
            String params = "Params: ";
            // The null check covers containers that return no enumeration.
            for( Enumeration<String> e = req.getParameterNames(); e != null && e.hasMoreElements(); )
            {
                params += "\n" + e.nextElement();
            }
            LOGGER.debug( params );
        }
        else
        {
            return false;
        }

        //no handler for this method
        resp.setStatus( HttpServletResponse.SC_NOT_IMPLEMENTED );
        AngularContentService.sendClientError( req, resp, new ClientMessageException( new I18nMessages( "com.inet.remote.gui.angular.i18n.LanguageResources",
                                                                                                        this ).getMsg( "error.notimplemented" ) ) );

        return true;
    }

    /**
     * Get the payload and invoke the {@link ServiceMethod}.
     *
     * @param m the {@link ServiceMethod}
     * @param <IN> the type of the input payload
     * @param <OUT> the type of the output
     * @param req the http request
     * @param resp the http response
     * @return the result of the invocation
     * @throws IOException any {@link IOException} to unwrap
     */
    private <IN, OUT> Object invokeMethod( HttpServletRequest req, HttpServletResponse resp, ServiceMethod<IN, OUT> m )
        throws IOException
    {
        // The payload is read first, so a JSON parse error surfaces as an IOException before
        // invoke runs.
        IN payload = m.getPayload( req );
        return m.invoke( req, resp, payload );
    }

}
