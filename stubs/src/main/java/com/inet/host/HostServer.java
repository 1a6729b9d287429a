/*
 * The host's start, a stand-in for the server that loads these plug-ins. It reads the plug-in list
 * from META-INF/services/com.inet.plugin.ServerPlugin, calls registerExtension and then init in
 * dependency order, and serves every registered PluginServlet, Filter and RootServletProvider with
 * embedded Jetty on 127.0.0.1. The port is the setting "host.port" (system property, default 8080;
 * 0 takes a free port). The setting "host.master.password" sets the master password at start, and
 * each setting "host.config.KEY" the configuration value KEY, through the structure providers.
 * It serves "data:" URLs and registers its own core configuration structure and the take-out of
 * its user accounts first. Once Jetty runs, every registered StartListener is told that the host
 * has started.
 */
package com.inet.host;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.ee8.servlet.FilterHolder;
import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.ee8.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.base.LoginManager;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.core.CoreSystemStructureProvider;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.http.PluginServlet;
import com.inet.http.RootServletPriorityMatch;
import com.inet.http.RootServletProvider;
import com.inet.http.error.ServletErrorHandler;
import com.inet.http.servlet.RequestContextFilter;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.ServerPluginManagerListener;
import com.inet.usersandgroups.api.takeout.TakeoutDataProvider;
import com.inet.usersandgroups.api.user.UserAccountTakeoutDataProvider;

public class HostServer {

    private static final Logger LOGGER = Logger.getLogger( "host" );

    private static boolean dataUrls;

    private final Server server;

    private HostServer( Server server ) {
        this.server = server;
    }

    /**
     * Loads the plug-ins and starts the server.
     * @param port the port, 0 for a free one
     * @return the started server
     * @throws Exception if a plug-in or Jetty fails to start
     */
    public static HostServer start( int port ) throws Exception {
        ServerPluginManager spm = ServerPluginManager.getInstance();
        if( !dataUrls ) {
            URL.setURLStreamHandlerFactory( protocol -> "data".equals( protocol ) ? new DataUrlHandler() : null );
            dataUrls = true;
        }
        spm.register( ConfigStructureProvider.class, new CoreSystemStructureProvider() );
        spm.register( TakeoutDataProvider.class, new UserAccountTakeoutDataProvider() );
        List<ServerPlugin> plugins = sortByDependencies( ServiceLoader.load( ServerPlugin.class ) );
        for( ServerPlugin plugin : plugins ) {
            spm.addLoadedPlugin( plugin.getClass().getAnnotation( PluginInfo.class ).id(), plugin );
        }
        for( ServerPlugin plugin : plugins ) {
            plugin.registerExtension( spm );
        }
        for( ServerPlugin plugin : plugins ) {
            plugin.init( spm );
            LOGGER.info( "loaded plug-in " + plugin.getClass().getAnnotation( PluginInfo.class ).id() + " (" + plugin.getClass().getName() + ")" );
        }

        String masterPassword = System.getProperty( "host.master.password" );
        if( masterPassword != null ) {
            applyMasterPassword( spm, masterPassword );
        }
        applyConfig( spm, System.getProperties() );
        // start-up ended without a veto; the configuration given at start is in place
        for( ServerPluginManagerListener listener : spm.get( ServerPluginManagerListener.class ) ) {
            listener.vetoFinished( null );
        }

        Server server = new Server();
        ServerConnector connector = new ServerConnector( server );
        connector.setHost( "127.0.0.1" );
        connector.setPort( port );
        server.addConnector( connector );
        ServletContextHandler context = new ServletContextHandler( ServletContextHandler.SESSIONS );
        context.setContextPath( "/" );
        EnumSet<DispatcherType> dispatches = EnumSet.of( DispatcherType.REQUEST, DispatcherType.FORWARD );
        context.addFilter( new FilterHolder( new RequestContextFilter() ), "/*", dispatches );
        for( Filter filter : spm.get( Filter.class ) ) {
            context.addFilter( new FilterHolder( filter ), "/*", dispatches );
            LOGGER.info( "filter " + filter.getClass().getName() );
        }
        for( PluginServlet servlet : spm.get( PluginServlet.class ) ) {
            String path = servlet.getPathSpec();
            ServletHolder holder = new ServletHolder( new PluginServletAdapter( servlet ) );
            // multipart uploads, such as a new avatar image, reach the servlets as parts
            holder.getRegistration().setMultipartConfig( new MultipartConfigElement( "" ) );
            context.addServlet( holder, path );
            context.addServlet( holder, path + "/*" );
            LOGGER.info( "serving " + path + " with " + servlet.getClass().getName() );
        }
        context.addServlet( new ServletHolder( new RootServlet( spm.get( RootServletProvider.class ) ) ), "/" );
        server.setHandler( context );
        server.start();
        LOGGER.info( "listening on http://127.0.0.1:" + connector.getLocalPort() + "/" );
        for( StartListener listener : spm.get( StartListener.class ) ) {
            listener.hostStarted();
        }
        return new HostServer( server );
    }

