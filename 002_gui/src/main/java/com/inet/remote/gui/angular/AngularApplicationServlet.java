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

import javax.annotation.Nonnull;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is the base class for all application servlets. It collects all needed POST and GET service
 * methods from the registered ServiceMethod extensions and dispatches correct ones for incoming
 * requests.
 */
@InternalApi
public abstract class AngularApplicationServlet implements PluginServlet {

    public static final Logger LOGGER = LogManager.getLogger("Remotegui");

    public static final I18nMessages I18N = new I18nMessages("com.inet.remote.gui.angular.i18n.LanguageResources", AngularApplicationServlet.class);

    private String path;

    /**
     * Keyed by the method name from the request parameter "method". Both this map and getMethods
     * are filled lazily by loadServiceMethods.
     */
    protected Map<String, ServiceMethod<?, ?>> postMethods = new HashMap<>();

    protected Map<String, ServiceMethod<?, ?>> getMethods = new HashMap<>();

    private boolean methodsLoaded = false;

    /**
     * Creates a new servlet for the given path.
     *
     * @param path {@link #path}
     */
    public AngularApplicationServlet( String path ) {
        this.path = path;
    }

    @Override
    public void init( ServletConfig config ) throws ServletException {

    }

    @Override
    public void destroy() {

    }

    @Nonnull
    @Override
    public String getPathSpec() {
        return path;
    }


    @Override
    public void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
    {
        String pathInfo = request.getPathInfo();
        // A null path info becomes empty so the string checks below need no null handling.
        if( pathInfo == null || pathInfo.isEmpty() ) {
            pathInfo = "";
        }

        // remove leading slashes
        if( pathInfo.startsWith( "/" ) ) {
            pathInfo = pathInfo.substring( 1 );
        }
        // The service worker is served before the veto and login checks, so it always loads.
        if( pathInfo.equals( "pwa-service-worker.js" ) )
        {
            AngularContentService.serveLibResource( request, response, pathInfo );
            return;
        }

        // Looks up by the servlet path spec, not the request path, so a null module means no
        // module is registered at this path.
        IModule module = ModuleManager.getInstance().getModule( path );
        // A veto or any maintenance state blocks only modules that opt in through blockableByVeto.
        if( module != null && module.blockableByVeto() && (VetoManager.getInstance().isCurrentlyVetoed() || MaintenanceMode.getState() != MaintenanceMode.NONE) ) {
            PluginDispatcherServlet.forward( "/vetomessage", request, response );
            return;
        }

        // The manifest is served before the login check, but after the veto check. An empty path
        // is passed when no module is registered.
        if( pathInfo.equals( "weblib/manifest.webmanifest" ) )
        {
            AngularContentService.serveWebManifest( request, response, module == null ? "" : module.getPath() );
            return;
        }

        // If we don't have a logged in user, we do a forced login in
        // order to assure that we can check the defined access rights to the modules
        if( UserManager.getInstance().getCurrentUserAccount() == null &&
            module != null && (module.getRequiredPermission() != null || module.authenticationRequired()) )
        {
            // forceLogin returning false means it has already written a response, such as a login
            // challenge, so nothing more may be written.
            if( LoginManager.forceLogin( request, response ) )
            {
                // A true result without an account still denies access rather than serving content
                // anonymously.
                if( UserManager.getInstance().getCurrentUserAccount() == null )
                {
                    throw new AccessDeniedException( "Login required to access." );
                }
            }
            else
            {
                return;
            }
        }

        if( pathInfo.startsWith( "weblib/" ) ) {
            // 7 is the length of "weblib/", so "weblib/app.js" becomes "app.js". Library resources
            // are served only after the login check above.
            AngularContentService.serveLibResource( request, response, pathInfo.substring( 7 ) );
            return;
        }

        if( module != null ) {
            // A false result means checkSystemPermission has already handled the response.
            if( !AngularContentService.checkSystemPermission( request, response, path ) ) {
                return;
            }
            // Recovery mode bypasses the general license check so the system can still be
            // repaired.
            if( module.blockableByVeto() && !ConfigKeyParser.getCurrent().isValid() && !ConfigurationManager.isRecoveryMode() ) {
                PluginDispatcherServlet.forward( "/invalidlicense", request, response );
                return;
            }
            if( module.getFeatureLicenseKey() != null && !ConfigKeyParser.hasValidLicenseFor( module.getFeatureLicenseKey() ) ) {
                PluginDispatcherServlet.forward( "/invalidlicense/" + module.getFeatureLicenseKey(), request, response );
                return;
            }
        }

        handle( request, response, pathInfo );
    }


