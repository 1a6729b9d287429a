package com.inet.remote.gui.angular;

import com.inet.annotations.InternalApi;
import com.inet.authentication.base.LoginManager;
import com.inet.classloader.I18nMessages;
import com.inet.config.ConfigKeyParser;
import com.inet.config.ConfigurationManager;
import com.inet.http.ClientMessageException;
import com.inet.http.PluginDispatcherServlet;
import com.inet.http.PluginServlet;
import com.inet.http.error.ServletErrorHandler;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.permissions.AccessDeniedException;
import com.inet.persistence.MaintenanceMode;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.veto.VetoManager;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.ModuleManager;
import com.inet.remote.gui.RemoteGuiServerPlugin;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * This is a servlet base class to handle the requests of the AngularJs-Module.
 */
@InternalApi
public abstract class AngularApplicationServlet implements PluginServlet
{

    /**
     * A logger for the base servlet.
     */
    public static final Logger LOGGER = LogManager.getLogger( "Remotegui" );

    /**
     * Message resources for the errors sent back to the client by this servlet.
     */
    public static final I18nMessages I18N = new I18nMessages( "com.inet.remote.gui.angular.i18n.LanguageResources", AngularApplicationServlet.class );

    private String path;

    /**
     * The registered POST method.
     */
    protected Map<String, ServiceMethod<?, ?>> postMethods = new HashMap<>();

    /**
     * The registered GET methods.
     */
    protected Map<String, ServiceMethod<?, ?>> getMethods = new HashMap<>();

    /**
     * Guards the one-time lazy registration of plugin service methods on the first handle call.
     */
    private boolean methodsRegistered = false;