    /**
     * Sets the master password as the host's configuration does: as the configuration values
     * "master.password" and "master.confirm" (see applyConfig).
     * @param spm the plug-in manager
     * @param password the new master password
     * @return the validation messages; empty if the password was set
     */
    public static List<ConfigValidationMsg> applyMasterPassword( ServerPluginManager spm, String password ) {
        Properties settings = new Properties();
        settings.setProperty( "host.config.master.password", password );
        settings.setProperty( "host.config.master.confirm", password );
        return applyConfig( spm, settings );
    }

    /**
     * Sets each configuration value "host.config.KEY=VALUE" as the host's configuration page saves
     * a changed field: the conditions and validations of all structure providers check the
     * category of the field KEY, then the provider that adds the field saves the value; the fields
     * of the category "master.action" go, with the settings kept for it, to the authentication
     * provider "master", which keeps the master password as a hash; the settings that it returns
     * (master.hidden) are kept by the LoginManager. A refused value is logged and not stored.
     * @param spm the plug-in manager
     * @param properties the settings; those named "host.config.KEY" are applied
     * @return the validation messages of the refused values
     */
    public static List<ConfigValidationMsg> applyConfig( ServerPluginManager spm, Properties properties ) {
        Map<String, String> values = new HashMap<>();
        for( String name : properties.stringPropertyNames() ) {
            if( name.startsWith( "host.config." ) ) {
                values.put( name.substring( "host.config.".length() ), properties.getProperty( name ) );
            }
        }
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        ConfigStructureSettings settings = new ConfigStructureSettings( config, Locale.getDefault(), new HashMap<>( values ) );
        ConfigStructure structure = new ConfigStructure( config, Locale.getDefault(), true, values, null );
        ArrayList<ConfigValidationMsg> refused = new ArrayList<>();
        for( Map.Entry<String, String> value : values.entrySet() ) {
            Map.Entry<String, ConfigStructureProvider> field = structure.findProperty( value.getKey() );
            if( field == null ) {
                LOGGER.warning( "configuration value " + value.getKey() + " not set: no configuration field has this key" );
                continue;
            }
            ArrayList<ConfigConditionAction> conditions = new ArrayList<>();
            ArrayList<ConfigValidationMsg> messages = new ArrayList<>();
            for( ConfigStructureProvider provider : spm.get( ConfigStructureProvider.class ) ) {
                provider.addConditionsTo( conditions, field.getKey(), true, settings );
            }
            for( ConfigStructureProvider provider : spm.get( ConfigStructureProvider.class ) ) {
                provider.validate( field.getKey(), messages, conditions, settings );
            }
            if( messages.isEmpty() ) {
                if( "master.action".equals( field.getKey() ) ) {
                    for( AuthenticationProvider provider : spm.get( AuthenticationProvider.class ) ) {
                        if( "master".equals( provider.name() ) ) {
                            Map<String, String> providerSettings = LoginManager.getSettings( provider.name() );
                            providerSettings.put( value.getKey(), value.getValue() );
                            LoginManager.keepSettings( provider.name(), provider.applySettings( providerSettings, config, new ArrayList<>() ) );
                        }
                    }
                } else {
                    field.getValue().save( value.getKey(), value.getValue(), settings );
                }
                LOGGER.info( "configuration value " + value.getKey() + " set" );
            } else {
                LOGGER.warning( "configuration value " + value.getKey() + " not set: " + messages.get( 0 ).getMsg() );
                refused.addAll( messages );
            }
        }
        return refused;
    }

