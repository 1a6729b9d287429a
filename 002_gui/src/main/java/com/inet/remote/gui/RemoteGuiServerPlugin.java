/*
 * Plugs the remote web interface into the server's plugin manager. registerExtension registers
 * filters, servlets, service methods, modules and configuration structures. It also registers a
 * long list of named CombinedFile bundles of scripts, stylesheets and HTML: most are read from
 * classpath resources, and some are produced per call by RuntimeData callbacks that read
 * parameters of the current HTTP request through SessionStore. Parts tied to the theme,
 * maintenance and mail plugins are registered only when those plugins are loaded. init then fills
 * the static version field and starts the theme, module and banner managers on a background
 * thread, so getVersion returns null until that task has run.
 */
package com.inet.remote.gui;

import com.inet.authentication.AuthenticationProvider;
import com.inet.classloader.I18nMessages;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.field.fieldtypes.FieldTypeFactory;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner.CombinedFile;
import com.inet.file.FileCombiner.RuntimeData;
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
import com.inet.permissions.Permission;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.ConfigHelpProvider;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.AngularServiceMethod;
import com.inet.remote.gui.angular.AngularServletErrorHandlerProvider;
import com.inet.remote.gui.angular.ApplicationReadyHandler;
import com.inet.remote.gui.angular.DefaultPWAPromptFilter;
import com.inet.remote.gui.angular.InitServiceMethod;
import com.inet.remote.gui.angular.PWAPromptFilter;
import com.inet.remote.gui.angular.RemoteAngularThemeService;
import com.inet.remote.gui.angular.RemoteGuiServiceMethod;
import com.inet.remote.gui.angular.ReplaceOutputStream;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.angular.WebLibServiceMethod;
import com.inet.remote.gui.angular.WebLibServlet;
import com.inet.remote.gui.angular.changeavatar.ChangeAvatarMethod;
import com.inet.remote.gui.angular.changeavatar.GetAvatarProviderMethod;
import com.inet.remote.gui.angular.changeavatar.SaveCurrentUserImageMethod;
import com.inet.remote.gui.angular.filechooser.FileChooserDataMethod;
import com.inet.remote.gui.angular.filechooser.FileChooserServiceMethod;
import com.inet.remote.gui.angular.filechooser.FileSystemService;
import com.inet.remote.gui.angular.filechooser.FileSystemServiceMethod;
import com.inet.remote.gui.angular.filechooser.LocalFileSystemService;
import com.inet.remote.gui.angular.theme.AvailableThemesMethod;
import com.inet.remote.gui.angular.theme.ThemeServiceMethod;
import com.inet.remote.gui.angular.theme.ThemeSettingsMethod;
import com.inet.remote.gui.angular.userdetails.UserDetailsMethod;
import com.inet.remote.gui.angular.userdetails.UserServiceDataMethod;
import com.inet.remote.gui.emoji.CustomEmojiMethod;
import com.inet.remote.gui.emoji.EmojiData;
import com.inet.remote.gui.emoji.EmojiDataMethod;
import com.inet.remote.gui.emoji.EmojiServiceMethod;
import com.inet.remote.gui.globalbanner.GlobalBannerManager;
import com.inet.remote.gui.images.ImageResourceServlet;
import com.inet.remote.gui.images.ImageServiceMethod;
import com.inet.remote.gui.images.ImageServlet;
import com.inet.remote.gui.masterpassword.MasterPasswordAuthenticationProvider;
import com.inet.remote.gui.modules.error.ErrorModule;
import com.inet.remote.gui.modules.invalidlicense.InvalidLicenseServlet;
import com.inet.remote.gui.modules.login.LoginFilter;
import com.inet.remote.gui.modules.login.LoginServlet;
import com.inet.remote.gui.modules.login.handler.LoginDataMethod;
import com.inet.remote.gui.modules.login.handler.LoginServiceMethod;
import com.inet.remote.gui.modules.loginerror.LoginErrorServlet;
import com.inet.remote.gui.modules.logout.LogoutModule;
import com.inet.remote.gui.modules.logout.LogoutServlet;
import com.inet.remote.gui.modules.masterlogin.MasterLoginServlet;
import com.inet.remote.gui.modules.outdatedbrowser.OutdatedBrowserServlet;
import com.inet.remote.gui.modules.pwa.offline.PwaOfflineServlet;
import com.inet.remote.gui.modules.reporterror.ReportErrorModule;
import com.inet.remote.gui.modules.reporterror.ReportErrorServlet;
import com.inet.remote.gui.modules.signup.SignupAngularApplicationServlet;
import com.inet.remote.gui.modules.signup.handler.CreateAccountMethod;
import com.inet.remote.gui.modules.signup.handler.GetSignupPasswordSettingsMethod;
import com.inet.remote.gui.modules.signup.handler.SignupServiceMethod;
import com.inet.remote.gui.modules.signup.handler.UpdateAccountMethod;
import com.inet.remote.gui.modules.signupbasic.SignupBasicAngularApplicationServlet;
import com.inet.remote.gui.modules.start.StartModule;
import com.inet.remote.gui.modules.start.StartRootServletProvider;
import com.inet.remote.gui.modules.start.StartServlet;
import com.inet.remote.gui.modules.vetomessage.VetoMessageServlet;
import com.inet.remote.gui.modules.website.WebsiteDownloadHandler;
import com.inet.remote.gui.structure.CustomEmojiConfigStructureProvider;
import com.inet.remote.gui.structure.RemoteGuiConfigStructureProvider;
import com.inet.remote.gui.structure.RemoteGuiExtrasConfigStructureProvider;
import com.inet.remote.gui.structure.RemoteGuiSettingsConfigStructureProvider;
import com.inet.remote.gui.takeout.TakeoutServlet;
import com.inet.shared.plugins.theme.server.ThemeResource;
import com.inet.usersandgroups.api.UserField;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;

import javax.mail.MessagingException;
import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;

/**
 * Plugin descriptor: the id is APP_KEY and there are no required dependencies. Optional
 * dependencies are listed by plugin id and separated by semicolons. The internal and packages
 * attributes name the bundled jars and the package prefixes that belong to this plugin.
 */
@PluginInfo( // NOSONAR
             id = RemoteGuiServerPlugin.APP_KEY,
             dependencies = "",
             optionalDependencies = "theme;usersandgroups;setupwizard;pluginstore.client;maintenance;mail;avatar",
             internal = "echo2-webcontainer.jar;"
                          + "echo2-webrender.jar;"
                          + "echo2-app.jar;"
                          + "echo2extras-app.jar;"
                          + "echo2extras-webcontainer.jar;"
                          + "echopointng.jar;"
                          + "Echo2-FileTransfer_App.jar;"
                          + "Echo2-FileTransfer_WebContainer.jar;"
                          + "commons-fileupload.jar;"
                          + "commons-io.jar;"
                          + "tinymce.jar;"
                          + "tinymce-languages.jar;"
                          + "jquery.jar;"
                          + "jquery-ui.jar;"
                          + "angular.jar;"
                          + "angular-animate.jar;"
                          + "angular-cookies.jar;"
                          + "angular-sanitize.jar;"
                          + "bootstrap.jar;"
                          + "momentjs.jar;"
                          + "moment-timezone.jar;"
                          + "crypto-js.jar;"
                          + "twemoji.jar;"
                          + "codemirror.jar",
             packages = "com.inet.remote.gui;"
                         + "nextapp.echo2;"
                         + "echopointng;"
                         + "org.apache.commons.fileupload",
             group = "system",
             flags = "core",
             version = "24.4.338",
             icon = "com/inet/remote/gui/structure/remote-interface_48.png")