    /**
     * Synchronized, so concurrent first requests register the service methods only once; a
     * duplicate registration would throw.
     */
    private synchronized void loadServiceMethods() {
        if( methodsLoaded ) {
            return; // load only when needed
        }
        // Set before loading, so a failure part way through is not retried and leaves the maps
        // partly filled.
        methodsLoaded = true;
        // All ServiceMethod extensions are loaded into every servlet instance, not only those
        // meant for this path.
        List<ServiceMethod> methods = ServerPluginManager.getInstance().get(ServiceMethod.class);
        for( ServiceMethod<?, ?> method : methods ) {
            addServiceMethod( method );
        }
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * @return the postMethods
     */
    public Map<String, ServiceMethod<?, ?>> getPostMethods() {
        return postMethods;
    }

    /**
     * Methods should call this like a normal servlet handle method to get the response needed
     *
     * @param request the servlet request
     * @param response the servlet response
     * @param pathInfo the path info below the servlet path
     * @param replace optional replacements or null
     * @throws IOException if an I/O error occurs
     */
    public void handle(HttpServletRequest request, HttpServletResponse response, String pathInfo, HashMap<String, String> replace) throws IOException
    {
        loadServiceMethods();
        if( "GET".equals( request.getMethod() ) )
        {
            // A GET request with a known method parameter is handled completely by the service
            // method, and handleGet is skipped.
            if( !checkGetMethods( request, response ) )
            {
                handleGet( request, response, pathInfo, replace );
            }
        }
        else
        {
           // POST, OPTIONS, PUT, ...
           handlePost( request, response, pathInfo, replace );
        }
    }

    /**
     * Shortcut for non ServiceMethod calls
     *
     * @param request the servlet request
     * @param response the servlet response
     * @param pathInfo the path info below the servlet path
     * @throws IOException if an I/O error occurs
     */
    public final void handle(HttpServletRequest request, HttpServletResponse response, String pathInfo) throws IOException {
        // The status is set to OK first, so handlers that write no status still answer 200.
        response.setStatus(HttpServletResponse.SC_OK);
        handle(request, response, pathInfo, null);
    }

    /**
     * Implement this method to handle incoming requests for the module path.
     *
     * @param request the servlet request
     * @param response the servlet response
     * @param pathInfo the path info below the servlet path
     * @param replace optional replacements or null
     * @throws IOException if an I/O error occurs
     */
    public abstract void handleGet(HttpServletRequest request, HttpServletResponse response, String pathInfo, HashMap<String, String> replace ) throws IOException;

    /**
     * Overwrite this to handle posts in the module, do not forget to call super.handlePost or
     * {@link #checkPostMethods(HttpServletRequest, HttpServletResponse)} if you want to use the
     * ServiceMethods
     *
     * @param request the servlet request
     * @param response the servlet response
     * @param pathInfo the path info below the servlet path
     * @param replace optional replacements or null
     * @throws IOException if an I/O error occurs
     */
    public void handlePost(HttpServletRequest request, HttpServletResponse response, String pathInfo, HashMap<String, String> replace ) throws IOException {
        // POST requests without a method parameter fall back to the GET handling of the page.
        if( !checkPostMethods( request, response ) ) {
            handleGet(request, response, pathInfo, replace);
        }
    }

    private final void registerServiceMethod( ServiceMethod<?, ?> method, boolean ignoreDuplicates ) {
        // A method type of 3 registers the method as both GET and POST.
        if( (method.getMethodType() & 2) > 0) { // bit 2 marks a GET method
            // With ignoreDuplicates, the first registration wins and later ones are dropped.
            if(getMethods.containsKey( method.getMethodName() ) ) {
                if(!ignoreDuplicates) {
                    throw new IllegalArgumentException( "A method with name " + method.getMethodName() + " has already been registered. Existing method is " + getMethods.get( method.getMethodName() ) );
                }
            } else {
                getMethods.put( method.getMethodName(), method );
            }
        }

        if( (method.getMethodType() & 1) > 0) { // bit 1 marks a POST method
            if(postMethods.containsKey( method.getMethodName() ) ) {
                if(!ignoreDuplicates) {
                    throw new IllegalArgumentException( "A method with name " + method.getMethodName() + " has already been registered. Existing method is " + postMethods.get( method.getMethodName() ) );
                }
            } else {
                postMethods.put( method.getMethodName(), method );
            }
        }
    }

    /**
     * Register a new service method
     *
     * @param method the new ServiceMethod
     */
    public final void addServiceMethod(ServiceMethod<?,?> method) {
        registerServiceMethod(method, false); // ignoreDuplicates = false
    }

    /**
     * Delegates to ServiceMethods, if a method parameter is found in the query of a GET request with a valid
     * ServiceMethod. {@link #handle(HttpServletRequest, HttpServletResponse, String, HashMap)} calls this
     * for GET requests.
     *
     * @param req the servlet request
     * @param resp the servlet response
     * @return true if a method parameter was found and a service method called. It does not mean the
     * service method returns successfully!
     * @throws IOException if an I/O error occurs
     */
    @SuppressWarnings( "rawtypes" )
    protected boolean checkGetMethods( HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        final String query = req.getQueryString();

        // GET service methods are reached only through the query string. The method parameter in a
        // form body is ignored here.
        if( query != null && !query.isEmpty() ) {
            String methodName = req.getParameter( "method" );
            if( methodName != null ) {
                ServiceMethod<?, ?> method = getMethods.get( methodName );
                if( method != null ) {
                    method.invoke( req, resp, null );
                    return true;
                }
                LOGGER.warn( "No GET serviceMethod found for " + methodName + " handler = " + getClass().getName() );
                // An unknown GET method still answers 200, unlike POST, which answers 501. The
                // error itself is in the body.
                resp.setStatus( HttpServletResponse.SC_OK );
                AngularContentService.sendClientError( req, resp, new ClientMessageException( I18N.getMsg( "error.notimplemented" ) ) );
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to ServiceMethods, if a method parameter is found in the request with a valid
     * ServiceMethod. You can call this in {@link #handlePost(HttpServletRequest, HttpServletResponse, String, HashMap)}
     * and return if it returns true
     *
     * @param req the servlet request
     * @param resp the servlet response
     * @return true if a method parameter was found and a service method called. It does not mean the
     * service method returns successfully!
     * @throws IOException if an I/O error occurs
     */
    @SuppressWarnings( "rawtypes" )
    protected boolean checkPostMethods( HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        String methodName = req.getParameter( "method" );
        if( methodName != null ) {
            ServiceMethod<?, ?> method = postMethods.get( methodName );
            if( method != null ) {
                // The return value of the service method is sent as JSON. Exceptions from invoke
                // propagate to the caller.
                AngularContentService.writeJSON( req, resp, invokeServiceMethod( req, resp, method ) );
                return true;
            }
            LOGGER.warn( "No serviceMethod found for " + methodName );
            // Parameter names are logged only at debug level; their values are not written to the
            // log.
            LOGGER.debug(req.getParameterMap());
            String params = "Params: ";
            Enumeration<String> paramNames = req.getParameterNames();
            while (paramNames != null && paramNames.hasMoreElements())
            {
                    String paramName = paramNames.nextElement();
                    params += "\n" + paramName;
            }
            LOGGER.debug( params );
            resp.setStatus( HttpServletResponse.SC_NOT_IMPLEMENTED );
            AngularContentService.sendClientError( req, resp, new ClientMessageException( I18N.getMsg( "error.notimplemented" ) ) );
            return true;
        }
        return false;
    }

    private <IN, OUT> Object invokeServiceMethod( HttpServletRequest req, HttpServletResponse resp, ServiceMethod<IN, OUT> method ) throws IOException {
        return method.invoke( req, resp, method.getPayload( req ) );
    }
}
