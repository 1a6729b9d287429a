/*
 * Registers the remote web interface with the plugin framework. registerExtension hands servlets,
 * filters, service methods, configuration structures, modules, theme resources and named combined
 * script and style files to the ServerPluginManager, and some of them only when the theme,
 * maintenance or mail plugin is loaded. Several combined files are built at request time from
 * request parameters or application settings through RuntimeData callbacks. init fills the static
 * version and starts the module, theme and banner managers on a background thread, so getVersion
 * can return null until that task has run. isResourceName checks the request parameters that
 * become parts of resource paths.
 */
package com.inet.remote.gui;

import com.inet.authentication.AuthenticationProvider;
import com.inet.classloader.I18nMessages;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.file.JavaScriptModule;
import com.inet.globalbanner.GlobalBannerManager;
import com.inet.http.PluginServlet;
import com.inet.http.RootServletProvider;
import com.inet.http.error.ServletErrorHandlerProvider;
import com.inet.http.servlet.SessionStore;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.permissions.Permission;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.plugin.Executable;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.ConfigHelpProvider;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ApplicationReadyHandler;
import com.inet.remote.gui.angular.PWAPromptFilter;
import com.inet.remote.gui.angular.RemoteAngularThemeService;
import com.inet.remote.gui.angular.ReplaceOutputStream;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.angular.b;
import com.inet.remote.gui.angular.d;
import com.inet.remote.gui.angular.e;
import com.inet.remote.gui.angular.filechooser.FileSystemService;
import com.inet.remote.gui.angular.g;
import com.inet.remote.gui.angular.mimetypes.GetMimeTypeImage;
import com.inet.remote.gui.emoji.EmojiData;
import com.inet.remote.gui.images.c;
import com.inet.remote.gui.modules.login.LoginServlet;
import com.inet.remote.gui.modules.passwordreset.PasswordResetAngularApplicationServlet;
import com.inet.remote.gui.modules.signup.SignupAngularApplicationServlet;
import com.inet.remote.gui.modules.signupbasic.SignupBasicAngularApplicationServlet;
import com.inet.remote.gui.modules.start.f;
import com.inet.remote.gui.modules.website.WebsiteDownloadHandler;
import com.inet.remote.gui.structure.CustomEmojiConfigStructureProvider;
import com.inet.theme.server.ThemeResource;
import com.inet.usersandgroups.api.UserField;

import jakarta.servlet.Filter;
import jakarta.servlet.http.HttpServletRequest;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;

/**
 * The server plugin of the remote GUI. Registers the servlets, services, modules and combined files of the web interface.
 */
@PluginInfo(id = "remotegui", //
            dependencies = "", //
            optionalDependencies = "theme;usersandgroups;setupwizard;pluginstore.client;maintenance;mail;avatar;ai", //
            internal = "hugerte.jar;hugerte-languages.jar;jquery.jar;jquery-ui.jar;angular.jar;angular-animate.jar;angular-cookies.jar;angular-sanitize.jar;momentjs.jar;moment-timezone.jar;crypto-js.jar;twemoji.jar;codemirror.jar", //
            packages = "com.inet.remote.gui", //
            group = "system", //
            flags = "core", //
            version = "25.10.587", //
            icon = "com/inet/remote/gui/structure/remote-interface_48.png" //
)
public class RemoteGuiServerPlugin implements ServerPlugin
{
    /**
     * The version of the application, set on init.
     */
    private static String version;

    /**
     * The application key.
     */
    public static final String APP_KEY = "remotegui";

    /**
     * Default logger.
     */
    public static final Logger LOGGER = LogManager.getLogger( "Remotegui" );

    /**
     * Name of the userfield that sets the modules priority.
     */
    public static final UserField<String> USERFIELD_REMOTEGUI_MODULEPRIORITIES = new UserField<String>( //
                                                                                                        "remotegui_modulepriority", //$NON-NLS-1$
                                                                                                        com.inet.field.fieldtypes.FieldTypeFactory.auto()
                                                                                                                                                  .withoutSearchTag() ) {
    };

    /**
     * Message bundle for this plugin's own texts, resolved from the resource base name relative to
     * RemoteGuiServerPlugin. Unlike WEBLIB_MESSAGES, it is not attached to any combined file in
     * this class.
     */
    public static final I18nMessages MSG = new I18nMessages( "com.inet.remote.gui.i18n.LanguageResources",
                                                             RemoteGuiServerPlugin.class );

    /**
     * Message bundle of the web library texts. registerExtension attaches it to remotegui.lib.js,
     * so these texts are bundled with that combined file.
     */
    public static final I18nMessages WEBLIB_MESSAGES = new I18nMessages( "com.inet.remote.gui.angular.weblib.inet.i18n.LanguageResources",
                                                                         RemoteGuiServerPlugin.class );

    /**
     * The unique session id of this serverinstance
     */
    public static final GUID serverSessionUID = GUID.generateNew();

    /**
     * The version of the HugeRTE library
     */
    public static final String HUGERTE_VERSION = "1.0.9";

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerHelp( HelpProviderContainer container )
    {
        // Adds the programming help with Permission.CONFIGURATION as its permission. The empty
        // braces make this an anonymous subclass of HelpProviderImpl rather than a direct
        // instance.
        container.add( new HelpProviderImpl( "programming", 9810, Permission.CONFIGURATION )
        {
        } );
        // Same pattern for the configuration help: again an anonymous subclass, and again
        // Permission.CONFIGURATION is passed as its permission.
        container.add( new ConfigHelpProvider( "configuration", 9995, Permission.CONFIGURATION )
        {
        } );

    }

