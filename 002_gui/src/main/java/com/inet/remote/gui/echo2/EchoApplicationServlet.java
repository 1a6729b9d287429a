/*
 * Hosts the Echo2 applications for one path, bound to a module. init swaps the registry's stock
 * Echo services for this product's own services plus those supplied by plugins, and destroy and
 * removeServices take them out again. service sets a class loader that combines the module's
 * loader with the caller's loader, serves "/weblib/" resources directly, and refuses anonymous
 * access to modules that need a login. It rewrites script content types and redirect URLs before
 * handing the request to Echo, and restores the caller's loader afterwards.
 */
package com.inet.remote.gui.echo2;

import com.inet.annotations.InternalApi;
import com.inet.classloader.CombinedClassLoader;
import com.inet.http.PluginServlet;
import com.inet.http.error.ServletErrorHandler;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.permissions.AccessDeniedException;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.MainRemoteApplication;
import com.inet.remote.gui.ModuleManager;
import com.inet.remote.gui.MainPageService;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.shared.servlet.ServletUtils;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.webcontainer.ContainerAsyncMonitorService;
import nextapp.echo2.webcontainer.ContainerSynchronizeService;
import nextapp.echo2.webcontainer.NewInstanceService;
import nextapp.echo2.webcontainer.WebContainerServlet;
import nextapp.echo2.webcontainer.WindowHtmlService;
import nextapp.echo2.webrender.Service;
import nextapp.echo2.webrender.ServiceRegistry;
import nextapp.echo2.webrender.WebRenderServlet;
import nextapp.echo2.webrender.service.JavaScriptService;
import nextapp.echo2.webrender.service.SessionExpiredService;

/**
 * Servlet for the Echo2 Applications
 */
@InternalApi
public class EchoApplicationServlet extends WebContainerServlet implements PluginServlet {
    
    /** Logger for this class */
    public static final Logger LOGGER = LogManager.getLogger( "Remotegui" );

    /**
     * The path spec serves as the key for the module lookup, as the suffix of the servlet name and
     * as the path given to each new MainRemoteApplication.
     */
    private String path;

    public final static String MODULE_REFRESH_REQUESTED = "module_refresh_requested";
    /**
     * These are kept after init so removeServices unregisters the same plugin service objects that
     * were added.
     */
    private List<Service> pluginServices;

