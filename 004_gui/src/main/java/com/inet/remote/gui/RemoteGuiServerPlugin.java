/*
 * Registers the parts of the remote GUI with the ServerPluginManager and then prepares it for use.
 * registerExtension contributes help pages, a login filter, servlets, service methods, modules,
 * config structures, an authentication provider and many named CombinedFile bundles. These bundles
 * gather JavaScript, CSS and HTML from the classpath, attach message sets, or hold text that is
 * built when getDataStream runs. Several registrations happen only when the optional "theme"
 * plugin is loaded. init then stores the application version in static state that getVersion
 * reads, touches the theme service when the theme plugin is present, and initializes the
 * ModuleManager.
 */
package com.inet.remote.gui;

import com.inet.authentication.AuthenticationProvider;
import com.inet.classloader.I18nMessages;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner.CombinedFile;
import com.inet.file.FileCombiner.RuntimeData;
import com.inet.http.PluginServlet;
import com.inet.http.error.ServletErrorHandlerProvider;
import com.inet.id.GUID;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.permissions.Permission;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.ConfigHelpProvider;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.remote.gui.angular.ApplicationReadyServiceMethod;
import com.inet.remote.gui.angular.GetModuleIconMethod;
import com.inet.remote.gui.angular.InitMethod;
import com.inet.remote.gui.angular.PlaceholderReplacingOutputStream;
import com.inet.remote.gui.angular.RemoteAngularThemeService;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.angular.ServletErrorHandler2;
import com.inet.remote.gui.angular.WebLibServlet;
import com.inet.remote.gui.angular.changeavatar.SaveCurrentUserImageMethod;
import com.inet.remote.gui.angular.filechooser.FileChooserInfoMethod;
import com.inet.remote.gui.angular.filechooser.FileChooserOpenMethod;
import com.inet.remote.gui.angular.filechooser.FileSystemService;
import com.inet.remote.gui.angular.filechooser.FolderContentMethod;
import com.inet.remote.gui.angular.filechooser.LocalFileSystemService;
import com.inet.remote.gui.angular.TinyMceLanguageMethod;
import com.inet.remote.gui.angular.theme.ThemeServiceMethodA;
import com.inet.remote.gui.angular.theme.ThemeServiceMethodB;
import com.inet.remote.gui.angular.theme.ThemeServiceMethodC;
import com.inet.remote.gui.angular.userdetails.UserDetailsServiceMethodA;
import com.inet.remote.gui.angular.userdetails.UserDetailsServiceMethodB;
import com.inet.remote.gui.images.ImageServlet2;
import com.inet.remote.gui.images.RecoveryUserImageMethod;
import com.inet.remote.gui.images.UserImageServlet;
import com.inet.remote.gui.masterpassword.MasterPasswordAuthProvider;
import com.inet.remote.gui.modules.error.ErrorModule;
import com.inet.remote.gui.modules.invalidlicense.InvalidLicenseServlet;
import com.inet.remote.gui.modules.login.LoginAuthFilter;
import com.inet.remote.gui.modules.login.LoginServlet;
import com.inet.remote.gui.modules.login.handler.LoginServiceMethodA;
import com.inet.remote.gui.modules.login.handler.LoginServiceMethodB;
import com.inet.remote.gui.modules.loginerror.LoginErrorServlet;
import com.inet.remote.gui.modules.logout.LogoutModule;
import com.inet.remote.gui.modules.logout.LogoutServlet;
import com.inet.remote.gui.modules.masterlogin.MasterLoginServlet;
import com.inet.remote.gui.modules.outdatedbrowser.OutdatedBrowserServlet;
import com.inet.remote.gui.modules.pwa.offline.PwaOfflineServlet;
import com.inet.remote.gui.modules.reporterror.ReportErrorModule;
import com.inet.remote.gui.modules.reporterror.ReportErrorServlet;
import com.inet.remote.gui.modules.signup.SignupAngularApplicationServlet;
import com.inet.remote.gui.modules.signup.handler.CreateAccountHandler;
import com.inet.remote.gui.modules.signup.handler.GetSignupPasswordSettingsHandler;
import com.inet.remote.gui.modules.signup.handler.SignupServiceMethodB;
import com.inet.remote.gui.modules.signup.handler.UpdateAccountHandler;
import com.inet.remote.gui.modules.signupbasic.SignupBasicAngularApplicationServlet;
import com.inet.remote.gui.modules.start.StartModule;
import com.inet.remote.gui.modules.start.StartModuleServlet;
import com.inet.remote.gui.modules.vetomessage.VetoMessageServlet;
import com.inet.remote.gui.modules.website.WebsiteDownloadHandler;
import com.inet.remote.gui.structure.ClientConfigStructure;
import com.inet.remote.gui.structure.ServerConfigStructure;
import com.inet.remote.gui.takeout.TakeoutServlet;
import com.inet.shared.plugins.theme.server.ThemeResource;
import com.inet.usersandgroups.api.UserField;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.servlet.Filter;