    /**
     * Creates a new instance for the given path.
     * 
     * @param path The path the servlet handles.
     */
    public AngularApplicationServlet( String path )
    {
        this.path = path;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init( @Nonnull ServletConfig config ) throws ServletException
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public String getPathSpec()
    {
        return path;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void service( @Nonnull HttpServletRequest req, @Nonnull HttpServletResponse resp ) throws ServletException, IOException
    {
        // Normalized pathInfo: null or empty becomes "", and one leading slash is removed, so
        // "/weblib/x" becomes "weblib/x".
        String pathInfo = req.getPathInfo();
        if( pathInfo == null || pathInfo.isEmpty() )
        {
            pathInfo = "";
        }
        if( pathInfo.startsWith( "/" ) )
        {
            pathInfo = pathInfo.substring( 1 );
        }

        // this servlet does handle the pwa-service-worker.js files
        if( pathInfo.equals( "pwa-service-worker.js" ) )
        {
            AngularContentService.serveLibResource( req, resp, pathInfo );
            return;
        }

        // Module lookup uses the servlet path, not the request pathInfo.
        IModule module = ModuleManager.getInstance().getModule( path );
        if( module != null && module.blockableByVeto() )
        {
            if( VetoManager.getInstance().isCurrentlyVetoed() || MaintenanceMode.getState() != MaintenanceMode.NONE )
            {
                PluginDispatcherServlet.forward( "/vetomessage", req, resp );
                return;
            }
        }
        // The manifest is served after the veto check but before the login check, so
        // unauthenticated clients can fetch it.
        if( pathInfo.equals( "weblib/manifest.webmanifest" ) )
        {
            // let every body get a manifest file
            String modulePath = module != null ? module.getPath() : "";
            AngularContentService.serveWebManifest( req, resp, modulePath );
            return;
        }

        if( UserManager.getInstance().getCurrentUserAccount() == null )
        {
            // Login is forced only for modules that need a permission or an authenticated user;
            // other modules continue anonymously.
            if( module != null && (module.getRequiredPermission() != null || module.authenticationRequired()) )
            {
                if( !LoginManager.forceLogin( req, resp ) )
                {
                    // login must not go on, must be handled external (probably redirected)
                    return;
                }
                // forceLogin may return true without a user having been logged in, so this is
                // checked again.
                if( UserManager.getInstance().getCurrentUserAccount() == null )
                {
                    throw new AccessDeniedException( "Login required to access." );
                }
            }
        }

        // Library resources need login for protected modules, but they come before the system
        // permission and license checks. The offset 7 is the length of "weblib/".
        if( pathInfo.startsWith( "weblib/" ) )
        {
            AngularContentService.serveLibResource( req, resp, pathInfo.substring( 7 ) );
            return;
        }

        if( module != null )
        {
            if( !AngularContentService.checkSystemPermission( req, resp, path ) )
            {
                // permission do not allow to live here
                return;
            }
            // An invalid license forwards to the license page, except in recovery mode, so
            // recovery stays usable.
            if( module.blockableByVeto() && !ConfigKeyParser.getCurrent().isValid() )
            {
                if( !ConfigurationManager.isRecoveryMode() )
                {
                    // forward to a non-blocked module
                    PluginDispatcherServlet.forward( "/invalidlicense", req, resp );
                    return;
                }
            }
            if( module.getFeatureLicenseKey() != null && !ConfigKeyParser.hasValidLicenseFor( module.getFeatureLicenseKey() ) )
            {
                // forward to a non-blocked module
                PluginDispatcherServlet.forward( "/invalidlicense/" + module.getFeatureLicenseKey(), req, resp );
                return;
            }
        }
        handle( req, resp, pathInfo );
    }

    /**
     * Synchronized so that concurrent first requests register the plugin methods only once; a
     * duplicate name throws and leaves the rest unregistered.
     */
    private synchronized void registerServiceMethods()
    {
        if( methodsRegistered )
        {
            return;
        }
        methodsRegistered = true;
        for( ServiceMethod serviceMethod : ServerPluginManager.getInstance().get( ServiceMethod.class ) )
        {
            addServiceMethod( serviceMethod );
        }
    }

    /**
     * Get the path this servlet is registered for.
     * 
     * @return The path this servlet is registered for.
     */
    public String getPath()
    {
        return path;
    }

    /**
     * Get all registrations post methods.
     * 
     * @return the map of post methods.
     */
    public Map<String, ServiceMethod<?, ?>> getPostMethods()
    {
        return postMethods;
    }

    /**
     * Handle the request. First all service methods are handled. If no method can be found, then the next handlers are
     * called.
     * 
     * @param req the current request.
     * @param resp the response for the current request.
     * @param pathInfo the path info.
     * @param extraParams Additional parameters to pass to replaceAttributes, if available else null.
     * @throws IOException thrown if the next handler could not be computed.
     */
    public void handle( HttpServletRequest req, HttpServletResponse resp, String pathInfo, HashMap<String, String> extraParams ) throws IOException
    {
        registerServiceMethods();

        // Every method other than GET is treated like POST.
        if( "GET".equals( req.getMethod() ) )
        {
            if( checkGetMethods( req, resp ) )
            {
                return;
            }
            handleGet( req, resp, pathInfo, extraParams );
        }
        else
        {
            handlePost( req, resp, pathInfo, extraParams );
        }
    }

    /**
     * Handle the request. First all service methods are handled. If no method can be found, then the next handlers are called.
     *
     * @param req the current request.
     * @param resp the response for the current request.
     * @param pathInfo the path info.
     * @throws IOException thrown if the next handler could not be computed.
     */
    public final void handle( HttpServletRequest req, HttpServletResponse resp, String pathInfo ) throws IOException
    {
        // Status 200 is set before dispatch so that service methods and handlers start from a
        // success status.
        resp.setStatus( 200 );
        // call the common handle method
        handle( req, resp, pathInfo, null );
    }

    /**
     * Handle the get request if no method or no Service method for get was found.
     * 
     * @param req the current request.
     * @param resp the response for the current request.
     * @param pathInfo the path info.
     * @param extraParams Additional parameters to pass to replaceAttributes, if available else null.
     * @throws IOException thrown if the next handler could not be computed.
     */
    public abstract void handleGet( HttpServletRequest req, HttpServletResponse resp, String pathInfo, HashMap<String, String> extraParams )
            throws IOException;

    /**
     * Handle the post request if no method or no Service method for post was found. If no Service method for get was
     * found, the {@link #handleGet(HttpServletRequest, HttpServletResponse, String, HashMap)} is called. For performance
     * reasons it can be overwritten to directly forward to this method.
     * 
     * @param req the current request.
     * @param resp the response for the current request.
     * @param pathInfo the path info.
     * @param extraParams Additional parameters to pass to replaceAttributes, if available else null.
     * @throws IOException thrown if the next handler could not be computed.
     */
    public void handlePost( HttpServletRequest req, HttpServletResponse resp, String pathInfo, HashMap<String, String> extraParams )
            throws IOException
    {
        if( checkPostMethods( req, resp ) )
        {
            return;
        }
        handleGet( req, resp, pathInfo, extraParams );
    }

    /**
     * The method type is a bit mask: bit 2 registers for GET, bit 1 for POST, 3 registers for
     * both. With override set, an existing entry is kept and the new one is silently ignored
     * rather than replacing it.
     */
    private final void registerMethod( ServiceMethod<?, ?> serviceMethod, boolean override )
    {
        if( (serviceMethod.getMethodType() & 2) > 0 )
        {
            if( getMethods.containsKey( serviceMethod.getMethodName() ) )
            {
                if( !override )
                {
                    throw new IllegalArgumentException(
                        "A method with name " + serviceMethod.getMethodName() + " has already been registered. Existing method is " +
                            getMethods.get( serviceMethod.getMethodName() ) );
                }
            }
            else
            {
                getMethods.put( serviceMethod.getMethodName(), serviceMethod );
            }
        }

        if( (serviceMethod.getMethodType() & 1) > 0 )
        {
            if( postMethods.containsKey( serviceMethod.getMethodName() ) )
            {
                if( !override )
                {
                    throw new IllegalArgumentException(
                        "A method with name " + serviceMethod.getMethodName() + " has already been registered. Existing method is " +
                            postMethods.get( serviceMethod.getMethodName() ) );
                }
            }
            else
            {
                postMethods.put( serviceMethod.getMethodName(), serviceMethod );
            }
        }
    }

    /**
     * Register a {@link ServiceMethod} with this servlet.
     * 
     * @param serviceMethod The serviceMethod to add to this servlet.
     */
    public final void addServiceMethod( ServiceMethod<?, ?> serviceMethod )
    {
        registerMethod( serviceMethod, false );
    }

    /**
     * Check if this instance is able to handle the current GetRequest. If any of the GET methods matches to the request
     * parameter them the method is called.
     * 
     * @param req the details of the http request.
     * @param resp the response details.
     * @return true if the method was found.
     * @throws IOException thrown if the writing to the output stream of resp fails.
     */
    protected boolean checkGetMethods( HttpServletRequest req, HttpServletResponse resp ) throws IOException
    {
        // GET service methods are looked up only when there is a query string, so form parameters
        // alone never select one.
        String queryString = req.getQueryString();
        if( queryString != null && !queryString.isEmpty() )
        {
            String method = req.getParameter( "method" );
            if( method != null )
            {
                ServiceMethod<?, ?> serviceMethod = getMethods.get( method );
                if( serviceMethod != null )
                {
                    serviceMethod.invoke( req, resp, null );
                    return true;
                }
                else
                {
                    LOGGER.warn( "No GET serviceMethod found for " + method + " handler = " + getClass().getName() );
                    // An unknown GET method answers with status 200 and a client error, whereas
                    // the POST path answers with 501.
                    resp.setStatus( 200 );
                    AngularContentService.sendClientError( req, resp, new ClientMessageException( I18N.getMsg( "error.notimplemented" ) ) );
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if this instance is able to handle the current PostRequest. If any of the POST methods matches to the request
     * parameter "method" then the method is called.
     * 
     * @param req the details of the http request.
     * @param resp the response details.
     * @return true if the method was found.
     * @throws IOException thrown if the writing to the output stream of resp fails.
     */
    protected boolean checkPostMethods( HttpServletRequest req, HttpServletResponse resp ) throws IOException
    {
        String method = req.getParameter( "method" );
        if( method != null )
        {
            ServiceMethod<?, ?> serviceMethod = postMethods.get( method );
            if( serviceMethod != null )
            {
                // invoke the method, any error will be handled in this method
                invokeServiceMethod( req, resp, serviceMethod );
                return true;
            }
            else
            {
                LOGGER.warn( "No serviceMethod found for " + method );
                // Parameter names are logged, values are not.
                LOGGER.debug( req.getParameterMap() );
                String parms = "Params: ";
                Enumeration<String> parameterNames = req.getParameterNames();
                while( parameterNames != null && parameterNames.hasMoreElements() )
                {
                    parms += "\n" + parameterNames.nextElement();
                }
                LOGGER.debug( parms );
                resp.setStatus( 501 );
                AngularContentService.sendClientError( req, resp, new ClientMessageException( I18N.getMsg( "error.notimplemented" ) ) );
                return true;
            }
        }
        return false;
    }

    private <IN, OUT> void invokeServiceMethod( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response,
                                                ServiceMethod<IN, OUT> serviceMethod ) throws IOException
    {
        IN payload;
        try
        {
            // A failure while reading the payload becomes an error page, unless the plugin manager
            // is in debug mode, in which case it is rethrown.
            payload = serviceMethod.getPayload( request );
        }
        catch( Throwable t )
        {
            if( ServerPluginManager.DEBUG )
                throw t;

            RemoteGuiServerPlugin.LOGGER.debug( t );

            ServletErrorHandler.sendErrorPage( request, response, t );
            return;
        }
        OUT result;
        try
        {
            result = serviceMethod.invoke( request, response, payload );
        }
        finally
        {
            // The request body is drained even if the method throws, and before the JSON is
            // written.
            drainRequestBody( request, response );
        }
        AngularContentService.writeJSON( request, response, result );
    }

    /**
     * Reads what is left of small bodies (1 to 512 bytes) so the connection can be reused. It is
     * skipped for async requests, committed responses or unknown lengths. The buffer is at most
     * 512 bytes, since the length limit is below the 1024 cap.
     */
    private static void drainRequestBody( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response )
    {
        try
        {
            if( request.isAsyncStarted() || response.isCommitted() )
                return;
            long contentLength = request.getContentLengthLong();
            if( contentLength <= 0 || contentLength > 512 )
                return;
            ServletInputStream inputStream = request.getInputStream();
            if( inputStream.isFinished() )
                return;
            byte[] buffer = new byte[(int)Math.min( contentLength, 1024 )];
            while( !inputStream.isFinished() && inputStream.read( buffer ) > 0 )
            {
                // do nothing
            }
        }
        catch( IOException | IllegalStateException e )
        {
            LOGGER.debug( e );
        }
    }

}