    /**
     * Creates an new application servlet with the given path.
     * 
     * @param path the path
     */
    public EchoApplicationServlet( String path ) {
        this.path = path;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init( ServletConfig servletConfig ) throws ServletException {
        super.init( servletConfig );
        // Any of these services already in the shared registry is removed first. The registry then
        // holds this product's NewInstanceService and MainPageService instead of Echo's stock
        // instance and window services.
        removeServices();
        ServiceRegistry serviceRegistry = WebRenderServlet.getServiceRegistry();
        serviceRegistry.add( com.inet.remote.gui.NewInstanceService.INSTANCE );
        serviceRegistry.add( ContainerAsyncMonitorService.INSTANCE );
        serviceRegistry.add( SessionExpiredService.INSTANCE );
        serviceRegistry.add( ContainerSynchronizeService.INSTANCE );
        serviceRegistry.add( MainPageService.INSTANCE );
        pluginServices = ServerPluginManager.getInstance().get( Service.class );
        for( Service service : pluginServices ) {
            serviceRegistry.add( service );
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        removeServices();
    }

    @Override
    public String getPathSpec() {
        return path;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void service( final HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException {
        try {
            req.setCharacterEncoding( "UTF-8" );
        } catch( Throwable e ) {
            // ignore
        }
        Thread currentThread = Thread.currentThread();
        ClassLoader currentClassLoader = currentThread.getContextClassLoader();
        try {
            String requestPath = path;
            IModule module = ModuleManager.getInstance().getModule( requestPath );
            ClassLoader moduleClassLoader = module != null ? module.getClass().getClassLoader() : this.getClass().getClassLoader();
            // Classes are looked up through the module's loader first and the caller's loader
            // second. If no module is found for the path, this servlet's own loader takes the
            // module's place.
            currentThread.setContextClassLoader( new CombinedClassLoader( moduleClassLoader, currentClassLoader ) );

            HttpSession session_ = req.getSession( true );

            String pathInfo = req.getPathInfo();
            if( pathInfo != null && pathInfo.startsWith( "/weblib/" ) ) {
                // The prefix "/weblib/" is 8 characters long, so "/weblib/x.js" is served as
                // "x.js". This happens before the login check.
                AngularContentService.serveLibResource( req, res, pathInfo.substring( 8 ) );
                return;
            } else if( UserManager.getInstance().getCurrentUserAccount() == null && module != null ) {
                // if no user is logged in and the module has any requirements not login/renderer 
                if( module.getRequiredPermission() != null || module.authenticationRequired() ) {
                    // An anonymous user is refused only when the module needs a permission or an
                    // authentication. Modules with neither requirement stay open.
                    throw new AccessDeniedException( "Login required to access." );
                }
            }

            // a plain GET without service id starts a new user instance
            if( req.getMethod().equals( "GET" ) && req.getParameter( "serviceId" ) == null ) {
                // Removing the session's Echo2 user instance under this servlet's name makes Echo
                // build a fresh application through newApplicationInstance on the next request.
                session_.removeAttribute( "Echo2UserInstance:" + getServletName() );
            }
            String serviceId = req.getParameter( "serviceId" );
            if( serviceId != null && !serviceId.isEmpty() && WebRenderServlet.getServiceRegistry().get( serviceId ) instanceof JavaScriptService ) {
                // Only requests for a registered JavaScriptService get this wrapper, which turns
                // "text/plain" into "text/javascript" and passes other content types through.
                super.service( req, new HttpServletResponseWrapper( res ) {

                    @Override
                    public void setContentType( String type ) {
                        if( "text/plain".equals( type ) ) {
                            // serve scripts with a JavaScript content type
                            super.setContentType( "text/javascript" );
                        } else {
                            super.setContentType( type );
                        }
                    }
                } );
                return;
            }
            // Every other Echo response gets its redirect targets passed through
            // ServletUtils.createRedirectURL together with the current request.
            res = new HttpServletResponseWrapper( res ) {
                @Override
                public void sendRedirect( String url ) throws IOException {
                    super.sendRedirect( ServletUtils.createRedirectURL( req, url ) );
                }
            };

            super.service( req, res );
        } catch( AccessDeniedException e ) {
            // Access denials are rethrown without logging. Client aborts are logged at debug level
            // and all other failures at error level, and both are rethrown.
            throw e;
        } catch( Throwable e ) {
            if( ServletErrorHandler.isClientAbort( e ) ) {
                AngularApplicationServlet.LOGGER.debug( e.getMessage() );
            } else {
                AngularApplicationServlet.LOGGER.error( e );
            }
            throw e;
        } finally {
            // The caller's context class loader is restored on every exit path, including the
            // early returns.
            currentThread.setContextClassLoader( currentClassLoader );
        }
    }

    /**
     * Both the stock and the custom NewInstanceService are removed here, so calling this before
     * init adds services leaves no duplicates.
     */
    private void removeServices() {
        ServiceRegistry serviceRegistry = WebRenderServlet.getServiceRegistry();
        serviceRegistry.remove( NewInstanceService.INSTANCE );
        serviceRegistry.remove( ContainerAsyncMonitorService.INSTANCE );
        serviceRegistry.remove( SessionExpiredService.INSTANCE );
        serviceRegistry.remove( ContainerSynchronizeService.INSTANCE );
        serviceRegistry.remove( WindowHtmlService.INSTANCE );
        serviceRegistry.remove( com.inet.remote.gui.NewInstanceService.INSTANCE );
        serviceRegistry.remove( MainPageService.INSTANCE );
        if( pluginServices != null ) {
            for( Service service : pluginServices ) {
                serviceRegistry.remove( service );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getServletName() {
        // For example, the path "/remote" gives "EchoApplicationServlet-/remote", which also keys
        // the session's user instance.
        return getClass().getSimpleName() + "-" + path;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ApplicationInstance newApplicationInstance() {
        // The new application takes its locale from the request that triggered its creation.
        Locale locale = getActiveConnection().getRequest().getLocale();
        MainRemoteApplication application = new MainRemoteApplication( path );
        application.setLocale( locale );
        return application;
    }
}