/**
 * Plugin of RemoteGui
 */
//BEGIN:markerPluginDescription
//@formatter:off
@PluginInfo(
        id = RemoteGuiServerPlugin.APP_KEY,
        dependencies = "",
        optionalDependencies = "theme;usersandgroups;setupwizard",
        internal = "echo2-webcontainer.jar;" //
        + "echo2-webrender.jar;" //
        + "echo2-app.jar;" //
        + "echo2extras-app.jar;" //
        + "echo2extras-webcontainer.jar;" //
        + "echopointng.jar;" //
        + "Echo2-FileTransfer_App.jar;" //
        + "Echo2-FileTransfer_WebContainer.jar;" //
        + "commons-fileupload.jar;" //
        + "commons-io.jar;" //
        + "tinymce.jar;" //
        + "tinymce-languages.jar;" //
        + "angularjs.jar",
        packages = "com.inet.remote.gui;nextapp.echo2;echopointng;org.apache.commons.fileupload",
        group = "system",
        version = "20.10",
        icon = "com/inet/remote/gui/structure/remote-interface_48.png"
)
//@formatter:on
//END:markerPluginDescription
public class RemoteGuiServerPlugin implements ServerPlugin
{

    /**
     * Static, so one value is shared by every instance of the plugin. It stays null until init has
     * run, and after that it holds the version text of the application description.
     */
    private static String version;

    /**
     * The id of this plugin.
     */
    public final static String APP_KEY = "remotegui";