    /**
     * Registers the plugin's extensions in one pass. Most registrations go to spm directly, but
     * the IModule entries go to the DynamicExtensionManager. Theme-dependent parts are checked
     * with isPluginLoaded, and the maintenance and mail parts are registered through
     * runIfPluginLoaded callbacks. Each combined file is a FileCombiner.CombinedFile filled with
     * classpath resources, message bundles or RuntimeData and then registered under APP_KEY and a
     * file name. The variable c is reused for the next file only after the previous file has been
     * registered.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void registerExtension( ServerPluginManager spm )
    {
        // Fetched once because the IModule registrations further down go to this manager instead
        // of spm.
        DynamicExtensionManager instance = DynamicExtensionManager.getInstance();
        // The Userfield with the priorities
        spm.register( UserField.class, USERFIELD_REMOTEGUI_MODULEPRIORITIES );

        // Filter that handles basic td, angular, localization and so on (e.g. show license error etc.)
        spm.register( Filter.class, new com.inet.remote.gui.modules.login.a() );
        // Filter that handles basic login.
        spm.register( Filter.class, new b() );
        // Servlet that handles the login module.
        spm.register( PluginServlet.class, new LoginServlet() );
        // Servlet that delivers angular weblib files
        spm.register( PluginServlet.class, new com.inet.remote.gui.angular.WebLibServlet() );
        // Serves images from within plugins (from directory images)
        spm.register( PluginServlet.class, new com.inet.remote.gui.images.b() );
        // Serves html render icons.
        spm.register( PluginServlet.class, new c() );
        // Angular view that shows an warning that the used browser is outdated.
        spm.register( PluginServlet.class, new com.inet.remote.gui.modules.outdatedbrowser.a() );
        // Offline page for the PWA
        spm.register( PluginServlet.class, new com.inet.remote.gui.modules.pwa.offline.a() );

        // Theme resources are registered only when the optional theme plugin is loaded. The same
        // check guards the theme service methods, the user theme controller script and the .less
        // theme resources further down.
        if( spm.isPluginLoaded( "theme" ) )
        {
            // registerResources receives spm itself and registers its resources through it.
            RemoteAngularThemeService.registerResources( spm );
        }
        // Login for admins, if td is disabled (e.g. within interactive start mode for headless servers)
        spm.register( AuthenticationProvider.class, new com.inet.remote.gui.masterpassword.a() );

        // Structure
        spm.register( ConfigStructureProvider.class, new com.inet.remote.gui.structure.b() );
        spm.register( ConfigStructureProvider.class, new com.inet.remote.gui.structure.a() );
        spm.register( ConfigStructureProvider.class, new com.inet.remote.gui.structure.c() );
        // The custom emoji provider is registered as its shared INSTANCE rather than as a newly
        // created object like the three providers above it.
        spm.register( ConfigStructureProvider.class, CustomEmojiConfigStructureProvider.INSTANCE );

        // DoNotShowPWAPromt
        spm.register( PWAPromptFilter.class, new e() );

        // Filechooser service
        spm.register( FileSystemService.class, new com.inet.remote.gui.angular.filechooser.a() );

        // Basic interface that handles the static methods and file base access and so on.
        spm.register( ServiceMethod.class, new com.inet.remote.gui.angular.c() );
        // Basic interface that handles start scripts and documentation interface access.
        spm.register( ServiceMethod.class, new ApplicationReadyHandler() );
        // Basic interface functions like the possibility to show a message box or an error...
        spm.register( ServiceMethod.class, new g() );
        // Registers a listener for the switch from angularjs to angular...
        spm.register( ServiceMethod.class, new d() );
        // Service for the filechooser
        spm.register( ServiceMethod.class, new com.inet.remote.gui.angular.filechooser.d() );
        // Service for the FileOutputStream and FileInputStream
        spm.register( ServiceMethod.class, new com.inet.remote.gui.angular.filechooser.b() );
        // Service for the FileWriter and FileReader
        spm.register( ServiceMethod.class, new com.inet.remote.gui.angular.filechooser.c() );
        // Service for the theme setup
        spm.register( ServiceMethod.class, new com.inet.remote.gui.angular.theme.c() );
        // Services for the user details
        spm.register( ServiceMethod.class, new com.inet.remote.gui.angular.userdetails.a() );
        // Each service method is its own registration, so adding a service means adding one more
        // register call with ServiceMethod.class.
        spm.register( ServiceMethod.class, new com.inet.remote.gui.angular.userdetails.b() );
        // Service for the change avatar service
        spm.register( ServiceMethod.class, new com.inet.remote.gui.angular.changeavatar.d() );
        spm.register( ServiceMethod.class, new com.inet.remote.gui.angular.changeavatar.b() );
        spm.register( ServiceMethod.class, new com.inet.remote.gui.angular.changeavatar.c() );
        // Services for the login/signup.
        spm.register( ServiceMethod.class, new com.inet.remote.gui.modules.login.handler.b() );
        // Login and signup use six service methods: two for login and four for signup, each
        // registered separately.
        spm.register( ServiceMethod.class, new com.inet.remote.gui.modules.login.handler.a() );
        spm.register( ServiceMethod.class, new com.inet.remote.gui.modules.signup.handler.b() );
        spm.register( ServiceMethod.class, new com.inet.remote.gui.modules.signup.handler.c() );
        spm.register( ServiceMethod.class, new com.inet.remote.gui.modules.signup.handler.a() );
        spm.register( ServiceMethod.class, new com.inet.remote.gui.modules.signup.handler.d() );
        // Service for the error log
        spm.register( ServiceMethod.class, new com.inet.remote.gui.angular.a() );
        // Services for emojis
        spm.register( ServiceMethod.class, new com.inet.remote.gui.emoji.c() );
        // The emoji services are three separate registrations, placed one after another.
        spm.register( ServiceMethod.class, new com.inet.remote.gui.emoji.b() );
        spm.register( ServiceMethod.class, new com.inet.remote.gui.emoji.d() );
        // Services for images from root dir
        spm.register( ServiceMethod.class, new com.inet.remote.gui.images.d() );

        // Get a Image of a mimetype.
        spm.register( ServiceMethod.class, new GetMimeTypeImage() );
        // Services for weblib
        spm.register( ServiceMethod.class, new com.inet.remote.gui.angular.weblib.a() );
        // Unlike the check at the top of this method, this one asks the static ServerPluginManager
        // instance rather than spm. It decides whether the two theme service methods below are
        // registered.
        if( ServerPluginManager.getInstance().isPluginLoaded( "theme" ) )
        {
            spm.register( ServiceMethod.class, new com.inet.remote.gui.angular.theme.a() );
            spm.register( ServiceMethod.class, new com.inet.remote.gui.angular.theme.b() );
        }

        // Report A ERROR Module -> see com.inet.remote.gui.modules.reporterror.b
        instance.register( IModule.class, new com.inet.remote.gui.modules.reporterror.b() );
        // LogOut Module -> see com.inet.remote.gui.modules.logout.a
        instance.register( IModule.class, new com.inet.remote.gui.modules.logout.a() );
        // Start Module -> see com.inet.remote.gui.modules.start.d
        instance.register( IModule.class, new com.inet.remote.gui.modules.start.d() );
        // One start servlet instance is shared. It is wrapped by the RootServletProvider and also
        // registered as a PluginServlet itself, so both registrations reach the same object and
        // any state it holds.
        com.inet.remote.gui.modules.start.e startServlet = new com.inet.remote.gui.modules.start.e();
        spm.register( RootServletProvider.class, new f( startServlet ) );
        // The remaining module servlets are registered directly as PluginServlet entries,
        // including the start servlet that was already wrapped above.
        spm.register( PluginServlet.class, new com.inet.remote.gui.modules.reporterror.a() );
        spm.register( PluginServlet.class, startServlet );
        spm.register( PluginServlet.class, new com.inet.remote.gui.modules.logout.b() );
        spm.register( PluginServlet.class, new com.inet.remote.gui.modules.masterlogin.a() );
        spm.register( PluginServlet.class, new com.inet.remote.gui.modules.loginerror.a() );
        spm.register( PluginServlet.class, new com.inet.remote.gui.modules.vetomessage.a() );
        spm.register( PluginServlet.class, new com.inet.remote.gui.modules.invalidlicense.a() );
        spm.register( PluginServlet.class, new SignupAngularApplicationServlet() );
        spm.register( PluginServlet.class, new SignupBasicAngularApplicationServlet() );

        // The MSG bundle of this servlet class is also added to remotegui.lib.js further down, so
        // the servlet and those scripts use one bundle.
        spm.register( PluginServlet.class, new com.inet.remote.gui.takeout.a() );

        // Captured once as a final local so the anonymous RuntimeData classes below can use it.
        // getClass() returns the runtime class, and the classpath resources in this method are
        // looked up through it. Paths with a leading '/' are absolute classpath paths.
        final Class<?> pluginClass = getClass();

        // Smallest combined file: it holds only jQuery and is registered as remotegui.baselib.js.
        FileCombiner.CombinedFile c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        c.add( pluginClass, "/META-INF/resources/webjars/jquery/2.2.4/jquery.min.js" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "remotegui.baselib.js", c ) );

        // Javascripts required for the template.html
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        // Keep the order of these add calls. jQuery comes before jQuery UI and the German
        // datepicker localization, which extend it. AngularJS comes before the angular-cookies,
        // angular-animate and angular-sanitize modules, which need it. Moving an entry can break a
        // library that builds on an earlier one.
        c.add( pluginClass, "angular/weblib/inet/js/browsercheck.js" );
        c.add( pluginClass, "angular/weblib/inet/js/usestrict.js" );
        // Jquery generator.
        c.add( pluginClass, "/META-INF/resources/webjars/jquery/2.2.4/jquery.min.js" );
        // jQuery Form generator
        c.add( pluginClass, "/META-INF/resources/webjars/jquery-ui/1.14.1/jquery-ui.min.js" );
        // German Datepicker.
        c.add( pluginClass, "angular/lib/jquery/i18n/datepicker-de.js" );
        // AngularJS
        c.add( pluginClass, "/META-INF/resources/webjars/angular/1.8.3/angular.min.js" );
        // AngularJS CookieStore
        c.add( pluginClass, "/META-INF/resources/webjars/angular-cookies/1.8.3/angular-cookies.min.js" );
        // AngularJS Animation
        c.add( pluginClass, "/META-INF/resources/webjars/angular-animate/1.8.3/angular-animate.min.js" );
        // AngularJS Sanitize
        c.add( pluginClass, "/META-INF/resources/webjars/angular-sanitize/1.8.3/angular-sanitize.min.js" );
        // mometjs for handles dates
        c.add( pluginClass, "/META-INF/resources/webjars/momentjs/2.29.4/min/moment-with-locales.min.js" );
        // moment-timezone builds on moment from the entry above, so it must stay after it.
        c.add( pluginClass, "/META-INF/resources/webjars/moment-timezone/0.5.46/builds/moment-timezone-with-data-1970-2030.js" );
        // AngularJS websockets.
        c.add( pluginClass, "angular/lib/angularwebsocket/angular-websocket.js" );
        // Colorpicker bootstraped.
        c.add( pluginClass, "angular/weblib/colorpicker/bootstrap-colorpicker.js" );
        // CryptoJS.
        c.add( pluginClass, "/META-INF/resources/webjars/crypto-js/4.2.0/core.js" );
        // The CryptoJS parts build on each other: core first, then the encoders, then cipher-core,
        // and finally aes, which uses cipher-core.
        c.add( pluginClass, "/META-INF/resources/webjars/crypto-js/4.2.0/enc-base64.js" );
        c.add( pluginClass, "/META-INF/resources/webjars/crypto-js/4.2.0/enc-utf16.js" );
        c.add( pluginClass, "/META-INF/resources/webjars/crypto-js/4.2.0/cipher-core.js" );
        c.add( pluginClass, "/META-INF/resources/webjars/crypto-js/4.2.0/aes.js" );
        // Upload service.
        c.add( pluginClass, "angular/weblib/inet/js/components/jquery.fileupload.js" );

        // The text editor
        c.add( pluginClass, "/META-INF/resources/webjars/hugerte/1.0.9/hugerte.js" );

        // Registered as remotegui.dep.js. The HugeRTE entry above writes the library version as a
        // literal, while the editor files further down use HUGERTE_VERSION, so a version change
        // must update both.
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "remotegui.dep.js", c ) );

        // Custom javascripts. (include special app controlles...)
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        // Include the "use strict" first.
        c.add( pluginClass, "angular/weblib/inet/js/usestrict.js" );
        // Basic functionen for the weblib.
        c.add( pluginClass, "angular/weblib/inet/js/basic.js" );
        // I18N Service.
        c.add( pluginClass, "angular/weblib/inet/js/ng-i18n.js" );
        // translate.js is part of this library file and is also registered on its own as
        // translate.js further down.
        c.add( pluginClass, "angular/weblib/inet/js/translate.js" );
        c.add( pluginClass, "angular/template/js/app.js" );
        c.add( pluginClass, "angular/template/js/controller.js" );
        c.add( pluginClass, "angular/template/js/clearreports.controller.js" );
        c.add( pluginClass, "angular/template/js/initUsernameField.directive.js" );
        c.add( pluginClass, "angular/template/js/pageablenavbaractiondropdown.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/windowdatarestore.js" );
        c.add( pluginClass, "angular/weblib/inet/js/errorservice.service.js" );
        c.add( pluginClass, "angular/weblib/inet/js/shadowLogger.factory.js" );
        c.add( pluginClass, "angular/weblib/inet/js/keyservice.service.js" );
        c.add( pluginClass, "angular/weblib/inet/js/dialogservice.service.js" );
        c.add( pluginClass, "angular/weblib/inet/js/authInterceptor.service.js" );
        c.add( pluginClass, "angular/weblib/inet/js/dataservice.service.js" );
        c.add( pluginClass, "angular/weblib/inet/js/websocketdataservice.js" );
        c.add( pluginClass, "angular/weblib/inet/js/filechooser.service.js" );
        c.add( pluginClass, "angular/weblib/inet/js/introduction.js" );
        c.add( pluginClass, "angular/weblib/inet/js/selectInput.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/moduledragdrop.js" );
        c.add( pluginClass, "angular/weblib/inet/js/rangeSlider.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/locationservice.service.js" );
        c.add( pluginClass, "angular/weblib/inet/js/avatarcard.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/avatardetails.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/avatarimage.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/avatarimagedetails.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/colorPicker.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/modalservice.service.js" );
        c.add( pluginClass, "angular/weblib/inet/js/modal.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/globalactionservice.service.js" );
        c.add( pluginClass, "angular/weblib/inet/js/shortcuts/controllerShortcuts.controller.js" );
        c.add( pluginClass, "angular/weblib/inet/js/about/controllerAbout.js" );
        c.add( pluginClass, "angular/weblib/inet/js/timeInput.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/timeInputContainer.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/timeMeridiemContainer.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/search-panel.js" );
        c.add( pluginClass, "angular/weblib/inet/js/sidenavigation.js" );
        c.add( pluginClass, "angular/weblib/inet/js/resizableDivider.js" );
        c.add( pluginClass, "angular/weblib/inet/js/scrollabledropdownmenu.directive.js" );
        // OC LAZY LOADER
        c.add( pluginClass, "angular/weblib/inet/js/ocLazyLoad.min.js" );
        c.add( pluginClass, "angular/weblib/inet/js/ocLazyLoad.jsloader.js" );
        c.add( pluginClass, "angular/weblib/inet/js/appbadge.service.js" );
        c.add( pluginClass, "angular/weblib/inet/js/popover.js" );
        c.add( pluginClass, "angular/weblib/inet/js/dropdown.directive.js" );
        // Directives for the number rendering
        c.add( pluginClass, "angular/weblib/inet/js/number/numberUtil.js" );
        c.add( pluginClass, "angular/weblib/inet/js/number/numberValidatorUtil.factory.js" );
        c.add( pluginClass, "angular/weblib/inet/js/number/currencyNumber.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/number/currencyValidator.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/number/fixNumber.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/number/fixNumberValidator.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/number/floatNumber.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/number/floatNumberValidator.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/number/unitFixNumber.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/number/unitFloatNumber.directive.js" );
        // The Shared Components
        c.add( pluginClass, "angular/weblib/inet/js/components/connectionstate.js" );
        c.add( pluginClass, "angular/weblib/inet/js/components/directives.js" );
        c.add( pluginClass, "angular/weblib/inet/js/components/paged.filter.js" );
        c.add( pluginClass, "angular/weblib/inet/js/components/pagination.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/components/debug.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/components/collapse.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/components/piechart.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/components/hdField.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/components/hdfileupload.js" );
        c.add( pluginClass, "angular/weblib/inet/js/components/hdattachment.js" );
        c.add( pluginClass, "angular/weblib/inet/js/components/htmleditor.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/components/htmleditorFactory.service.js" );
        c.add( pluginClass, "angular/weblib/inet/js/components/htmleditorModel.service.js" );
        c.add( pluginClass, "angular/weblib/inet/js/components/hdMandatory.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/components/hdNeedchange.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/components/hdValidate.directive.js" );
        c.add( pluginClass, "angular/weblib/inet/js/components/navtabsoverflow.directive.js" );
        c.add( pluginClass, "angular/userdetails/userservice.js" );
        c.add( pluginClass, "angular/usersorgroupsselection/usersorgroupsselection.js" );
        c.add( pluginClass, "emoji/emojiselector.directive.js" );
        c.add( pluginClass, "emoji/emojiModel.service.js" );

        // The login.
        c.add( pluginClass, "modules/login/js/controllers.js" );
        // The Signup
        c.add( pluginClass, "modules/signup/js/controllers.js" );
        // The editor binding goes into remotegui.lib.js, while the HugeRTE library itself is in
        // remotegui.dep.js.
        c.add( pluginClass, "angular/lib/nghugerte/ng-hugerte.js" );
        // ngDateTimePicker
        c.add( pluginClass, "angular/datetimepicker/js/bootstrap-datetimepicker.js" );

        // Message bundles attached to remotegui.lib.js: the web library texts, the login texts and
        // the signup texts for the controllers added above, and the takeout texts. The signup
        // bundle is created here from its base name, with this plugin instance as the owner.
        c.addMessages( WEBLIB_MESSAGES );
        c.addMessages( com.inet.remote.gui.modules.login.LoginServlet.MSG );
        c.addMessages( new I18nMessages( "com.inet.remote.gui.modules.signup.i18n.LanguageResources", this ) );
        c.addMessages( com.inet.remote.gui.takeout.a.MSG );

        // Theme handling if the theme plugin is active
        if( spm.isPluginLoaded( "theme" ) )
        {
            // Because of this check, the content of remotegui.lib.js depends on whether the theme
            // plugin is loaded.
            c.add( pluginClass, "angular/weblib/inet/js/usertheme/controllerUserTheme.controller.js" );
        }

        c.add( pluginClass, "angular/changeavatar/changeavatar.js" );
        c.add( pluginClass, "angular/changeavatar/changeavatarservice.service.js" );
        c.add( pluginClass, "angular/changeavatar/changeavatarcontroller.controller.js" );
        // The avatar scripts above get their own bundle, which is also attached to
        // remotegui.lib.js.
        c.addMessages( new I18nMessages( "com.inet.remote.gui.angular.changeavatar.i18n.LanguageResources", this ) );

        c.add( pluginClass, "angular/weblib/inet/js/indexed-db.js" );
        c.add( pluginClass, "angular/weblib/inet/js/localfilesystem.service.js" );
        // Registers the library as remotegui.lib.js. The mail callback further down registers a
        // second description under this same name.
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "remotegui.lib.js", c ) );

        // translate.js is also registered by itself, so it can be requested without the rest of
        // remotegui.lib.js.
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        c.add( pluginClass, "angular/weblib/inet/js/translate.js" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "translate.js", c ) );

        // CodeMirror Javascripts
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        c.add( pluginClass, "/META-INF/resources/webjars/codemirror/6.65.7/lib/codemirror.js" );
        // Only the CodeMirror core is a fixed file. Modes and addons are chosen per request by the
        // three registrations below.
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "codemirror.module.js", c ) );
        // Register the CodeMirror modes via wildcard request and get it dynamic via parameter.
        FileCombiner.CombinedFile cf = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        // The content is resolved at request time from the mode parameter. For mode=javascript,
        // the stream comes from
        // /META-INF/resources/webjars/codemirror/6.65.7/mode/javascript/javascript.js. A missing
        // request, an empty mode or a name that isResourceName rejects yields null instead of a
        // stream.
        cf.addRuntimeData( new FileCombiner.RuntimeData()
        {
            @Override
            public InputStream getDataStream()
            {
                // The request is taken from SessionStore because getDataStream has no parameters
                // through which it could be passed.
                HttpServletRequest request = SessionStore.getHttpServletRequest();
                if( request == null )
                {
                    return null;
                }
                String mode = request.getParameter( "mode" );
                // isResourceName keeps the value to a single path segment, so a mode such as ../x
                // or a/b cannot leave the mode directory. The emptiness check is evaluated first
                // because isResourceName calls methods on its argument, and getParameter returns
                // null for a parameter that is missing.
                if( StringFunctions.isEmpty( mode ) || !isResourceName( mode ) )
                {
                    return null;
                }
                return pluginClass.getResourceAsStream(
                                                        "/META-INF/resources/webjars/codemirror/6.65.7/mode/" + mode + "/" + mode
                                                                              + ".js" );
            }
        } );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "codemirror.mode.js", cf ) );
        // Get the js of the addon. (Registers via wildcard)
        cf = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        // Addon scripts are resolved like modes, but from two parameters: addon names the
        // directory and variant names the file. addon=edit with variant=closebrackets gives
        // addon/edit/closebrackets.js. With only addon=search, the variant defaults to search,
        // giving addon/search/search.js.
        cf.addRuntimeData( new FileCombiner.RuntimeData()
        {
            @Override
            public InputStream getDataStream()
            {
                HttpServletRequest request = SessionStore.getHttpServletRequest();
                if( request == null )
                {
                    return null;
                }
                String addon = request.getParameter( "addon" );
                String variant = request.getParameter( "variant" );
                if( StringFunctions.isEmpty( addon ) )
                {
                    return null;
                }
                // A missing variant falls back to the addon name before validation, so the value
                // actually used is the one isResourceName checks.
                if( StringFunctions.isEmpty( variant ) )
                {
                    variant = addon;
                }
                // Both segments are checked because each one becomes part of the resource path.
                if( !isResourceName( addon ) || !isResourceName( variant ) )
                {
                    return null;
                }
                return pluginClass.getResourceAsStream(
                                                        "/META-INF/resources/webjars/codemirror/6.65.7/addon/" + addon + "/"
                                                                              + variant + ".js" );
            }
        } );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "codemirror.addon.js", cf ) );
        // Get the css of the addon. (Registers via wildcard)
        cf = new FileCombiner.CombinedFile( "text/css; charset=utf-8" );
        // Same lookup as the addon script, but the file ends in .css and is served as text/css.
        // For example, addon=dialog without a variant reads addon/dialog/dialog.css.
        cf.addRuntimeData( new FileCombiner.RuntimeData()
        {
            @Override
            public InputStream getDataStream()
            {
                HttpServletRequest request = SessionStore.getHttpServletRequest();
                if( request == null )
                {
                    return null;
                }
                String addon = request.getParameter( "addon" );
                String variant = request.getParameter( "variant" );
                if( StringFunctions.isEmpty( addon ) )
                {
                    return null;
                }
                if( StringFunctions.isEmpty( variant ) )
                {
                    variant = addon;
                }
                if( !isResourceName( addon ) || !isResourceName( variant ) )
                {
                    return null;
                }
                return pluginClass.getResourceAsStream(
                                                        "/META-INF/resources/webjars/codemirror/6.65.7/addon/" + addon + "/"
                                                                              + variant + ".css" );
            }
        } );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "codemirror.addon.css", cf ) );

        // The keep alive worker.
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        // The keep-alive worker script is a combined file of its own, separate from
        // remotegui.lib.js.
        c.add( pluginClass, "angular/weblib/inet/js/websocketkeepaliveworker.js" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, "websocketkeepaliveworker.js", c ) );

        // Empty source maps for the requested map files.
        cf = new FileCombiner.CombinedFile( "application/json; charset=utf-8" );
        // Builds a minimal source map in version 3 format with no sources, no names and empty
        // mappings. A new ByteArrayInputStream is created on each call, so this one CombinedFile
        // can back both registrations below.
        cf.addRuntimeData( new FileCombiner.RuntimeData()
        {
            @Override
            public InputStream getDataStream()
            {
                return new ByteArrayInputStream(
                                                 ( "{\n" + "\"version\":3,\n\"file\":\"\",\"lineCount\":0," + "\"mappings\":\"\"," + "\"sources\":[]," + "\"names\":[]}" ).getBytes(
                                                                                                                                                                           StandardCharsets.UTF_8 ) );

            }
        } );
        // The same empty map answers requests for the maps of moment-with-locales.min.js and
        // angular-sanitize.min.js, both of which are served in remotegui.dep.js.
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "moment-with-locales.min.js.map", cf ) );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "angular-sanitize.min.js.map", cf ) );

        // Angular Sanitize
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        // Unminified angular-sanitize as a separate file, in addition to the minified copy inside
        // remotegui.dep.js.
        c.add( pluginClass, "/META-INF/resources/webjars/angular-sanitize/1.8.3/angular-sanitize.js" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "angular-sanitize.js", c ) );

        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        c.add( pluginClass, "angular/template/js/html5modeurls.js" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "html5modeurls.js", c ) );

        // Offline page for PWA
        cf = new FileCombiner.CombinedFile( "text/html; charset=utf-8" );
        // Renders the PWA offline page at request time. Placeholders in pwaoffline.html are
        // replaced with the values from AngularContentService.buildReplaceMap, plus main_color
        // taken from the application's remote GUI information. On an IOException, the error is
        // logged and null is returned instead of a stream.
        cf.addRuntimeData( new FileCombiner.RuntimeData()
        {

            @Override
            public InputStream getDataStream()
            {
                // The returned map is written to here, so buildReplaceMap must return a modifiable
                // map.
                Map<String, String> map = AngularContentService.buildReplaceMap( SessionStore.getHttpServletRequest(), "" );
                map.put( "main_color", ApplicationDescription.get().getRemoteGuiInformation().getMainColor() );
                try( InputStream in = RemoteGuiServerPlugin.class.getResourceAsStream(
                                                                                       "/com/inet/remote/gui/modules/pwa/offline/pwaoffline.html" ) )
                {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Replacement happens while copying: ReplaceOutputStream receives the map and
                    // writes into bos, so the whole page is held in memory before it is returned.
                    ReplaceOutputStream rbos = new ReplaceOutputStream( bos, map );
                    IOFunctions.copyData( in, rbos );
                    // Closed before bos is read, so any output the replacing stream still holds
                    // reaches bos first. The try-with-resources closes only the input stream.
                    rbos.close();
                    return new ByteArrayInputStream( bos.toByteArray() );
                }
                catch( IOException ex )
                {
                    LOGGER.error( ex );
                }
                return null;
            }
        } );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "pwaoffline", cf ) );
        // Service worker for PWA
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        c.add( pluginClass, "angular/weblib/inet/js/pwa/pwa-service-worker.js" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "pwa-service-worker.js", c ) );

        // pwa.js goes through the same replacement as the offline page, using the request's
        // replace map but without main_color.
        cf = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        cf.addRuntimeData( new FileCombiner.RuntimeData()
        {

            @Override
            public InputStream getDataStream()
            {
                Map<String, String> map = AngularContentService.buildReplaceMap( SessionStore.getHttpServletRequest(), "" );
                try( InputStream in = RemoteGuiServerPlugin.class.getResourceAsStream(
                                                                                       "/com/inet/remote/gui/angular/weblib/inet/js/pwa/pwa.js" ) )
                {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    ReplaceOutputStream rbos = new ReplaceOutputStream( bos, map );
                    IOFunctions.copyData( in, rbos );
                    rbos.close();
                    return new ByteArrayInputStream( bos.toByteArray() );
                }
                catch( IOException ex )
                {
                    LOGGER.error( ex );
                }
                return null;
            }
        } );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "pwa.js", cf ) );

        // Application error page
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );

        // The reportError app.
        c.add( pluginClass, "modules/reporterror/js/app.js" );
        // The report error app: app.js comes before its controllers, followed by the QR code
        // script and the module's own bundle.
        c.add( pluginClass, "modules/reporterror/js/controllers.js" );
        c.add( pluginClass, "modules/reporterror/js/qrcode.min.js" );
        c.addMessages( new I18nMessages( "com.inet.remote.gui.modules.reporterror.i18n.LanguageResources", this ) );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "reporterror.app.js", c ) );

        // Start site
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );

        // The start app.
        c.add( pluginClass, "modules/start/js/app.js" );
        // The module apps follow one pattern: app.js first, then its controllers, then the
        // module's message bundle, all registered under a name ending in module.app.js.
        c.add( pluginClass, "modules/start/js/controllers.js" );
        c.addMessages( new I18nMessages( "com.inet.remote.gui.modules.start.i18n.LanguageResources", this ) );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "startmodule.app.js", c ) );

        // MasterLoginApp site
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );

        // The MasterLogin app.
        c.add( pluginClass, "modules/masterlogin/js/app.js" );
        c.add( pluginClass, "modules/masterlogin/js/controllers.js" );
        c.addMessages( new I18nMessages( "com.inet.remote.gui.modules.masterlogin.i18n.LanguageResources", this ) );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "masterloginmodule.app.js", c ) );

        // Loginsite
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );

        // The login app.
        c.add( pluginClass, "modules/login/js/app.js" );
        // The login app needs only app.js here, because its controllers and LoginServlet.MSG are
        // already part of remotegui.lib.js.
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "loginmodule.app.js", c ) );

        // SignupSite
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );

        // The sigup app.
        c.add( pluginClass, "modules/signup/js/app.js" );
        // Signup works the same way: its controllers and the signup bundle are already in
        // remotegui.lib.js.
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "signupmodule.app.js", c ) );

        // SignupBasicSite
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );

        // The basic signup app.
        c.add( pluginClass, "modules/signupbasic/js/app.js" );
        c.add( pluginClass, "modules/signupbasic/js/controllers.js" );
        c.addMessages( new I18nMessages( "com.inet.remote.gui.modules.signupbasic.i18n.LanguageResources", this ) );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "signupbasicmodule.app.js", c ) );

        // Checker for html editor
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        c.add( pluginClass, "modules/hsimp/js/hsimp.min.js" );
        c.add( pluginClass, "modules/hsimp/js/hsimp.renderer.js" );
        c.addMessages( new I18nMessages( "com.inet.remote.gui.modules.hsimp.i18n.Checker", this ) );
        // Registered through the constructor that also takes a number: 100 here and for
        // websitedownload.module.js, while the css registrations further down pass 0.
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, 100, "hsimp.module.js", c ) );

        // download from website editor
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        c.add( pluginClass, "modules/website/js/websitedownload.renderer.js" );
        c.addMessages( new I18nMessages( "com.inet.remote.gui.modules.website.i18n.LanguageResources",
                                         WebsiteDownloadHandler.class ) );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, 100, "websitedownload.module.js", c ) );

        // Logout

        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );

        // The logout app.
        c.add( pluginClass, "modules/logout/js/app.js" );
        c.add( pluginClass, "modules/logout/js/controllers.js" );
        c.addMessages( new I18nMessages( "com.inet.remote.gui.modules.logout.i18n.LanguageResources", this ) );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "logoutmodule.app.js", c ) );

        // Veto message
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );

        // The veto message app.
        c.add( pluginClass, "modules/vetomessage/js/controller.js" );
        // The veto message and invalid license apps reuse the MSG bundle of the servlet classes
        // registered for them, instead of creating a new bundle.
        c.addMessages( com.inet.remote.gui.modules.vetomessage.a.MSG );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "vetomessagemodule.app.js", c ) );

        // Invalid license message
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );

        // The invalid license app.
        c.add( pluginClass, "modules/invalidlicense/js/controller.js" );
        c.addMessages( com.inet.remote.gui.modules.invalidlicense.a.MSG );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "invalidlicensemodule.app.js", c ) );

        // The css files for the default theme of the weblib.
        c = new FileCombiner.CombinedFile( "text/css; charset=utf-8" );
        // This file is registered before its parts are added. The add calls that follow still go
        // to the same object c that was passed to the description.
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, 0, "defaulttheme.css", c ) );
        // CodeMirror's stylesheet is part of defaulttheme.css, and when the theme plugin is loaded
        // it is also registered as a ThemeResource below.
        c.add( pluginClass, "angular/weblib/inet/css/defaulttheme.css" );
        // Add codemirror css to the default css.
        c.add( pluginClass, "/META-INF/resources/webjars/codemirror/6.65.7/lib/codemirror.css" );

        // For themes we deliver the less files.
        if( spm.isPluginLoaded( "theme" ) )
        {
            // With the theme plugin loaded, the .less sources and the CodeMirror css are also
            // handed over as ThemeResource entries, each located by getResource relative to this
            // class.
            spm.register( ThemeResource.class,
                          new ThemeResource( APP_KEY,
                                             getClass().getResource( "/com/inet/remote/gui/angular/weblib/inet/css/exportformats.less" ) ) );
            spm.register( ThemeResource.class,
                          new ThemeResource( APP_KEY,
                                             getClass().getResource( "/com/inet/remote/gui/angular/weblib/inet/css/fieldtypes.less" ) ) );
            // css for avatar
            spm.register( ThemeResource.class,
                          new ThemeResource( APP_KEY,
                                             getClass().getResource( "/com/inet/remote/gui/angular/changeavatar/changeavatar.less" ) ) );
            spm.register( ThemeResource.class,
                          new ThemeResource( APP_KEY,
                                             getClass().getResource( "/com/inet/remote/gui/angular/datetimepicker/less/_bootstrap-datetimepicker.less" ) ) );
            // css for the html editor
            spm.register( ThemeResource.class,
                          new ThemeResource( APP_KEY,
                                             getClass().getResource( "/com/inet/remote/gui/modules/hsimp/style/hsimp.less" ) ) );
            // Codemirror
            spm.register( ThemeResource.class,
                          new ThemeResource( APP_KEY,
                                             getClass().getResource( "/META-INF/resources/webjars/codemirror/6.65.7/lib/codemirror.css" ) ) );
        }

        // Define the skins for the HugeRTE instance of the InetWebLib
        // InetWebLib skin for hugerte
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        // Each HugeRTE file gets its own combined file, registered under its path inside the
        // library directory without the version, while the source path is built from
        // HUGERTE_VERSION. For example, themes/silver/theme.js reads
        // /META-INF/resources/webjars/hugerte/1.0.9/themes/silver/theme.js.
        c.add( pluginClass, "/META-INF/resources/webjars/hugerte/"
               + HUGERTE_VERSION + "/themes/silver/theme.js" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, "themes/silver/theme.js", c ) );
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        c.add( pluginClass, "/META-INF/resources/webjars/hugerte/"
               + HUGERTE_VERSION + "/plugins/link/plugin.js" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, "plugins/link/plugin.js", c ) );
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        c.add( pluginClass, "/META-INF/resources/webjars/hugerte/"
               + HUGERTE_VERSION + "/plugins/autolink/plugin.js" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, "plugins/autolink/plugin.js", c ) );
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        c.add( pluginClass, "/META-INF/resources/webjars/hugerte/"
               + HUGERTE_VERSION + "/plugins/lists/plugin.js" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, "plugins/lists/plugin.js", c ) );
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        c.add( pluginClass, "/META-INF/resources/webjars/hugerte/"
               + HUGERTE_VERSION + "/plugins/table/plugin.js" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, "plugins/table/plugin.js", c ) );
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        c.add( pluginClass, "/META-INF/resources/webjars/hugerte/"
               + HUGERTE_VERSION + "/plugins/emoticons/plugin.js" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, "plugins/emoticons/plugin.js", c ) );
        // The emoticons plugin and its emoji list are two separate registrations, each with its
        // own path.
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        c.add( pluginClass, "/META-INF/resources/webjars/hugerte/"
               + HUGERTE_VERSION + "/plugins/emoticons/js/emojis.js" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, "plugins/emoticons/js/emojis.js", c ) );
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        c.add( pluginClass, "/META-INF/resources/webjars/hugerte/"
               + HUGERTE_VERSION + "/icons/default/icons.js" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, "icons/default/icons.js", c ) );
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        c.add( pluginClass, "/META-INF/resources/webjars/hugerte/"
               + HUGERTE_VERSION + "/plugins/help/plugin.js" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, "plugins/help/plugin.js", c ) );
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        c.add( pluginClass, "/META-INF/resources/webjars/hugerte/"
               + HUGERTE_VERSION + "/models/dom/model.js" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, "models/dom/model.js", c ) );

        // The skin styles are registered under .min.css names but read from the unminified
        // skin.css and content.css files.
        c = new FileCombiner.CombinedFile( "text/css; charset=utf-8" );
        c.add( pluginClass, "/META-INF/resources/webjars/hugerte/"
               + HUGERTE_VERSION + "/skins/ui/oxide/skin.css" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, 0, "skins/ui/oxide/skin.min.css", c ) );
        c = new FileCombiner.CombinedFile( "text/css; charset=utf-8" );
        c.add( pluginClass, "/META-INF/resources/webjars/hugerte/"
               + HUGERTE_VERSION + "/skins/ui/oxide/content.css" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, 0, "skins/ui/oxide/content.min.css", c ) );
        c = new FileCombiner.CombinedFile( "text/css; charset=utf-8" );
        c.add( pluginClass, "/META-INF/resources/webjars/hugerte/"
               + HUGERTE_VERSION + "/skins/content/default/content.css" );
        // The default content stylesheet and the ng-hugerte styles are combined into one file.
        c.add( pluginClass, "angular/lib/nghugerte/ng-hugerte.css" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, 0, "skins/content/default/content.css", c ) );
        // The custom icon set is registered under icons/inet/icons.js, alongside the library's
        // icons/default/icons.js.
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        // Override the icons set
        c.add( pluginClass, "angular/lib/customhugerte/icons/inet/icons.js" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, "icons/inet/icons.js", c ) );
        // Add custom skins
        c = new FileCombiner.CombinedFile( "text/css; charset=utf-8" );
        c.add( pluginClass, "angular/lib/customhugerte/skins/ui/inet/skin.css" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, 0, "skins/ui/inet/skin.min.css", c ) );
        c = new FileCombiner.CombinedFile( "text/css; charset=utf-8" );
        c.add( pluginClass, "angular/lib/customhugerte/skins/ui/inet/skin.mobile.css" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, 0, "skins/ui/inet/skin.mobile.min.css", c ) );
        c = new FileCombiner.CombinedFile( "text/css; charset=utf-8" );
        // The generated rules are added to this file before the custom content.css is added.
        c.addRuntimeData( new FileCombiner.RuntimeData()
        {
            @Override
            public InputStream getDataStream()
            {
                // Full height for html and the editor body, so that small contents do not always show a scrollbar
                String fix = "html {height: 100%;}\n.mce-content-body {min-height: calc(100% - 2rem);}\n";
                // Thin, rounded scrollbars with a transparent track, set through the WebKit
                // scrollbar pseudo-elements. Browsers that lack these pseudo-elements ignore the
                // rules.
                String scrollbar = "::-webkit-scrollbar {width: 11px; height: 11px;}\n"
                                   + "::-webkit-scrollbar-track {background-color: transparent; background-clip: padding-box;}\n"
                                   + "::-webkit-scrollbar-corner {background-color: transparent;}\n"
                                   + "::-webkit-scrollbar-thumb {background: lightgray; border: 3px solid transparent; border-radius: 11px; background-clip: padding-box;}\n"
                                   + "::-webkit-scrollbar-thumb:hover {background: lightgray;}";
                return new ByteArrayInputStream( ( fix + scrollbar ).getBytes( StandardCharsets.UTF_8 ) );
            }
        } );
        c.add( pluginClass, "angular/lib/customhugerte/skins/ui/inet/content.css" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, 0, "skins/ui/inet/content.min.css", c ) );
        c = new FileCombiner.CombinedFile( "text/css; charset=utf-8" );
        c.add( pluginClass, "angular/lib/customhugerte/skins/ui/inet/content.mobile.css" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, 0, "skins/ui/inet/content.mobile.min.css", c ) );

        // The change avatar app html template
        c = new FileCombiner.CombinedFile( "text/html; charset=utf-8" );
        c.add( pluginClass, "angular/changeavatar/changeavatar.html" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "changeavatar.html", c ) );

        // Takeout file
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        // The takeout scripts use absolute classpath paths, unlike the relative paths of most
        // other entries.
        c.add( pluginClass, "/com/inet/remote/gui/takeout/js/takeoutDataController.controller.js" );
        c.add( pluginClass, "/com/inet/remote/gui/takeout/js/takeoutDataFactory.factory.js" );
        c.add( pluginClass, "/com/inet/remote/gui/takeout/js/takeoutDataModel.service.js" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "takeoutdata.js", c ) );

        if( spm.isPluginLoaded( "theme" ) )
        {
            spm.register( ThemeResource.class,
                          new ThemeResource( APP_KEY,
                                             getClass().getResource( "/com/inet/remote/gui/takeout/css/takeoutdata.less" ) ) );
        }

        // CSS with the default html editor font
        cf = new FileCombiner.CombinedFile( "text/css; charset=utf-8" );
        // Fills the DEFAULT_FONT_CSS placeholder of defaultfont.css with the configured editor
        // font. A font named Arial at size 12 gives font-family: Arial; followed by font-size:
        // 12pt;. Without a configured font, the placeholder becomes an empty string. Errors while
        // reading are logged and give null.
        cf.addRuntimeData( new FileCombiner.RuntimeData()
        {
            @Override
            public InputStream getDataStream()
            {
                Map<String, String> map = new HashMap<>();
                String css = "";
                Font font = ApplicationDescription.get().getRemoteGuiInformation().getDefaultHtmlEditorFont();
                if( font != null )
                {
                    // Font.getSize returns the point size as an int, which is written with a pt
                    // suffix.
                    css = "font-family: " + font.getName() + ";\n"
                          + "    font-size: " + font.getSize() + "pt;";
                }
                map.put( "DEFAULT_FONT_CSS", css );
                try( InputStream in = RemoteGuiServerPlugin.class.getResourceAsStream(
                                                                                       "/com/inet/remote/gui/angular/weblib/inet/css/defaultfont.css" ) )
                {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    ReplaceOutputStream rbos = new ReplaceOutputStream( bos, map );
                    IOFunctions.copyData( in, rbos );
                    rbos.close();
                    return new ByteArrayInputStream( bos.toByteArray() );
                }
                catch( IOException ex )
                {
                    LOGGER.error( ex );
                }
                return null;
            }
        } );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, 0, "defaultfont.css", cf ) );

        // emojis in the rich text format configuration
        cf = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        // Emits a script that sets window.emojiData.shortNames. It parses the JSON of
        // EmojiData.getShortNameMap, written into a single-quoted JavaScript string, with
        // angular.fromJson, so AngularJS must already be loaded when the script runs.
        cf.addRuntimeData( new FileCombiner.RuntimeData()
        {
            @Override
            public InputStream getDataStream()
            {
                StringBuilder sb = new StringBuilder();
                sb.append( "window.emojiData={};" ).append( "\n" );
                sb.append( "window.emojiData.shortNames=angular.fromJson('" );
                sb.append( new Json().toJson( EmojiData.getShortNameMap() ) );
                sb.append( "');\n" );
                return new ByteArrayInputStream( sb.toString().getBytes( StandardCharsets.UTF_8 ) );
            }
        } );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( APP_KEY, 0, "emojidata.js", cf ) );

        // The custom emoji upload scripts are combined into configAppExtras.js.
        c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        c.add( getClass(), "/com/inet/remote/gui/emoji/customemojiupload.js" );
        c.add( getClass(), "/com/inet/remote/gui/emoji/customEmojiUploadConfigRenderer.directive.js" );
        c.add( getClass(), "/com/inet/remote/gui/emoji/customEmojiUploadConfigItemRenderer.directive.js" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( APP_KEY, "configAppExtras.js", c ) );

        // handles the content used by the urls reports, applications and so on.
        spm.register( ServletErrorHandlerProvider.class, new com.inet.remote.gui.angular.f() );

        // Register the emoji backup task if the maintenance plugin is loaded.
        spm.runIfPluginLoaded( "maintenance", () -> new Executable()
        {

            @Override
            public void execute()
            {
                // The emoji backup task is registered only through this callback, which
                // runIfPluginLoaded receives for the maintenance plugin.
                spm.register( BackupTask.class, new com.inet.remote.gui.emoji.a() );
            }
        } );

        // The password reset servlet and scripts are registered only through this callback for the
        // mail plugin.
        spm.runIfPluginLoaded( "mail", () -> new Executable()
        {

            @Override
            public void execute()
            {
                // Servlet and scripts for the password reset.
                spm.register( PluginServlet.class, new PasswordResetAngularApplicationServlet() );

                FileCombiner.CombinedFile c = new FileCombiner.CombinedFile(
                                                                             "application/x-javascript; charset=utf-8" );
                c.add( pluginClass, "modules/passwordreset/js/controllers.js" );
                c.addMessages( com.inet.remote.gui.modules.passwordreset.a.MSG );
                // Registers a second description named remotegui.lib.js, so the password reset
                // controllers and their bundle are registered under the library's name rather than
                // as a file of their own.
                spm.register( CombinedFileDescription.class,
                              new CombinedFileDescription( APP_KEY, "remotegui.lib.js", c ) );

                c = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
                c.add( pluginClass, "modules/passwordreset/js/app.js" );
                spm.register( CombinedFileDescription.class,
                              new CombinedFileDescription( APP_KEY, "passwordreset.app.js", c ) );
            }

        } );

        // register Kytos And base modules to load and the server
        instance.register( IModule.class, new com.inet.remote.gui.modules.kytos.a() );
        // register main file for kytos
        spm.register( PluginServlet.class, new com.inet.remote.gui.modules.kytos.b() );

        // Now register the base modules (source files must start with '/')
        JavaScriptModule.registerJavaScriptModule( spm, pluginClass, "/com/inet/remote/gui/kytos/kytos.js" );
        // Each kytos script becomes its own JavaScriptModule registration from an absolute
        // classpath path.
        JavaScriptModule.registerJavaScriptModule( spm, pluginClass, "/com/inet/remote/gui/kytos/kytos-element.js" );
        JavaScriptModule.registerJavaScriptModule( spm, pluginClass, "/com/inet/remote/gui/kytos/kytos-attribute.js" );
        JavaScriptModule.registerJavaScriptModule( spm, pluginClass, "/com/inet/remote/gui/kytos/kytos-i18n.js" );
        JavaScriptModule.registerJavaScriptModule( spm, pluginClass, "/com/inet/remote/gui/kytos/kytos-i18n-placeholder.js" );
        JavaScriptModule.registerJavaScriptModule( spm, pluginClass, "/com/inet/remote/gui/kytos/kytos-src.js" );
        JavaScriptModule.registerJavaScriptModule( spm, pluginClass, "/com/inet/remote/gui/kytos/kytos-repeat.js" );
        JavaScriptModule.registerJavaScriptModule( spm, pluginClass, "/com/inet/remote/gui/kytos/kytos-data.js" );
        JavaScriptModule.registerJavaScriptModule( spm, pluginClass, "/com/inet/remote/gui/kytos/eventemitter.js" );
        JavaScriptModule.registerJavaScriptModule( spm, pluginClass, "/com/inet/remote/gui/kytos/dataservice.js" );
        JavaScriptModule.registerJavaScriptModule( spm, pluginClass, "/com/inet/remote/gui/kytos/errorservice.js" );
        JavaScriptModule.registerJavaScriptModule( spm, pluginClass, "/com/inet/remote/gui/kytos/toastservice.js" );
        JavaScriptModule.registerJavaScriptModule( spm, pluginClass, "/com/inet/remote/gui/kytos/components/kytos-on.js" );
        JavaScriptModule.registerJavaScriptModule( spm, pluginClass, "/com/inet/remote/gui/kytos/components/kytos-dropdown.js" );
        JavaScriptModule.registerJavaScriptModule( spm, pluginClass, "/com/inet/remote/gui/kytos/data-test.js" );
        JavaScriptModule.registerJavaScriptModule( spm, pluginClass, "/com/inet/remote/gui/kytos/my-test.js" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init( ServerPluginManager spm )
    {
        // The setup runs on the common ForkJoinPool, so init returns before it finishes. Inside
        // the task, version is set first; then the theme service is created if the theme plugin is
        // loaded, the module manager is initialized, and the global banner manager is created.
        ForkJoinPool.commonPool().execute( () -> {
            version = ApplicationDescription.get().getVersion().toString();
            if( spm.isPluginLoaded( "theme" ) )
            {
                // initialize the theme service
                RemoteAngularThemeService.getInstance();
            }
            // Runs after version has been set on the same thread, so code started by this call can
            // already read getVersion.
            ModuleManager.getInstance().init();
            // init global banners
            GlobalBannerManager.getInstance();
        } );
    }

    /**
     * Returns the version string stored by the background task of init, or null before that task
     * has set it.
     */
    public static String getVersion()
    {
        return version;
    }

    /**
     * Checks whether the given name is a single path segment of a resource name.
     * @param name the name of a mode, addon or variant
     * @return true if the name contains no path separator and no parent reference
     */
    private static boolean isResourceName( String name )
    {
        // Refuses slashes, backslashes and any '..' anywhere in the name. 'javascript' passes,
        // while '../x', 'a/b', 'a\b' and even 'x..y' are refused. A null name would throw, so
        // callers check for empty values first.
        return name.indexOf( '/' ) < 0 && name.indexOf( '\\' ) < 0 && !name.contains( ".." );
    }

    /**
     * Left empty: neither reset nor restart undoes the registrations made in registerExtension or
     * clears the static version.
     */
    @Override
    public void reset()
    {
    }

    @Override
    public void restart()
    {
    }
}