public class RemoteGuiServerPlugin implements ServerPlugin {

    // Server version as text. It is written only by the background task queued in init and read by
    // getVersion. It is neither final nor volatile, and it stays null until that task has run.
    private static String version;

    /** Key of this application. */
    public static final String    APP_KEY                       = "remotegui";

    /** Logger used by this application */
    public static final Logger    LOGGER                        = LogManager.getLogger("Remotegui");

    /**
     * UserField that holds the priorities for the startpage modules
     */
    public static final UserField<String> USERFIELD_REMOTEGUI_MODULEPRIORITIES =
            new UserField<String>("remotegui_modulepriority", FieldTypeFactory.auto().withoutSearchTag() )
            {
            };

    /**Messages for the Weblib Javascript files*/
    public static final I18nMessages WEBLIB_MESSAGES = new I18nMessages(
            "com.inet.remote.gui.angular.weblib.inet.i18n.LanguageResources",
            RemoteGuiServerPlugin.class);

    /** Unique ID of this server session, generated at startup */
    public static final GUID serverSessionUID = GUID.generateNew();

    /** The version of the used TinyMCE library. */
    public static final String TINYMCE_VERSION = "5.10.9";

    // Adds two help entries, each bound to Permission.CONFIGURATION. The empty braces create
    // anonymous subclasses of HelpProviderImpl and ConfigHelpProvider instead of instances of
    // those types themselves.
    @Override
    public void registerHelp( HelpProviderContainer hp )
    {
        hp.add( new HelpProviderImpl( "programming", 9810, Permission.CONFIGURATION )
        {
        } );

        hp.add( new ConfigHelpProvider( "configuration", 9995, Permission.CONFIGURATION )
        {
        } );
    }