    /**
     * @return the port the server listens on
     */
    public int getPort() {
        return ((ServerConnector)server.getConnectors()[0]).getLocalPort();
    }

    /**
     * Stops the server.
     * @throws Exception if Jetty fails to stop
     */
    public void stop() throws Exception {
        server.stop();
    }

    /**
     * Orders the plug-ins so that each comes after the loaded plug-ins it depends on. Dependencies
     * that are not loaded belong to the host and are ignored.
     * @param loader the plug-ins
     * @return the plug-ins in dependency order
     */
    static List<ServerPlugin> sortByDependencies( Iterable<ServerPlugin> loader ) {
        Map<String, ServerPlugin> byId = new LinkedHashMap<>();
        for( ServerPlugin plugin : loader ) {
            byId.put( plugin.getClass().getAnnotation( PluginInfo.class ).id(), plugin );
        }
        List<ServerPlugin> sorted = new ArrayList<>();
        while( sorted.size() < byId.size() ) {
            int before = sorted.size();
            for( ServerPlugin plugin : byId.values() ) {
                if( sorted.contains( plugin ) ) {
                    continue;
                }
                boolean ready = true;
                for( String dependency : plugin.getClass().getAnnotation( PluginInfo.class ).dependencies().split( ";" ) ) {
                    ServerPlugin required = byId.get( dependency.trim() );
                    ready &= required == null || sorted.contains( required );
                }
                if( ready ) {
                    sorted.add( plugin );
                }
            }
            if( sorted.size() == before ) {
                throw new IllegalStateException( "cyclic plug-in dependencies" );
            }
        }
        return sorted;
    }

    /**
     * A plug-in's work that runs once the host has started; registered with the plug-in manager.
     */
    public interface StartListener {

        /**
         * Called after the host serves its plug-ins.
         */
        void hostStarted();
    }

    public static void main( String[] args ) throws Exception {
        start( Integer.getInteger( "host.port", 8080 ) ).server.join();
    }

    /**
     * Serves a PluginServlet through Jetty.
     */
    private static class PluginServletAdapter extends HttpServlet {

        private final PluginServlet servlet;

        PluginServletAdapter( PluginServlet servlet ) {
            this.servlet = servlet;
        }

        @Override
        public void init() throws ServletException {
            servlet.init( getServletConfig() );
        }

        @Override
        public void destroy() {
            servlet.destroy();
        }

        @Override
        protected void service( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException {
            try {
                servlet.service( req, resp );
            } catch( RuntimeException | IOException | ServletException e ) {
                // like the host's dispatcher, errors of a plug-in go to the registered error handler
                ServletErrorHandler.sendErrorPage( req, resp, e );
            }
        }
    }

    /**
     * Serves the requests that no PluginServlet path takes, through the RootServletProvider with
     * the highest priority; 404 when none claims the request.
     */
    private static class RootServlet extends HttpServlet {

        private final List<RootServletProvider> providers;

        RootServlet( List<RootServletProvider> providers ) {
            this.providers = providers;
        }

        @Override
        protected void service( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException {
            String path = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
            RootServletPriorityMatch best = RootServletProvider.NO_MATCH;
            for( RootServletProvider provider : providers ) {
                RootServletPriorityMatch match = provider.getRootServletMatch( path, req );
                if( match != null && match.getServlet() != null && match.getPriority() > best.getPriority() ) {
                    best = match;
                }
            }
            if( best.getServlet() == null ) {
                resp.sendError( HttpServletResponse.SC_NOT_FOUND );
                return;
            }
            try {
                best.getServlet().service( req, resp );
            } catch( RuntimeException | IOException | ServletException e ) {
                ServletErrorHandler.sendErrorPage( req, resp, e );
            }
        }
    }
}