    /**
     * Logger
     */
    public final static Logger LOGGER = LogManager.getLogger("Remotegui");

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerHelp( HelpProviderContainer container )
    {
        // Programming help is added with an empty Permission array, so no permission is listed for
        // it. The configuration help entry below requires Permission.CONFIGURATION. Both entries
        // are anonymous subclasses with empty bodies.
        container.add( new HelpProviderImpl( "programming", 9810,
                new Permission[0] )
        {
            // empty Implementation
        } );

        container.add( new ConfigHelpProvider( "configuration", 9995,
                Permission.CONFIGURATION )
        {
            // empty Implementation
        } );

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension( ServerPluginManager serverPluginManager )
    {
        // USERFIELD_REMOTEGUI_MODULEPRIORITIES is a static constant, so it is already initialized
        // when this line runs, even though it is declared at the end of the class.
        serverPluginManager.register( UserField.class, USERFIELD_REMOTEGUI_MODULEPRIORITIES );
        // The login check is contributed as a servlet Filter. The servlets that follow are each
        // registered as a single instance under the shared PluginServlet key.
        serverPluginManager.register( Filter.class, new LoginAuthFilter() );
        serverPluginManager.register( PluginServlet.class, new LoginServlet() );
        serverPluginManager.register( PluginServlet.class, new WebLibServlet() );
        serverPluginManager.register( PluginServlet.class, new ImageServlet2() );
        serverPluginManager.register( PluginServlet.class, new UserImageServlet() );
        serverPluginManager.register( PluginServlet.class, new OutdatedBrowserServlet() );
        serverPluginManager.register( PluginServlet.class, new PwaOfflineServlet() );
        // The theme plugin is only an optional dependency, so theme resources are registered only
        // when it is loaded. The same check guards ThemeServiceMethodA and ThemeServiceMethodB,
        // the user theme controller script and the LESS theme resources further down.
        if( serverPluginManager.isPluginLoaded( "theme" ) )
        {
            RemoteAngularThemeService.registerResources( serverPluginManager );
        }
        serverPluginManager.register( AuthenticationProvider.class, new MasterPasswordAuthProvider() );
        // Two config structures are contributed under the same ConfigStructureProvider key, one
        // for the client and one for the server.
        serverPluginManager.register( ConfigStructureProvider.class, new ClientConfigStructure() );
        serverPluginManager.register( ConfigStructureProvider.class, new ServerConfigStructure() );
        // The local file system is registered as the FileSystemService. The file chooser service
        // methods are registered a few lines below.
        serverPluginManager.register( FileSystemService.class, new LocalFileSystemService() );
        // Each service method is registered as its own new instance under the shared ServiceMethod
        // key.
        serverPluginManager.register( ServiceMethod.class, new InitMethod() );
        serverPluginManager.register( ServiceMethod.class, new ApplicationReadyServiceMethod() );
        serverPluginManager.register( ServiceMethod.class, new com.inet.remote.gui.angular.SaveGlobalUserViewSettingsMethod() );
        serverPluginManager.register( ServiceMethod.class, new GetModuleIconMethod() );
        serverPluginManager.register( ServiceMethod.class, new FileChooserInfoMethod() );
        serverPluginManager.register( ServiceMethod.class, new FolderContentMethod() );
        serverPluginManager.register( ServiceMethod.class, new FileChooserOpenMethod() );
        serverPluginManager.register( ServiceMethod.class, new ThemeServiceMethodC() );
        serverPluginManager.register( ServiceMethod.class, new UserDetailsServiceMethodA() );
        serverPluginManager.register( ServiceMethod.class, new UserDetailsServiceMethodB() );
        serverPluginManager.register( ServiceMethod.class, new SaveCurrentUserImageMethod() );
        serverPluginManager.register( ServiceMethod.class, new LoginServiceMethodB() );
        serverPluginManager.register( ServiceMethod.class, new LoginServiceMethodA() );
        serverPluginManager.register( ServiceMethod.class, new SignupServiceMethodB() );
        serverPluginManager.register( ServiceMethod.class, new GetSignupPasswordSettingsHandler() );
        serverPluginManager.register( ServiceMethod.class, new CreateAccountHandler() );
        serverPluginManager.register( ServiceMethod.class, new UpdateAccountHandler() );
        serverPluginManager.register( ServiceMethod.class, new TinyMceLanguageMethod() );
        serverPluginManager.register( ServiceMethod.class, new RecoveryUserImageMethod() );
        // Repeats the theme check, this time through ServerPluginManager.getInstance() rather than
        // the parameter. The two theme service methods are added only when the theme plugin is
        // loaded.
        if( ServerPluginManager.getInstance().isPluginLoaded( "theme" ) )
        {
            serverPluginManager.register( ServiceMethod.class, new ThemeServiceMethodA() );
            serverPluginManager.register( ServiceMethod.class, new ThemeServiceMethodB() );
        }

        // Four modules are registered as IModule. ReportError, Start and Logout also get servlets
        // in the block below, while ErrorModule has no servlet registered in this method.
        serverPluginManager.register( IModule.class, new ErrorModule() );
        serverPluginManager.register( IModule.class, new ReportErrorModule() );
        serverPluginManager.register( IModule.class, new LogoutModule() );
        serverPluginManager.register( IModule.class, new StartModule() );
        serverPluginManager.register( PluginServlet.class, new ReportErrorServlet() );
        serverPluginManager.register( PluginServlet.class, new StartModuleServlet() );
        serverPluginManager.register( PluginServlet.class, new LogoutServlet() );
        serverPluginManager.register( PluginServlet.class, new MasterLoginServlet() );
        serverPluginManager.register( PluginServlet.class, new LoginErrorServlet() );
        serverPluginManager.register( PluginServlet.class, new VetoMessageServlet() );
        serverPluginManager.register( PluginServlet.class, new InvalidLicenseServlet() );
        serverPluginManager.register( PluginServlet.class, new SignupAngularApplicationServlet() );
        serverPluginManager.register( PluginServlet.class, new SignupBasicAngularApplicationServlet() );
        serverPluginManager.register( PluginServlet.class, new TakeoutServlet() );

        // This single empty URL array is passed as the second argument to every CombinedFile built
        // in this method.
        URL[] weblibBrowser = {};
        // Starts the dependency bundle of third-party and base scripts. Its entries are ordered so
        // that each script comes after what it builds on. jQuery comes before jQuery UI, the
        // German datepicker locale and Bootstrap, and angular.min.js comes before the cookies,
        // animate and sanitize modules.
        CombinedFile file = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        file.add( getClass(), "angular/weblib/inet/js/browsercheck.js" );
        file.add( getClass(), "angular/weblib/inet/js/usestrict.js" );
        file.add( getClass(), "angular/lib/jquery/jquery.min.js" );

        file.add( getClass(), "angular/lib/jquery/jquery-ui.min.js" );
        file.add( getClass(), "angular/lib/jquery/i18n/datepicker-de.js" );

        // The AngularJS files, and later TinyMCE, are named by webjar paths that begin with a
        // slash. Most other entries are given without a leading slash.
        file.add( getClass(), "/META-INF/resources/webjars/angularjs/1.8.0/angular.min.js" );
        file.add( getClass(), "/META-INF/resources/webjars/angularjs/1.8.0/angular-cookies.min.js" );
        file.add( getClass(), "/META-INF/resources/webjars/angularjs/1.8.0/angular-animate.min.js" );
        file.add( getClass(), "/META-INF/resources/webjars/angularjs/1.8.0/angular-sanitize.min.js" );

        file.add( getClass(), "angular/lib/bootstrap/js/bootstrap.min.js" );

        file.add( getClass(), "angular/lib/angularwebsocket/angular-websocket.js" );

        // The timezone data file extends moment, so it follows moment-with-locales.
        file.add( getClass(), "angular/lib/moment/moment-with-locales.min.js" );
        file.add( getClass(), "angular/lib/moment/moment-timezone-with-data-1970-2030.js" );

        file.add( getClass(), "angular/weblib/colorpicker/bootstrap-colorpicker.js" );

        file.add( getClass(), "angular/lib/cryptojs/aes.js" );
        file.add( getClass(), "angular/lib/cryptojs/enc-base64-min.js" );
        file.add( getClass(), "angular/lib/cryptojs/enc-utf16-min.js" );

        file.add( getClass(), "angular/weblib/inet/js/components/jquery.fileupload.js" );

        // Only the TinyMCE core goes into this bundle. Its theme, plugins, skins and icons are
        // registered as separate named files further down.
        file.add( getClass(), "/META-INF/resources/webjars/tinymce/5.2.2/tinymce.js" );

        // Registered under APP_KEY + ".dep.js", which is "remotegui.dep.js".
        serverPluginManager.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, APP_KEY + ".dep.js", file ) );