    // Registers every extension of this plugin with spm in one pass, grouped by extension type:
    // user field, filter, servlets, authentication, configuration structures, service methods,
    // modules, root servlet, combined files, theme resources and error handler. Each combined
    // bundle is a CombinedFile wrapped in a CombinedFileDescription keyed by the plugin key and a
    // served file name. The local variable file is reused from bundle to bundle, so each block
    // must assign a new CombinedFile before adding to it; otherwise its adds would go to the
    // object already handed to the previous description.
    @Override
    @SuppressWarnings("squid:S1215")
    public void registerExtension( ServerPluginManager spm )
    {
        /* register user field */
        spm.register( UserField.class, USERFIELD_REMOTEGUI_MODULEPRIORITIES );

        // One LoginFilter instance is registered as a servlet Filter; each registration in this
        // method hands a single instance to the manager, so every servlet and method here exists
        // once per call.
        spm.register( Filter.class, new LoginFilter() );

        spm.register( PluginServlet.class, new LoginServlet() );

        spm.register( PluginServlet.class, new WebLibServlet() );

        spm.register( PluginServlet.class, new ImageServlet() );

        spm.register( PluginServlet.class, new ImageResourceServlet() );

        spm.register( PluginServlet.class, new OutdatedBrowserServlet() );

        spm.register( PluginServlet.class, new PwaOfflineServlet() );

        // Theme resources of the web interface are registered only with the theme plugin loaded,
        // because RemoteAngularThemeService and ThemeResource depend on that optional plugin.
        if( spm.isPluginLoaded( "theme" ) )
        {
            RemoteAngularThemeService.registerResources(spm);
        }

        spm.register( AuthenticationProvider.class, new MasterPasswordAuthenticationProvider() );

        // Four configuration structure providers: three are created here, while the custom emoji
        // one is the shared INSTANCE constant of its class.
        spm.register( ConfigStructureProvider.class, new RemoteGuiConfigStructureProvider() );
        spm.register( ConfigStructureProvider.class, new RemoteGuiSettingsConfigStructureProvider() );
        spm.register( ConfigStructureProvider.class, new RemoteGuiExtrasConfigStructureProvider() );
        spm.register( ConfigStructureProvider.class, CustomEmojiConfigStructureProvider.INSTANCE);

        // The default PWA prompt filter becomes the PWAPromptFilter extension of this plugin.
        spm.register( PWAPromptFilter.class, new DefaultPWAPromptFilter() );

        // File-Chooser
        spm.register( FileSystemService.class, new LocalFileSystemService() );
        // /File-Chooser

        spm.register( ServiceMethod.class, new InitServiceMethod() );
        // All service methods share the extension type ServiceMethod. This first group covers
        // client start-up, the web library, the file chooser, the theme, user details and the
        // avatar handlers.
        spm.register( ServiceMethod.class, new ApplicationReadyHandler() );
        spm.register( ServiceMethod.class, new WebLibServiceMethod() );
        spm.register( ServiceMethod.class, new AngularServiceMethod() );
        spm.register( ServiceMethod.class, new FileChooserServiceMethod() );
        spm.register( ServiceMethod.class, new FileSystemServiceMethod() );
        spm.register( ServiceMethod.class, new FileChooserDataMethod() );
        spm.register( ServiceMethod.class, new ThemeServiceMethod() );
        spm.register( ServiceMethod.class, new UserDetailsMethod() );
        spm.register( ServiceMethod.class, new UserServiceDataMethod() );
        spm.register( ServiceMethod.class, new SaveCurrentUserImageMethod() );
        spm.register( ServiceMethod.class, new GetAvatarProviderMethod() );
        spm.register( ServiceMethod.class, new ChangeAvatarMethod() );

        // Login and signup handlers: login data, the signup service, the password settings for
        // signup, and the account creation and update methods.
        spm.register( ServiceMethod.class, new LoginServiceMethod() );
        spm.register( ServiceMethod.class, new LoginDataMethod() );
        spm.register( ServiceMethod.class, new SignupServiceMethod() );
        spm.register( ServiceMethod.class, new GetSignupPasswordSettingsMethod() );
        spm.register( ServiceMethod.class, new CreateAccountMethod() );
        spm.register( ServiceMethod.class, new UpdateAccountMethod() );

        spm.register( ServiceMethod.class, new RemoteGuiServiceMethod() );

        spm.register( ServiceMethod.class, new EmojiServiceMethod() );
        spm.register( ServiceMethod.class, new CustomEmojiMethod() );
        spm.register( ServiceMethod.class, new EmojiDataMethod() );

        spm.register( ServiceMethod.class, new ImageServiceMethod() );

        // The available-themes and theme-settings methods are offered only with the theme plugin
        // loaded. This check asks the global ServerPluginManager instance rather than the spm
        // argument.
        if( ServerPluginManager.getInstance().isPluginLoaded( "theme" ) )
        {
            spm.register( ServiceMethod.class, new AvailableThemesMethod() );
            spm.register( ServiceMethod.class, new ThemeSettingsMethod() );
        }

        // Four IModule implementations are registered, for the error, error report, logout and
        // start modules.
        spm.register( IModule.class, new ErrorModule() );
        spm.register( IModule.class, new ReportErrorModule() );
        spm.register( IModule.class, new LogoutModule() );
        spm.register( IModule.class, new StartModule() );

        // Start Module
        StartServlet startServlet = new StartServlet();
        // StartRootServletProvider receives the same StartServlet object that is registered as a
        // PluginServlet two lines below, so both registrations share one servlet instance and its
        // state.
        spm.register( RootServletProvider.class, new StartRootServletProvider( startServlet ) );
        spm.register( PluginServlet.class, new ReportErrorServlet() );
        spm.register( PluginServlet.class, startServlet );
        // /Start Module

        spm.register( PluginServlet.class, new LogoutServlet() );
        spm.register( PluginServlet.class, new MasterLoginServlet() );
        spm.register( PluginServlet.class, new LoginErrorServlet() );
        spm.register( PluginServlet.class, new VetoMessageServlet() );
        spm.register( PluginServlet.class, new InvalidLicenseServlet() );
        spm.register( PluginServlet.class, new SignupAngularApplicationServlet() );
        spm.register( PluginServlet.class, new SignupBasicAngularApplicationServlet() );
        spm.register( PluginServlet.class, new TakeoutServlet() );

        // Kept in a local variable so the anonymous RuntimeData classes below can capture it. It
        // is the runtime class of this plugin object, and those callbacks use it for their
        // classpath lookups.
        Class<?> pluginClass = getClass();

        // jQuery and bootstrap
        CombinedFile file = new CombinedFile("application/x-javascript; charset=utf-8");
        // jQuery is added before Bootstrap, because the Bootstrap 3 JavaScript needs jQuery to be
        // defined when it runs.
        file.add(pluginClass, "/META-INF/resources/webjars/jquery/2.2.4/jquery.min.js");
        file.add(pluginClass, "/META-INF/resources/webjars/bootstrap/3.4.1/js/bootstrap.min.js");
        // Served as remotegui.baselib.js, a small bundle holding only jQuery and Bootstrap.
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "remotegui.baselib.js", file));

        {
            // Third-party dependency bundle. The browser check and strict-mode scripts come first,
            // then jQuery, jQuery UI with the datepicker-de file, AngularJS with its cookies,
            // animate and sanitize modules, moment.js with timezones, Bootstrap, the websocket and
            // color picker helpers, crypto-js and the TinyMCE core. jQuery UI follows jQuery and
            // the Angular modules follow angular.min.js, keeping each library after the one it
            // builds on.
            String remote = "application/x-javascript; charset=utf-8";
            file = new CombinedFile(remote);
            file.add( getClass(), "angular/weblib/inet/js/browsercheck.js" );
            file.add( getClass(), "angular/weblib/inet/js/usestrict.js"  );
            file.add(pluginClass, "/META-INF/resources/webjars/jquery/2.2.4/jquery.min.js");
            file.add(pluginClass, "/META-INF/resources/webjars/jquery-ui/1.13.2/jquery-ui.min.js");
            file.add( getClass(), "angular/lib/jquery/i18n/datepicker-de.js" );
            file.add(pluginClass, "/META-INF/resources/webjars/angular/1.8.3/angular.min.js");
            file.add(pluginClass, "/META-INF/resources/webjars/angular-cookies/1.8.3/angular-cookies.min.js");
            file.add(pluginClass, "/META-INF/resources/webjars/angular-animate/1.8.3/angular-animate.min.js");
            file.add(pluginClass, "/META-INF/resources/webjars/angular-sanitize/1.8.3/angular-sanitize.min.js");
            file.add(pluginClass, "/META-INF/resources/webjars/momentjs/2.29.4/min/moment-with-locales.min.js");
            //needs moment.js so after moment
            file.add(pluginClass, "/META-INF/resources/webjars/moment-timezone/0.5.43/builds/moment-timezone-with-data-1970-2030.js" );
            file.add(pluginClass, "/META-INF/resources/webjars/bootstrap/3.4.1/js/bootstrap.min.js");
            file.add(pluginClass, "angular/lib/angularwebsocket/angular-websocket.js");
            file.add(pluginClass, "angular/weblib/colorpicker/bootstrap-colorpicker.js");
            // crypto-js is added core first, then the encoders, cipher-core and AES. The later
            // files extend objects defined in core.js, and AES builds on cipher-core.js.
            file.add(pluginClass, "/META-INF/resources/webjars/crypto-js/4.1.1/core.js");
            file.add(pluginClass, "/META-INF/resources/webjars/crypto-js/4.1.1/enc-base64.js");
            file.add(pluginClass, "/META-INF/resources/webjars/crypto-js/4.1.1/enc-utf16.js");
            file.add(pluginClass, "/META-INF/resources/webjars/crypto-js/4.1.1/cipher-core.js");
            file.add(pluginClass, "/META-INF/resources/webjars/crypto-js/4.1.1/aes.js");

            // file upload
            file.add( getClass(), "angular/weblib/inet/js/components/jquery.fileupload.js" );

            // html editor
            file.add( getClass(), "/META-INF/resources/webjars/tinymce/" + TINYMCE_VERSION + "/tinymce.js" );

            // Registered as remotegui.dep.js. It also contains jQuery and Bootstrap, the same two
            // files as remotegui.baselib.js.
            spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", "remotegui.dep.js", file));
        }

        {
            // Bundle of the web interface's own AngularJS code. It holds strict mode and basic
            // helpers, translation, the template app and its controllers, the shared services,
            // directives and components, the login and signup controllers, the ng-tinymce wrapper
            // and the datetimepicker, plus translations.
            String remote = "application/x-javascript; charset=utf-8";
            file = new CombinedFile(remote);
            file.add( getClass(), "angular/weblib/inet/js/usestrict.js" );
            file.add( getClass(), "angular/weblib/inet/js/basic.js" );

            //i18n
            file.add( getClass(), "angular/weblib/inet/js/translate.js" );
            file.add( getClass(), "angular/template/js/app.js" );
            file.add( getClass(), "angular/template/js/controller.js" );
            file.add( getClass(), "angular/template/js/clearreports.controller.js" );
            file.add( getClass(), "angular/template/js/initUsernameField.directive.js" );
            file.add( getClass(), "angular/template/js/pageablenavbaractiondropdown.directive.js" );

            file.add( getClass(), "angular/weblib/inet/js/windowdatarestore.js" );

            file.add( getClass(), "angular/weblib/inet/js/errorservice.service.js" );
            file.add( getClass(), "angular/weblib/inet/js/shadowLogger.factory.js" );
            file.add( getClass(), "angular/weblib/inet/js/keyservice.service.js" );
            file.add( getClass(), "angular/weblib/inet/js/dialogservice.service.js" );
            file.add( getClass(), "angular/weblib/inet/js/authInterceptor.service.js" );
            file.add( getClass(), "angular/weblib/inet/js/dataservice.service.js" );
            file.add( getClass(), "angular/weblib/inet/js/websocketdataservice.js" );
            file.add( getClass(), "angular/weblib/inet/js/filechooser.service.js" );
            file.add( getClass(), "angular/weblib/inet/js/introduction.js" );
            file.add( getClass(), "angular/weblib/inet/js/selectInput.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/moduledragdrop.js" );
            file.add( getClass(), "angular/weblib/inet/js/rangeSlider.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/locationservice.service.js" );
            file.add( getClass(), "angular/weblib/inet/js/avatarcard.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/avatardetails.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/avatarimage.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/avatarimagedetails.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/colorPicker.directive.js" );

            // modal
            file.add( getClass(), "angular/weblib/inet/js/modalservice.service.js" );

            // Global Action Service
            file.add( getClass(), "angular/weblib/inet/js/globalactionservice.service.js" );

            // shortcut service
            file.add( getClass(), "angular/weblib/inet/js/shortcuts/controllerShortcuts.controller.js" );
            file.add( getClass(), "angular/weblib/inet/js/about/controllerAbout.js" );

            // time input
            file.add( getClass(), "angular/weblib/inet/js/timeInputUtil.js" );
            file.add( getClass(), "angular/weblib/inet/js/timeInput.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/timeInputContainer.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/timeMeridiemContainer.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/search-panel.js" );
            file.add( getClass(), "angular/weblib/inet/js/sidenavigation.js" );
            file.add( getClass(), "angular/weblib/inet/js/resizableDivider.js" );
            file.add( getClass(), "angular/weblib/inet/js/scrollabledropdownmenu.directive.js" );

            // lazy loading
            file.add( getClass(), "angular/weblib/inet/js/ocLazyLoad.min.js" );

            // mobile pwa badge service
            file.add( getClass(), "angular/weblib/inet/js/appbadge.service.js" );

            // number input
            file.add( getClass(), "angular/weblib/inet/js/number/numberUtil.js" );
            file.add( getClass(), "angular/weblib/inet/js/number/currencyNumber.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/number/currencyValidator.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/number/fixNumber.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/number/fixNumberValidator.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/number/floatNumber.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/number/floatNumberValidator.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/number/unitFixNumber.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/number/unitFloatNumber.directive.js" );

            // components
            file.add( getClass(), "angular/weblib/inet/js/components/connectionstate.js" );
            file.add( getClass(), "angular/weblib/inet/js/components/directives.js" );
            file.add( getClass(), "angular/weblib/inet/js/components/paged.filter.js" );
            file.add( getClass(), "angular/weblib/inet/js/components/pagination.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/components/debug.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/components/collapse.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/components/piechart.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/components/hdField.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/components/hdfileupload.js" );
            file.add( getClass(), "angular/weblib/inet/js/components/hdattachment.js" );

            //tinymce
            file.add( getClass(), "angular/weblib/inet/js/components/htmleditor.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/components/htmleditorFactory.service.js" );
            file.add( getClass(), "angular/weblib/inet/js/components/htmleditorModel.service.js" );

            //validation
            file.add( getClass(), "angular/weblib/inet/js/components/hdMandatory.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/components/hdNeedchange.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/components/hdValidate.directive.js" );
            file.add( getClass(), "angular/weblib/inet/js/components/navtabsoverflow.directive.js" );

            // user details
            file.add( getClass(), "angular/userdetails/userservice.js" );
            file.add( getClass(), "angular/usersorgroupsselection/usersorgroupsselection.js" );

            // emoji selector
            file.add( getClass(), "emoji/emojiselector.directive.js" );
            file.add( getClass(), "emoji/emojiModel.service.js" );

            // The login and signup controllers are shipped in this shared bundle, which is why
            // loginmodule.app.js and signupmodule.app.js further down carry only their app.js.
            file.add( getClass(), "modules/login/js/controllers.js" );
            file.add( getClass(), "modules/signup/js/controllers.js" );

            // html editor
            file.add( getClass(), "angular/lib/ngtinymce/ng-tinymce.js" );

            // datetimepicker
            file.add( getClass(), "angular/datetimepicker/js/bootstrap-datetimepicker.js" );

            // Message sets are attached to the same CombinedFile, so remotegui.lib.js carries the
            // weblib, login, signup and takeout translations as well as the scripts.
            file.addMessages( WEBLIB_MESSAGES );
            file.addMessages( LoginServlet.MSG );
            // The signup message set is created here for its LanguageResources base name, relative
            // to this plugin object, rather than taken from a shared constant.
            file.addMessages( new I18nMessages(
                                                      "com.inet.remote.gui.modules.signup.i18n.LanguageResources",
                                                      this ) );
            file.addMessages( TakeoutServlet.MSG );

            // The user theme controller is bundled only with the theme plugin loaded. Without that
            // plugin, remotegui.lib.js lacks this file.
            if( spm.isPluginLoaded( "theme" ) )
            {
                file.add( getClass(), "angular/weblib/inet/js/usertheme/controllerUserTheme.controller.js" );
            }

            file.add( getClass(), "angular/changeavatar/changeavatar.js" );
            file.add( getClass(), "angular/changeavatar/changeavatarservice.service.js" );
            file.add( getClass(), "angular/changeavatar/changeavatarcontroller.controller.js");

            // The change avatar scripts are appended near the end of the bundle, and their own
            // message set is added after them.
            file.addMessages( new I18nMessages("com.inet.remote.gui.angular.changeavatar.i18n.LanguageResources", this) );

            spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "remotegui.lib.js", file ) );
        }

        // Codemirror
        file = new CombinedFile("application/x-javascript; charset=utf-8");
        // CodeMirror core only. Modes and addons are served separately on demand, through the
        // three runtime bundles that follow.
        file.add(pluginClass, "/META-INF/resources/webjars/codemirror/6.65.7/lib/codemirror.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "codemirror.module.js", file));

        file = new CombinedFile("application/x-javascript; charset=utf-8");
        // Serves one CodeMirror mode per call, chosen by the mode request parameter. For example,
        // mode=xml reads /META-INF/resources/webjars/codemirror/6.65.7/mode/xml/xml.js. Without a
        // current request, or with an empty mode, the callback returns null. A name with no
        // matching resource also gives null, from getResourceAsStream.
        file.addRuntimeData(new RuntimeData()
        {
            @Override
            public InputStream getDataStream()
            {
                // A null request leaves no parameter to read, so the callback returns null instead
                // of a stream.
                HttpServletRequest httpServletRequest = SessionStore.getHttpServletRequest();
                if( httpServletRequest == null )
                {
                    return null;
                }

                String mode = httpServletRequest.getParameter("mode");
                if( StringFunctions.isEmpty( mode ) )
                {
                    return null;
                }

                // The leading slash makes this an absolute path for Class.getResourceAsStream,
                // independent of the package of pluginClass.
                return pluginClass.getResourceAsStream("/META-INF/resources/webjars/codemirror/6.65.7/mode/" + mode + "/" + mode + ".js");
            }
        });
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "codemirror.mode.js", file));

        file = new CombinedFile("application/x-javascript; charset=utf-8");
        // Serves one CodeMirror addon script per call, from the addon and variant request
        // parameters. The variant defaults to the addon name. For example, addon=fold alone gives
        // addon/fold/fold.js, while addon=fold with variant=foldcode gives addon/fold/foldcode.js.
        file.addRuntimeData(new RuntimeData()
        {
            @Override
            public InputStream getDataStream()
            {
                HttpServletRequest httpServletRequest = SessionStore.getHttpServletRequest();
                if( httpServletRequest == null )
                {
                    return null;
                }

                String addon = httpServletRequest.getParameter("addon");
                String variant = httpServletRequest.getParameter("variant");
                if( StringFunctions.isEmpty( addon ) )
                {
                    return null;
                }
                // Only the variant may be omitted. The addon names the folder and is required,
                // which is why the empty-addon check returns null first.
                if(StringFunctions.isEmpty(variant)){
                    variant=addon;
                }
                return pluginClass.getResourceAsStream("/META-INF/resources/webjars/codemirror/6.65.7/addon/" + addon + "/" + variant + ".js");
            }
        });
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "codemirror.addon.js", file));

        file = new CombinedFile("text/css; charset=utf-8");
        // Same lookup as the addon script bundle, but with the .css extension, served as text/css
        // under codemirror.addon.css. For example, addon=dialog alone reads
        // addon/dialog/dialog.css.
        file.addRuntimeData(new RuntimeData()
        {
            @Override
            public InputStream getDataStream()
            {
                HttpServletRequest httpServletRequest = SessionStore.getHttpServletRequest();
                if( httpServletRequest == null )
                {
                    return null;
                }
                String addon = httpServletRequest.getParameter("addon");
                String variant = httpServletRequest.getParameter("variant");
                if( StringFunctions.isEmpty( addon ) )
                {
                    return null;
                }
                if(StringFunctions.isEmpty(variant)){
                    variant=addon;
                }
                return pluginClass.getResourceAsStream("/META-INF/resources/webjars/codemirror/6.65.7/addon/" + addon + "/" + variant + ".css");
            }
        });
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "codemirror.addon.css", file));

        //register WebSocketKeepAliveWorker script
        file = new CombinedFile("application/x-javascript; charset=utf-8");
        // The WebSocket keep-alive worker script gets its own bundle, separate from
        // remotegui.lib.js.
        file.add( getClass(), "angular/weblib/inet/js/websocketkeepaliveworker.js" );

        spm.register( CombinedFileDescription.class, new CombinedFileDescription("remotegui", "websocketkeepaliveworker.js", file) );

        //add empty source map files for moment-with-locales.min.js and angular-sanitize.min.js
        file = new CombinedFile("application/json; charset=utf-8");
        // Returns a fixed, empty source map in version 3 format, with no sources, mappings or
        // names. It builds a new ByteArrayInputStream on each call, so every read starts at the
        // first byte.
        file.addRuntimeData( new RuntimeData()
        {
            @Override
            public InputStream getDataStream()
            {
                return new ByteArrayInputStream( ("{\n"
                        + "\"version\":3,\n"
                        + "\"file\":\"\",\"lineCount\":0,\"mappings\":\"\",\"sources\":[],\"names\":[]}")
                                                         .getBytes( StandardCharsets.UTF_8 ) );
            }
        } );

        // The same CombinedFile backs both map names, so requests for either source map get the
        // identical empty map.
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( "remotegui", "moment-with-locales.min.js.map", file ) );

        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( "remotegui", "angular-sanitize.min.js.map", file ) );

        //angular sanitize
        file = new CombinedFile( "application/x-javascript; charset=utf-8" );
        // The unminified angular-sanitize.js is also offered as its own file, beside the minified
        // copy inside remotegui.dep.js.
        file.add(pluginClass, "/META-INF/resources/webjars/angular-sanitize/1.8.3/angular-sanitize.js");
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( "remotegui", "angular-sanitize.js", file ) );


        // html5 mode urls
        file = new CombinedFile( "application/x-javascript; charset=utf-8" );
        file.add( getClass(), "angular/template/js/html5modeurls.js" );
        spm.register( CombinedFileDescription.class,
                      new CombinedFileDescription( "remotegui", "html5modeurls.js", file ) );

        //PWA Offline
        file = new CombinedFile("text/html; charset=utf-8");
        // Builds the PWA offline page on each call. The placeholders come from
        // AngularContentService.buildReplaceMap for the current request, plus main_color from the
        // remote interface information. pwaoffline.html is then copied through ReplaceOutputStream
        // into memory. An IOException is logged and gives null.
        file.addRuntimeData( new RuntimeData() {
            @Override
            public InputStream getDataStream()
            {

                // buildReplaceMap gets an empty string as its second argument. main_color is put
                // afterwards, so by the Map.put contract it replaces any value the map already had
                // under that key.
                Map<String, String> replaceMap = AngularContentService.buildReplaceMap( SessionStore.getHttpServletRequest(), "" );
                replaceMap.put( "main_color", ApplicationDescription.get().getRemoteGuiInformation().getMainColor() );

                // try-with-resources closes the resource stream on both the normal and the
                // exception path.
                try( InputStream inputStream = RemoteGuiServerPlugin.class.getResourceAsStream(
                        "/com/inet/remote/gui/modules/pwa/offline/pwaoffline.html") )
                {
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    ReplaceOutputStream replaceStream = new ReplaceOutputStream( outStream, replaceMap );
                    IOFunctions.copyData( inputStream, replaceStream );
                    // replaceStream is closed before toByteArray, so the copy has ended when the
                    // bytes are taken. Closing a ByteArrayOutputStream has no effect, so outStream
                    // can still be read after that.
                    replaceStream.close();
                    return new ByteArrayInputStream( outStream.toByteArray() );
                }
                catch( IOException e )
                {
                    LOGGER.error( e );
                    return null;
                }
            }
        } );

        spm.register( CombinedFileDescription.class,
                new CombinedFileDescription( "remotegui", "pwaoffline", file) );

        //PWA service worker
        file = new CombinedFile("application/x-javascript; charset=utf-8");
        // The service worker script is served from its resource as is, with no placeholder
        // replacement, unlike pwa.js below.
        file.add( getClass(), "angular/weblib/inet/js/pwa/pwa-service-worker.js" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription("remotegui", "pwa-service-worker.js", file) );


        file = new CombinedFile("application/x-javascript; charset=utf-8");
        // pwa.js gets the same placeholder replacement as the offline page, but only with the map
        // from buildReplaceMap; no main_color is added.
        file.addRuntimeData( new RuntimeData() {
            @Override
            public InputStream getDataStream()
            {
                //init place holder
                Map<String, String> replaceMap = AngularContentService.buildReplaceMap( SessionStore.getHttpServletRequest(), "" );

                try( InputStream inputStream = RemoteGuiServerPlugin.class.getResourceAsStream( "/com/inet/remote/gui/angular/weblib/inet/js/pwa/pwa.js" ) )
                {
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    ReplaceOutputStream replaceStream = new ReplaceOutputStream(outStream, replaceMap);
                    IOFunctions.copyData( inputStream, replaceStream );
                    replaceStream.close();
                    return new ByteArrayInputStream( outStream.toByteArray() );
                }
                catch( IOException e )
                {
                    LOGGER.error( e );
                    return null;
                }
            }
        } );

        spm.register( CombinedFileDescription.class,
                new CombinedFileDescription( "remotegui", "pwa.js", file) );
        // /PWA Offline

        // modules
        file = new CombinedFile("application/x-javascript; charset=utf-8");
        // Module bundles: each adds its app.js before its controllers.js, and most add their own
        // message set before being registered.
        file.add( getClass(), "modules/reporterror/js/app.js" );

        file.add( getClass(), "modules/reporterror/js/controllers.js" );
        file.add( getClass(), "modules/reporterror/js/qrcode.min.js" );

        file.addMessages( new I18nMessages("com.inet.remote.gui.modules.reporterror.i18n.LanguageResources", this) );

        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "reporterror.app.js", file ) );

        file = new CombinedFile("application/x-javascript; charset=utf-8");
        file.add( getClass(), "modules/start/js/app.js" );
        file.add( getClass(), "modules/start/js/controllers.js" );

        file.addMessages( new I18nMessages("com.inet.remote.gui.modules.start.i18n.LanguageResources", this) );

        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "startmodule.app.js", file ) );

        file = new CombinedFile("application/x-javascript; charset=utf-8");
        file.add( getClass(), "modules/masterlogin/js/app.js" );
        file.add( getClass(), "modules/masterlogin/js/controllers.js" );

        file.addMessages( new I18nMessages("com.inet.remote.gui.modules.masterlogin.i18n.LanguageResources", this) );

        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "masterloginmodule.app.js", file ) );

        file = new CombinedFile("application/x-javascript; charset=utf-8");
        file.add( getClass(), "modules/login/js/app.js" );

        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "loginmodule.app.js", file ) );

        file = new CombinedFile("application/x-javascript; charset=utf-8");
        file.add( getClass(), "modules/signup/js/app.js" );

        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "signupmodule.app.js", file ) );

        file = new CombinedFile("application/x-javascript; charset=utf-8");
        file.add( getClass(), "modules/signupbasic/js/app.js" );
        file.add( getClass(), "modules/signupbasic/js/controllers.js" );

        file.addMessages( new I18nMessages("com.inet.remote.gui.modules.signupbasic.i18n.LanguageResources", this) );

        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "signupbasicmodule.app.js", file ) );

        file = new CombinedFile("application/x-javascript; charset=utf-8");
        file.add( getClass(), "modules/hsimp/js/hsimp.min.js" );
        file.add( getClass(), "modules/hsimp/js/hsimp.renderer.js" );

        file.addMessages( new I18nMessages("com.inet.remote.gui.modules.hsimp.i18n.Checker", this) );

        // hsimp.module.js and websitedownload.module.js use the CombinedFileDescription overload
        // with an extra number, here 100, while most bundles above use the short form.
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", 100, "hsimp.module.js", file ) );

        file = new CombinedFile("application/x-javascript; charset=utf-8");
        file.add( getClass(), "modules/website/js/websitedownload.renderer.js" );

        // This message set is resolved relative to WebsiteDownloadHandler rather than this plugin
        // object.
        file.addMessages( new I18nMessages("com.inet.remote.gui.modules.website.i18n.LanguageResources", WebsiteDownloadHandler.class) );

        spm.register( CombinedFileDescription.class,
                new CombinedFileDescription( "remotegui", 100, "websitedownload.module.js", file ) );

        //add logout resources
        file = new CombinedFile("application/x-javascript; charset=utf-8");
        file.add( getClass(), "modules/logout/js/app.js" );
        file.add( getClass(), "modules/logout/js/controllers.js" );

        file.addMessages( new I18nMessages("com.inet.remote.gui.modules.logout.i18n.LanguageResources", this) );

        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "logoutmodule.app.js", file ) );

        //add veto message controller and translation
        file = new CombinedFile("application/x-javascript; charset=utf-8");
        // The veto message and invalid license bundles reuse the MSG constants of their servlets,
        // so servlet and script use one message set.
        file.add( getClass(), "modules/vetomessage/js/controller.js" );
        file.addMessages( VetoMessageServlet.MSG );

        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "vetomessagemodule.app.js", file ) );


        //add invalid license controller and translation
        file = new CombinedFile("application/x-javascript; charset=utf-8");
        file.add( getClass(), "modules/invalidlicense/js/controller.js" );
        file.addMessages( InvalidLicenseServlet.MSG );

        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "invalidlicensemodule.app.js", file ) );

        // default theme css, registered before its content is added
        file = new CombinedFile("text/css; charset=utf-8");
        // The two add calls below act on the same CombinedFile object that was passed to
        // defaultThemeFile.
        CombinedFileDescription defaultThemeFile = new CombinedFileDescription("remotegui", 0, "defaulttheme.css", file);
        spm.register(CombinedFileDescription.class, defaultThemeFile);

        file.add( getClass(), "angular/weblib/inet/css/defaulttheme.css" );
        // The CodeMirror stylesheet is appended to the default theme. When the theme plugin is
        // loaded, it is also registered as a theme resource below.
        file.add(pluginClass, "/META-INF/resources/webjars/codemirror/6.65.7/lib/codemirror.css");

        // theme resources
        if( spm.isPluginLoaded( "theme" ) )
        {
            // LESS and CSS sources for the change avatar dialog, the datetimepicker, hsimp and
            // CodeMirror are handed to the theme plugin. getResource uses absolute paths here and
            // returns null for a path it cannot find.
            spm.register( ThemeResource.class,
                          new ThemeResource( "remotegui",
                                             getClass().getResource(
                                                                     "/com/inet/remote/gui/angular/changeavatar/changeavatar.less" ) ) );

            spm.register( ThemeResource.class,
                          new ThemeResource( "remotegui",
                                             getClass().getResource(
                                                                     "/com/inet/remote/gui/angular/datetimepicker/less/_bootstrap-datetimepicker.less" ) ) );
            spm.register( ThemeResource.class,
                          new ThemeResource( "remotegui",
                                             getClass().getResource(
                                                                     "/com/inet/remote/gui/modules/hsimp/style/hsimp.less" ) ) );

            spm.register(ThemeResource.class, new ThemeResource("remotegui", getClass().getResource("/META-INF/resources/webjars/codemirror/6.65.7/lib/codemirror.css") ) );
        }

        // html editor tinymce
        CombinedFile tinymceFile;
        // Each TinyMCE part gets a bundle named after its path inside the TinyMCE folder, for
        // example plugins/link/plugin.js, and each name gets its own CombinedFile.
        tinymceFile = new CombinedFile("application/x-javascript; charset=utf-8");
        tinymceFile.add(pluginClass, "/META-INF/resources/webjars/tinymce/" + TINYMCE_VERSION + "/themes/silver/theme.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "themes/silver/theme.js", tinymceFile));

        tinymceFile = new CombinedFile("application/x-javascript; charset=utf-8");
        // This path spells out the version instead of using TINYMCE_VERSION. The two agree now, so
        // a version change must update both.
        tinymceFile.add(pluginClass, "/META-INF/resources/webjars/tinymce/5.10.9/plugins/link/plugin.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "plugins/link/plugin.js", tinymceFile));

        tinymceFile = new CombinedFile("application/x-javascript; charset=utf-8");
        tinymceFile.add(pluginClass, "/META-INF/resources/webjars/tinymce/" + TINYMCE_VERSION + "/plugins/autolink/plugin.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "plugins/autolink/plugin.js", tinymceFile));

        tinymceFile = new CombinedFile("application/x-javascript; charset=utf-8");
        tinymceFile.add(pluginClass, "/META-INF/resources/webjars/tinymce/" + TINYMCE_VERSION + "/plugins/lists/plugin.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "plugins/lists/plugin.js", tinymceFile));

        tinymceFile = new CombinedFile("application/x-javascript; charset=utf-8");
        tinymceFile.add(pluginClass, "/META-INF/resources/webjars/tinymce/" + TINYMCE_VERSION + "/plugins/table/plugin.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "plugins/table/plugin.js", tinymceFile));

        tinymceFile = new CombinedFile("application/x-javascript; charset=utf-8");
        tinymceFile.add(pluginClass, "/META-INF/resources/webjars/tinymce/" + TINYMCE_VERSION + "/plugins/emoticons/plugin.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "plugins/emoticons/plugin.js", tinymceFile));

        tinymceFile = new CombinedFile("application/x-javascript; charset=utf-8");
        // The emoticons plugin has two entries under its folder: the plugin script and
        // js/emojis.js.
        tinymceFile.add(pluginClass, "/META-INF/resources/webjars/tinymce/" + TINYMCE_VERSION + "/plugins/emoticons/js/emojis.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "plugins/emoticons/js/emojis.js", tinymceFile));

        tinymceFile = new CombinedFile("application/x-javascript; charset=utf-8");
        tinymceFile.add(pluginClass, "/META-INF/resources/webjars/tinymce/" + TINYMCE_VERSION + "/icons/default/icons.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "icons/default/icons.js", tinymceFile));

        tinymceFile = new CombinedFile("application/x-javascript; charset=utf-8");
        tinymceFile.add(pluginClass, "/META-INF/resources/webjars/tinymce/" + TINYMCE_VERSION + "/plugins/help/plugin.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "plugins/help/plugin.js", tinymceFile));

        tinymceFile = new CombinedFile("text/css; charset=utf-8");
        tinymceFile.add(pluginClass, "/META-INF/resources/webjars/tinymce/" + TINYMCE_VERSION + "/skins/ui/oxide/skin.css");
        // Stylesheets are registered under .min.css names, while their sources are the unminified
        // .css files. The skin entries use the overload with a 0 argument.
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", 0, "skins/ui/oxide/skin.min.css", tinymceFile));

        tinymceFile = new CombinedFile("text/css; charset=utf-8");
        tinymceFile.add(pluginClass, "/META-INF/resources/webjars/tinymce/" + TINYMCE_VERSION + "/skins/ui/oxide/content.css");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", 0, "skins/ui/oxide/content.min.css", tinymceFile));

        tinymceFile = new CombinedFile("text/css; charset=utf-8");
        tinymceFile.add(pluginClass, "/META-INF/resources/webjars/tinymce/" + TINYMCE_VERSION + "/skins/content/default/content.css");
        // The default content stylesheet is TinyMCE's content.css followed by ng-tinymce.css, in
        // that order of adding.
        tinymceFile.add(pluginClass, "angular/lib/ngtinymce/ng-tinymce.css");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", 0, "skins/content/default/content.css", tinymceFile));

        tinymceFile = new CombinedFile("application/x-javascript; charset=utf-8");
        // From here on, the custom icons and skins are read from the plugin's own customtinymce
        // folder, not from the TinyMCE webjar.
        tinymceFile.add(pluginClass, "angular/lib/customtinymce/icons/inet/icons.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "icons/inet/icons.js", tinymceFile));

        tinymceFile = new CombinedFile("text/css; charset=utf-8");
        tinymceFile.add(pluginClass, "angular/lib/customtinymce/skins/ui/inet/skin.css");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", 0, "skins/ui/inet/skin.min.css", tinymceFile));

        tinymceFile = new CombinedFile("text/css; charset=utf-8");
        tinymceFile.add(pluginClass, "angular/lib/customtinymce/skins/ui/inet/skin.mobile.css");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", 0, "skins/ui/inet/skin.mobile.min.css", tinymceFile));

        tinymceFile = new CombinedFile("text/css; charset=utf-8");
        // Fixed CSS for the editor content: full height for html, a minimum body height of 100%
        // minus 2rem, and slim scrollbars 11px wide with a light gray thumb inside a 3px
        // transparent border. It is added before the custom content.css.
        tinymceFile.addRuntimeData(new RuntimeData()
        {
            @Override
            public InputStream getDataStream()
            {
                return new ByteArrayInputStream(("html {height: 100%;}\n" +
                                                 ".mce-content-body {min-height: calc(100% - 2rem);}\n" +
                                                 "::-webkit-scrollbar {width: 11px; height: 11px;}\n" +
                                                 "::-webkit-scrollbar-track {background-color: transparent; background-clip: padding-box;}\n" +
                                                 "::-webkit-scrollbar-corner {background-color: transparent;}\n" +
                                                 "::-webkit-scrollbar-thumb {background: lightgray; border: 3px solid transparent; border-radius: 11px; background-clip: padding-box;}\n" +
                                                 "::-webkit-scrollbar-thumb:hover {background: lightgray;}")
                        .getBytes(StandardCharsets.UTF_8));
            }
        });
        tinymceFile.add(pluginClass, "angular/lib/customtinymce/skins/ui/inet/content.css");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", 0, "skins/ui/inet/content.min.css", tinymceFile));

        tinymceFile = new CombinedFile("text/css; charset=utf-8");
        tinymceFile.add(pluginClass, "angular/lib/customtinymce/skins/ui/inet/content.mobile.css");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", 0, "skins/ui/inet/content.mobile.min.css", tinymceFile));

        // change avatar
        {
            // tinymceFile is reused here for the change avatar HTML dialog. Only the local
            // variable is shared with the TinyMCE registrations above.
            tinymceFile = new CombinedFile( "text/html; charset=utf-8" );
            tinymceFile.add( getClass(), "angular/changeavatar/changeavatar.html" );
            spm.register( CombinedFileDescription.class,
                          new CombinedFileDescription( "remotegui", "changeavatar.html", tinymceFile ) );
        }

        //takeout data
        {
            file = new CombinedFile("application/x-javascript; charset=utf-8");
            // The takeout scripts are added by absolute paths that start at the package folder.
            file.add( getClass(), "/com/inet/remote/gui/takeout/js/takeoutDataController.controller.js" );
            file.add( getClass(), "/com/inet/remote/gui/takeout/js/takeoutDataFactory.factory.js" );
            file.add( getClass(), "/com/inet/remote/gui/takeout/js/takeoutDataModel.service.js" );
            spm.register( CombinedFileDescription.class,
                          new CombinedFileDescription( "remotegui", "takeoutdata.js", file ) );
        }

        {
            // The takeout LESS file is registered only with the theme plugin loaded.
            if( spm.isPluginLoaded( "theme" ) )
            {
                spm.register( ThemeResource.class,
                              new ThemeResource( "remotegui",
                                                 getClass().getResource(
                                                                        "/com/inet/remote/gui/takeout/css/takeoutdata.less" ) ) );
            }
        }

        // update default font in css dynamically
        file = new CombinedFile( "text/css; charset=utf-8" );
        // Rebuilds defaultfont.css on each call, so it follows the current default HTML editor
        // font. With a font named Serif of size 12, DEFAULT_FONT_CSS becomes font-family: Serif;
        // with font-size: 12pt; on the next line. With no font set it is an empty string, so the
        // placeholder is replaced by nothing.
        file.addRuntimeData( new RuntimeData()
        {

            @Override
            public InputStream getDataStream()
            {
                Map<String, String> replaceMap = new HashMap<>();

                String fontCss = "";
                Font defaultHtmlEditorFont = ApplicationDescription.get().getRemoteGuiInformation().getDefaultHtmlEditorFont();
                if( defaultHtmlEditorFont != null )
                {
                    // Font.getSize returns the point size rounded to an integer, so a fractional
                    // font size is written as a whole number of points.
                    fontCss = "font-family: " + defaultHtmlEditorFont.getName() + ";\n" +
                            "    font-size: " + defaultHtmlEditorFont.getSize() + "pt;";
                }
                replaceMap.put("DEFAULT_FONT_CSS", fontCss);

                try( InputStream inputStream = RemoteGuiServerPlugin.class.getResourceAsStream(
                        "/com/inet/remote/gui/angular/weblib/inet/css/defaultfont.css") )
                {
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    ReplaceOutputStream replaceStream = new ReplaceOutputStream(outStream, replaceMap);
                    IOFunctions.copyData( inputStream, replaceStream );
                    replaceStream.close();
                    return new ByteArrayInputStream( outStream.toByteArray() );
                }
                catch( IOException e )
                {
                    LOGGER.error( e );
                    return null;
                }
            }
        } );

        spm.register( CombinedFileDescription.class,
                new CombinedFileDescription( "remotegui", 0, "defaultfont.css", file) );

        // emoji data
        file = new CombinedFile("application/x-javascript; charset=utf-8");
        // Generates emojidata.js on each call. It defines window.emojiData and sets shortNames by
        // passing the JSON of EmojiData.getShortNameMap, wrapped in single quotes, to
        // angular.fromJson in the browser.
        file.addRuntimeData( new RuntimeData()
        {
            @Override
            public InputStream getDataStream()
            {
                StringBuilder sb = new StringBuilder();
                sb.append( "window.emojiData={};" ).append( "\n" );

                // emoji short names
                sb.append( "window.emojiData.shortNames=angular.fromJson('" );
                // The map is serialized with Json on every call, so the response reflects whatever
                // getShortNameMap returns at that moment.
                sb.append( new Json().toJson( EmojiData.getShortNameMap() ) );
                sb.append( "');\n" );

                return new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
            }
        } );

        spm.register( CombinedFileDescription.class,
                new CombinedFileDescription( "remotegui", 0, "emojidata.js", file) );

        //configuration plugin files
        {
            //custom emoji upload in the configuration
            file = new CombinedFile( "application/x-javascript; charset=utf-8" );
            // The scripts for the custom emoji upload in the configuration are bundled as
            // configAppExtras.js.
            file.add( getClass(), "/com/inet/remote/gui/emoji/customemojiupload.js" );
            file.add( getClass(), "/com/inet/remote/gui/emoji/customEmojiUploadConfigRenderer.directive.js" );
            file.add( getClass(), "/com/inet/remote/gui/emoji/customEmojiUploadConfigItemRenderer.directive.js" );

            spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "configAppExtras.js", file ) );
        }

        //register error handler
        spm.register( ServletErrorHandlerProvider.class, new AngularServletErrorHandlerProvider() );

        // Only when the maintenance plugin is loaded, a MaintenancePage is registered whose login,
        // logout and getToken methods work with session tokens.
        spm.runIfPluginLoaded("maintenance", () -> { // NOSONAR
            spm.register( MaintenancePage.class, new MaintenancePage()
            {

                @Override
                public boolean isOnline()
                {
                    return true; // this must always be true
                }

                @Override
                public int getOrder()
                {
                    return Integer.MAX_VALUE; // this needs to be first
                }

                @Override
                public String login( String username, String password ) throws MaintenanceException
                {
                    // Runs with Permission.SU and sets a UserPrincipal for the given user name on
                    // the current Authentication. A non-null result is turned into the token
                    // string of its session; otherwise login returns null.
                    IAuthenticated authentication = Action.start().withPermission( Permission.SU ).run(
                                                                                                       () -> {
                                                                                                           return Authentication.current()
                                                                                                                                .setPrincipal( new UserPrincipal(
                                                                                                                                                                  username ) );
                                                                                                       } );
                    if( authentication != null )
                    {
                        return SessionToken.forSession( authentication ).asToken();
                    }
                    return null;
                }

                @Override
                public void logout( String token )
                {
                    // Deactivates the session token that SessionToken.byToken resolves for the
                    // given token string.
                    SessionToken.byToken( token ).deactivate();
                }

                @Override
                public String getToken()
                {
                    // Returns the token string of the current session, or null when there is no
                    // current token.
                    SessionToken token = SessionToken.current();
                    return token == null ? null : token.asToken();
                }
            });
        });

        // register EmailProvider for the test mail service
        spm.runIfPluginLoaded("mail", () -> { // NOSONAR
            // Only when the mail plugin is loaded, an EmailProvider is registered for test mails.
            // Subject and HTML body come from the logger's message texts, the mail is sent in
            // category OTHER, and the id of the new message is returned.
            spm.register( EmailProvider.class, new EmailProvider()
            {

                @Override
                public String testMail( String recipient ) throws MessagingException
                {
                    MailMessage testMailMessage = new MailMessage();
                    testMailMessage.addTo( recipient );
                    testMailMessage.setSubject( Logger.getLoggerInstance().getMessages().get("remoteinformation.test.mail.subject") );
                    testMailMessage.setContent( MediaType.TextHtml,  Logger.getLoggerInstance().getMessages().get("remoteinformation.test.mail.body") );

                    SendMailUtils.getInstance().sendMail( testMailMessage, MailCategory.OTHER );
                    return testMailMessage.getMessageId();
                }
            } );
        });
    }

    // Queues the start-up work on the common ForkJoinPool, so init returns before the work runs.
    // The task first stores the version, then creates the theme service if the theme plugin is
    // loaded, initializes ModuleManager and creates GlobalBannerManager. getVersion returns null
    // until the task has set the version.
    @Override // NOSONAR
    public void init( ServerPluginManager spm )
    {
        ForkJoinPool.commonPool().execute(() -> {
            // ApplicationDescription is read on the pool thread, and its version is stored as text
            // in the static field.
            version = ApplicationDescription.get().getVersion().toString();
            if( spm.isPluginLoaded( "theme" ) )
            {
                RemoteAngularThemeService.getInstance();
            }
            ModuleManager.getInstance().init();
            GlobalBannerManager.getInstance();
        });
    }

    /**
     * Get the version of the server.
     * @return version as string
     */
    public static String getVersion()
    {
        return version;
    }

    // Empty: reset leaves the registrations and the version field as they are.
    @Override
    public void reset()
    {
    }

    // Empty: restart leaves the registrations and the version field as they are.
    @Override
    public void restart()
    {
    }

}