        // Second bundle, holding the GUI's own AngularJS code. It contains base helpers, the
        // template app and controller, components and services, and the login and signup
        // controllers. Like the dependency bundle, it starts with usestrict.js.
        CombinedFile fileLib = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        fileLib.add( getClass(), "angular/weblib/inet/js/usestrict.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/basic.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/translate.js" );
        fileLib.add( getClass(), "angular/template/js/app.js" );
        fileLib.add( getClass(), "angular/template/js/controller.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/components/connectionstate.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/components/directives.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/components/hdfield.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/components/hdfileupload.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/components/hdattachment.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/components/htmleditor.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/components/hdfieldvalidation.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/windowdatarestore.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/errorservice.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/keyservice.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/dialogservice.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/dataservice.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/websocketdataservice.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/filechooser.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/introduction.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/selectinput.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/moduledragdrop.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/slider.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/locationservice.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/avatar.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/colorpicker.js" );
        fileLib.add( getClass(), "angular/userdetails/userservice.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/modalservice.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/globalactionservice.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/shortcuts/controllerShortcuts.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/about/controllerAbout.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/timeinput.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/search-panel.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/sidenavigation.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/resizableDivider.js" );
        fileLib.add( getClass(), "angular/weblib/inet/js/ocLazyLoad.min.js" );
        // The login and signup controllers live in this shared bundle. The loginmodule.app.js and
        // signupmodule.app.js bundles below contain only the matching app.js.
        fileLib.add( getClass(), "modules/login/js/controllers.js" );
        fileLib.add( getClass(), "modules/signup/js/controllers.js" );
        fileLib.add( getClass(), "angular/lib/ngtinymce/ng-tinymce.js" );
        fileLib.add( getClass(), "angular/datetimepicker/js/bootstrap-datetimepicker.js" );

        // Message sets added here: the weblib texts, the login texts, signup resources loaded
        // relative to this plugin instance, and the takeout texts. The change-avatar texts are
        // added after its script.
        fileLib.addMessages( WEBLIB_MESSAGES );
        fileLib.addMessages( LoginServlet.MSG );
        fileLib.addMessages( new I18nMessages( "com.inet.remote.gui.modules.signup.i18n.LanguageResources", this ) );
        fileLib.addMessages( TakeoutServlet.MSG );
        if( serverPluginManager.isPluginLoaded( "theme" ) )
        {
            // Added only with the theme plugin. When present, it sits after the message sets and
            // before changeavatar.js.
            fileLib.add( getClass(), "angular/weblib/inet/js/usertheme/controllerUserTheme.js" );
        }
        fileLib.add( getClass(), "angular/changeavatar/changeavatar.js" );
        fileLib.addMessages(
                new I18nMessages( "com.inet.remote.gui.angular.changeavatar.i18n.LanguageResources", this ) );

        // Registered as "remotegui.lib.js", next to "remotegui.dep.js" from above.
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, APP_KEY + ".lib.js", fileLib ) );

        // This bundle's only part is created in code. It is a JSON text in source map format
        // version 3 with an empty file, no sources, no names and no mappings.
        CombinedFile jsmap = new CombinedFile( "application/json; charset=utf-8", weblibBrowser );
        jsmap.addRuntimeData( new RuntimeData()
        {
            @Override
            public InputStream getDataStream()
            {
                String asd =  "{\n"
                        + "\"version\":3,\n"
                        + "\"file\":\"\","
                        + "\"lineCount\":0,"
                        + "\"mappings\":\"\","
                        + "\"sources\":[],"
                        + "\"names\":[]}";
                // Encoded as UTF-8 to match the charset declared in the bundle's content type.
                return new ByteArrayInputStream( asd.getBytes(StandardCharsets.UTF_8 ));
            }
        } );
        // Registered as "angular-sanitize.min.js.map", so a request for the map of the minified
        // sanitize script gets a valid but empty source map.
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "angular-sanitize.min.js.map", jsmap ) );

        // The readable angular-sanitize.js is served on its own under that name. The minified copy
        // is also inside remotegui.dep.js.
        CombinedFile sanitize = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        sanitize.add( getClass(), "/META-INF/resources/webjars/angularjs/1.8.0/angular-sanitize.js" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "angular-sanitize.js", sanitize ) );

        // The html5 mode URL script is kept out of both large bundles and registered as its own
        // file.
        CombinedFile html5Mode = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        html5Mode.add( getClass(), "angular/template/js/html5modeurls.js" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "html5modeurls.js", html5Mode ) );

        // The offline page, the service worker and the PWA start script are three single-file
        // entries, with the page served as text/html.
        CombinedFile pwaOfflineHtmlFile = new CombinedFile( "text/html; charset=utf-8", weblibBrowser );
        pwaOfflineHtmlFile.add( getClass(), "modules/pwa/offline/pwaoffline.html" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "pwaoffline", pwaOfflineHtmlFile ) );

        // The service worker must be a standalone script because browsers register a service
        // worker by the URL of its own script file.
        CombinedFile pwaSWJsFile = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        pwaSWJsFile.add( getClass(), "angular/weblib/inet/js/pwa/pwa-service-worker.js" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "pwa-service-worker.js", pwaSWJsFile ) );
        
        CombinedFile pwaJsFile = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        pwaJsFile.add( getClass(), "angular/weblib/inet/js/pwa/pwa.js" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "pwa.js", pwaJsFile ) );

        // The module bundles from here on share one pattern. Each holds a module's app.js, usually
        // with its controllers.js, plus that module's message set, and is registered under a name
        // ending in .app.js.
        CombinedFile reportErrorJsAppFile = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        reportErrorJsAppFile.add( getClass(), "modules/reporterror/js/app.js" );
        reportErrorJsAppFile.add( getClass(), "modules/reporterror/js/controllers.js" );
        reportErrorJsAppFile.addMessages(
                new I18nMessages( "com.inet.remote.gui.modules.reporterror.i18n.LanguageResources", this ) );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "reporterror.app.js", reportErrorJsAppFile ) );

        CombinedFile startModuleJsAppFile = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        startModuleJsAppFile.add( getClass(), "modules/start/js/app.js" );
        startModuleJsAppFile.add( getClass(), "modules/start/js/controllers.js" );
        startModuleJsAppFile
                .addMessages( new I18nMessages( "com.inet.remote.gui.modules.start.i18n.LanguageResources", this ) );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "startmodule.app.js", startModuleJsAppFile ) );

        CombinedFile masterLoginJsAppFile = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        masterLoginJsAppFile.add( getClass(), "modules/masterlogin/js/app.js" );
        masterLoginJsAppFile.add( getClass(), "modules/masterlogin/js/controllers.js" );
        masterLoginJsAppFile.addMessages(
                new I18nMessages( "com.inet.remote.gui.modules.masterlogin.i18n.LanguageResources", this ) );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "masterloginmodule.app.js", masterLoginJsAppFile ) );

        // The login module bundle holds only app.js and adds no messages. Its controllers and
        // LoginServlet.MSG are already in remotegui.lib.js.
        CombinedFile logineModuleJsAppFile = new CombinedFile( "application/x-javascript; charset=utf-8",
                weblibBrowser );
        logineModuleJsAppFile.add( getClass(), "modules/login/js/app.js" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "loginmodule.app.js", logineModuleJsAppFile ) );

        // Like the login bundle, this holds only the signup app.js. The signup controllers and
        // messages ship in remotegui.lib.js.
        CombinedFile signupModuleJsAppFile = new CombinedFile( "application/x-javascript; charset=utf-8",
                weblibBrowser );
        signupModuleJsAppFile.add( getClass(), "modules/signup/js/app.js" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "signupmodule.app.js", signupModuleJsAppFile ) );

        // Unlike plain signup, the basic signup module carries its own controllers and message set
        // in this bundle.
        CombinedFile signupbasicModuleJsAppFile = new CombinedFile( "application/x-javascript; charset=utf-8",
                weblibBrowser );
        signupbasicModuleJsAppFile.add( getClass(), "modules/signupbasic/js/app.js" );
        signupbasicModuleJsAppFile.add( getClass(), "modules/signupbasic/js/controllers.js" );
        signupbasicModuleJsAppFile
                .addMessages( new I18nMessages( "com.inet.remote.gui.modules.signupbasic.i18n.LanguageResources", this ) );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "signupbasicmodule.app.js", signupbasicModuleJsAppFile ) );

        // This bundle and the website download bundle use the constructor with the extra number
        // 100 and names ending in .module.js instead of .app.js.
        CombinedFile hsimpModule = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        hsimpModule.add( getClass(), "modules/hsimp/js/hsimp.min.js" );
        hsimpModule.add( getClass(), "modules/hsimp/js/hsimp.renderer.js" );
        hsimpModule
                .addMessages( new I18nMessages( "com.inet.remote.gui.modules.hsimp.i18n.Checker", this ) );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, 100, "hsimp.module.js", hsimpModule ) );

        CombinedFile websiteDownload = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        websiteDownload.add( getClass(), "modules/website/js/websitedownload.renderer.js" );
        // Unlike the other message sets, these resources are loaded relative to
        // WebsiteDownloadHandler.class instead of this plugin instance.
        websiteDownload
                .addMessages( new I18nMessages( "com.inet.remote.gui.modules.website.i18n.LanguageResources",
                                                WebsiteDownloadHandler.class ) );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, 100, "websitedownload.module.js", websiteDownload ) );

        CombinedFile logoutModuleJsAppFile = new CombinedFile( "application/x-javascript; charset=utf-8",
                weblibBrowser );
        logoutModuleJsAppFile.add( getClass(), "modules/logout/js/app.js" );
        logoutModuleJsAppFile.add( getClass(), "modules/logout/js/controllers.js" );
        logoutModuleJsAppFile
                .addMessages( new I18nMessages( "com.inet.remote.gui.modules.logout.i18n.LanguageResources", this ) );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "logoutmodule.app.js", logoutModuleJsAppFile ) );

        CombinedFile vetoMessageModuleJsAppFile = new CombinedFile( "application/x-javascript; charset=utf-8",
                weblibBrowser );
        // The veto message bundle and the invalid license bundle each hold one controller.js. Each
        // reuses its servlet's MSG constant instead of building a new message set.
        vetoMessageModuleJsAppFile.add( getClass(), "modules/vetomessage/js/controller.js" );
        vetoMessageModuleJsAppFile.addMessages( VetoMessageServlet.MSG );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "vetomessagemodule.app.js", vetoMessageModuleJsAppFile ) );

        CombinedFile invalidLicenseModuleJsAppFile = new CombinedFile( "application/x-javascript; charset=utf-8",
                weblibBrowser );
        invalidLicenseModuleJsAppFile.add( getClass(), "modules/invalidlicense/js/controller.js" );
        invalidLicenseModuleJsAppFile.addMessages( InvalidLicenseServlet.MSG );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "invalidlicensemodule.app.js", invalidLicenseModuleJsAppFile ) );

        // The CSS entries in this method pass 0 as the extra constructor number. Here the
        // description is registered first and defaulttheme.css is added to cssFile afterwards,
        // while the other bundles are filled before they are registered.
        CombinedFile cssFile = new CombinedFile( "text/css; charset=utf-8", weblibBrowser );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, 0, "defaulttheme.css", cssFile ) );
        cssFile.add( getClass(), "angular/weblib/inet/css/defaulttheme.css" );

        if( serverPluginManager.isPluginLoaded( "theme" ) )
        {
            // Each LESS file is looked up by an absolute classpath path. Class.getResource returns
            // null when no such resource exists.
            serverPluginManager.register( ThemeResource.class, new ThemeResource( APP_KEY, getClass().getResource( "/com/inet/remote/gui/angular/changeavatar/changeavatar.less" ) ) );
            serverPluginManager.register( ThemeResource.class, new ThemeResource( APP_KEY, getClass().getResource( "/com/inet/remote/gui/angular/weblib/inet/css/search-panel.less" ) ) );
            serverPluginManager.register( ThemeResource.class, new ThemeResource( APP_KEY, getClass().getResource( "/com/inet/remote/gui/angular/datetimepicker/less/_bootstrap-datetimepicker.less" ) ) );
            serverPluginManager.register( ThemeResource.class, new ThemeResource( APP_KEY, getClass().getResource( "/com/inet/remote/gui/modules/hsimp/style/hsimp.less" ) ) );
        }

        // TinyMCE loads its theme, plugins, skins and icons by paths relative to its base
        // location. So each file is registered under that relative path, such as
        // "plugins/link/plugin.js" or "themes/silver/theme.js".
        CombinedFile tinymceThemeFile = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        tinymceThemeFile.add( getClass(), "/META-INF/resources/webjars/tinymce/5.2.2/themes/silver/theme.js" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "themes/silver/theme.js", tinymceThemeFile ) );

        CombinedFile tinymceLinkPluginFile = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        tinymceLinkPluginFile.add( getClass(), "/META-INF/resources/webjars/tinymce/5.2.2/plugins/link/plugin.js" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "plugins/link/plugin.js", tinymceLinkPluginFile ) );

        CombinedFile tinymceAutolinkPluginFile = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        tinymceAutolinkPluginFile.add( getClass(), "/META-INF/resources/webjars/tinymce/5.2.2/plugins/autolink/plugin.js" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "plugins/autolink/plugin.js", tinymceAutolinkPluginFile ) );

        CombinedFile tinymceListsPluginFile = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        tinymceListsPluginFile.add( getClass(), "/META-INF/resources/webjars/tinymce/5.2.2/plugins/lists/plugin.js" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "plugins/lists/plugin.js", tinymceListsPluginFile ) );

        CombinedFile tinymceTablePluginFile = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        tinymceTablePluginFile.add( getClass(), "/META-INF/resources/webjars/tinymce/5.2.2/plugins/table/plugin.js" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "plugins/table/plugin.js", tinymceTablePluginFile ) );

        CombinedFile tinymceEmoticonsPluginFile = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        tinymceEmoticonsPluginFile.add( getClass(), "/META-INF/resources/webjars/tinymce/5.2.2/plugins/emoticons/plugin.js" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "plugins/emoticons/plugin.js", tinymceEmoticonsPluginFile ) );

        // The emoticons plugin needs its emoji data as well, so emojis.js gets its own entry under
        // the plugin's js folder.
        CombinedFile tinymceEmojisFile = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        tinymceEmojisFile.add( getClass(), "/META-INF/resources/webjars/tinymce/5.2.2/plugins/emoticons/js/emojis.js" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "plugins/emoticons/js/emojis.js", tinymceEmojisFile ) );

        // The registered name ends in .min.css while the source is the unminified skin.css. The
        // content and custom skin entries below follow the same naming.
        CombinedFile tinymceOxideSkinFile = new CombinedFile( "text/css; charset=utf-8", weblibBrowser );
        tinymceOxideSkinFile.add( getClass(), "/META-INF/resources/webjars/tinymce/5.2.2/skins/ui/oxide/skin.css" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, 0, "skins/ui/oxide/skin.min.css", tinymceOxideSkinFile ) );

        CombinedFile tinymceOxideContentFile = new CombinedFile( "text/css; charset=utf-8", weblibBrowser );
        tinymceOxideContentFile.add( getClass(), "/META-INF/resources/webjars/tinymce/5.2.2/skins/ui/oxide/content.css" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, 0, "skins/ui/oxide/content.min.css", tinymceOxideContentFile ) );

        // The default content stylesheet and ng-tinymce.css are combined under one name.
        CombinedFile tinymceDefaultContentFile = new CombinedFile( "text/css; charset=utf-8", weblibBrowser );
        tinymceDefaultContentFile.add( getClass(), "/META-INF/resources/webjars/tinymce/5.2.2/skins/content/default/content.css" );
        tinymceDefaultContentFile.add( getClass(), "angular/lib/ngtinymce/ng-tinymce.css" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, 0, "skins/content/default/content.css", tinymceDefaultContentFile ) );

        // A custom icon pack is registered under the icons/<pack>/icons.js layout that TinyMCE
        // icon packs use.
        CombinedFile tinymceIcons = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        tinymceIcons.add( getClass(), "angular/lib/customtinymce/icons/inet/icons.js" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "icons/inet/icons.js", tinymceIcons ) );

        // The custom skin supplies four stylesheets: skin, mobile skin, content and mobile
        // content, each registered under a .min.css name.
        CombinedFile tinymceInetSkinFile = new CombinedFile( "text/css; charset=utf-8", weblibBrowser );
        tinymceInetSkinFile.add( getClass(), "angular/lib/customtinymce/skins/ui/inet/skin.css" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, 0, "skins/ui/inet/skin.min.css", tinymceInetSkinFile ) );

        CombinedFile tinymceInetSkinMobileFile = new CombinedFile( "text/css; charset=utf-8", weblibBrowser );
        tinymceInetSkinMobileFile.add( getClass(), "angular/lib/customtinymce/skins/ui/inet/skin.mobile.css" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, 0, "skins/ui/inet/skin.mobile.min.css", tinymceInetSkinMobileFile ) );

        // This content stylesheet is built in two parts. Rules written in code are added first,
        // and the custom content.css is added after them.
        CombinedFile tinymceInetContentFile = new CombinedFile( "text/css; charset=utf-8", weblibBrowser );

        tinymceInetContentFile.addRuntimeData( new RuntimeData()
        {
            @Override
            public InputStream getDataStream()
            {

                // These rules give html full height and let the editor body fill it minus 2rem.
                // WebKit scrollbars become 11px wide and high, with a transparent track and
                // corner. The 3px transparent border, clipped to the padding box, leaves a visible
                // light gray thumb 11 − 2 × 3 = 5px wide, and hovering does not change its color.
                String res = "html {height: 100%;}\n"
                        + ".mce-content-body {min-height: calc(100% - 2rem);}\n"
                        + "::-webkit-scrollbar {width: 11px; height: 11px;}\n"
                        + "::-webkit-scrollbar-track {background-color: transparent; background-clip: padding-box;}\n"
                        + "::-webkit-scrollbar-corner {background-color: transparent;}\n"
                        + "::-webkit-scrollbar-thumb {background: lightgray; border: 3px solid transparent; border-radius: 11px; background-clip: padding-box;}\n"
                        + "::-webkit-scrollbar-thumb:hover {background: lightgray;}";
                return new ByteArrayInputStream( res.getBytes(StandardCharsets.UTF_8) );
            }
        } );

        tinymceInetContentFile.add( getClass(), "angular/lib/customtinymce/skins/ui/inet/content.css" );

        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, 0, "skins/ui/inet/content.min.css", tinymceInetContentFile ) );

        CombinedFile tinymceInetContentMobileFile = new CombinedFile( "text/css; charset=utf-8", weblibBrowser );
        tinymceInetContentMobileFile.add( getClass(), "angular/lib/customtinymce/skins/ui/inet/content.mobile.css" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, 0, "skins/ui/inet/content.mobile.min.css", tinymceInetContentMobileFile ) );

        // The change-avatar page is served as HTML. Its script is in remotegui.lib.js, and its
        // LESS file is a theme resource.
        CombinedFile changeavatarHtml = new CombinedFile( "text/html; charset=utf-8", weblibBrowser );
        changeavatarHtml.add( getClass(), "angular/changeavatar/changeavatar.html" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "changeavatar.html", changeavatarHtml ) );

        CombinedFile takeout = new CombinedFile( "application/x-javascript; charset=utf-8", weblibBrowser );
        // Unlike most entries, this one is named by an absolute path with a leading slash.
        takeout.add( getClass(), "/com/inet/remote/gui/takeout/js/takeoutdata.js" );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, "takeoutdata.js", takeout ) );

        if( serverPluginManager.isPluginLoaded( "theme" ) )
        {
            serverPluginManager.register( ThemeResource.class, new ThemeResource( APP_KEY, getClass().getResource( "/com/inet/remote/gui/takeout/css/takeoutdata.less" ) ) );
        }

        // The default font stylesheet is built each time getDataStream runs. The font therefore
        // reflects the application description at that moment, not at registration.
        CombinedFile defaultfont = new CombinedFile( "text/css; charset=utf-8", weblibBrowser );
        defaultfont.addRuntimeData( new RuntimeData()
        {
            @Override
            public InputStream getDataStream()
            {
                // defaultfont.css is read from the classpath, and its DEFAULT_FONT_CSS placeholder
                // is replaced with text built from the configured font.
                URL url = RemoteGuiServerPlugin.class.getResource( "/com/inet/remote/gui/angular/weblib/inet/css/defaultfont.css" );
                HashMap<String, String> map = new HashMap<>();
                String defaultfontCss = "";
                ApplicationDescription appDescription = (ApplicationDescription)ServerPluginManager.getInstance().getSingleInstance( ApplicationDescription.class );
                // The font comes from the RemoteGuiInformation of the single
                // ApplicationDescription instance.
                Font defaultFont = appDescription.getRemoteGuiInformation().getDefaultHtmlEditorFont();
                // Without a configured font, the placeholder becomes an empty string. With a font
                // named Arial of size 12, the text is "font-family: Arial;" then a newline, four
                // spaces and "font-size: 12pt;", because Font.getSize gives whole points.
                if( defaultFont != null )
                {
                    defaultfontCss = "font-family: " + defaultFont.getName() + ";\n    font-size: " + defaultFont.getSize() + "pt;";
                }
                // The key must match the placeholder name inside defaultfont.css, or nothing is
                // replaced.
                map.put( "DEFAULT_FONT_CSS", defaultfontCss );
                
                // try-with-resources closes the classpath stream whether copying succeeds or
                // fails.
                try( InputStream in = url.openStream(); )
                {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    // Everything copied through out lands in buffer, with placeholders replaced
                    // from map.
                    PlaceholderReplacingOutputStream out = new PlaceholderReplacingOutputStream( buffer, map );
                    IOFunctions.copyData( in, out );
                    // out is closed before buffer is read so that anything it still holds is
                    // written into buffer.
                    out.close();
                    return new ByteArrayInputStream( buffer.toByteArray() );
                }
                catch( IOException e )
                {
                    // On an IOException the error is logged and execution falls through to return
                    // null.
                    LOGGER.error( e );
                }
                return null;
            }
        } );
        serverPluginManager.register( CombinedFileDescription.class,
                new CombinedFileDescription( APP_KEY, 0, "defaultfont.css", defaultfont ) );
        
        // A handler for servlet errors is the last contribution of registerExtension.
        serverPluginManager.register( ServletErrorHandlerProvider.class, new ServletErrorHandler2() );

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init( ServerPluginManager serverPluginManager )
    {
        // Reads the version from the single ApplicationDescription and stores it as text.
        // getVersion returns null until this line has run.
        version = serverPluginManager.getSingleInstance( ApplicationDescription.class ).getVersion().toString();
        if( serverPluginManager.isPluginLoaded( "theme" ) )
        {
            // Called only for its side effect; the returned instance is not kept.
            RemoteAngularThemeService.getInstance();
        }
        // The ModuleManager is initialized on each init call, after the version has been stored.
        ModuleManager.getInstance().init();
    }

    /**
     * @return version number
     */
    public static String getVersion()
    {
        // Returns the value set by init, or null if init has not run yet.
        return version;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restart()
    {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
        // nothing to do
    }

    /**
     * The internal id of the current session of the current server instance.
     *
     * A new GUID is generated for every server start.
     */
    public static final GUID serverSessionUID = GUID.generateNew();

    /**
     * The user field that stores the module priorities.
     */
    public final static UserField<String> USERFIELD_REMOTEGUI_MODULEPRIORITIES = new UserField<String>( "remotegui_modulepriority" )
    {
    };

    /**
     * Message for the weblib inet
     */
    public final static I18nMessages WEBLIB_MESSAGES = new I18nMessages( "com.inet.remote.gui.angular.weblib.inet.i18n.LanguageResources", RemoteGuiServerPlugin.class );

}
