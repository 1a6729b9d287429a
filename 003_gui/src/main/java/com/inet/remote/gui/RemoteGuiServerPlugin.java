/*
 * Registers what the browser interface needs with the plugin manager: configuration structure
 * providers, servlet filters and servlets, service methods, modules, theme style resources and
 * many named combined files that bundle classpath scripts, style sheets, HTML and message
 * resources. registerExtension does all of this in one fixed sequence; configuration providers are
 * registered in every environment, the rest only under the servlet API, and parts tied to the
 * theme, maintenance or mail plugins only when those are loaded. Several combined files are built
 * per request by RuntimeData callbacks that read request parameters or application settings. init
 * then starts an asynchronous task that, among other things, sets the version string that
 * getVersion returns.
 */
package com.inet.remote.gui;

import com.inet.authentication.AuthenticationProvider;
import com.inet.classloader.I18nMessages;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.field.fieldtypes.FieldTypeFactory;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner.CombinedFile;
import com.inet.file.FileCombiner.RuntimeData;
import com.inet.file.JavaScriptModule;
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
import com.inet.remote.gui.angular.AngularErrorHandlerProvider;
import com.inet.remote.gui.angular.ApplicationReadyHandler;
import com.inet.remote.gui.angular.NonePWAPromptFilter;
import com.inet.remote.gui.angular.PWAPromptFilter;
import com.inet.remote.gui.angular.RemoteAngularThemeService;
import com.inet.remote.gui.angular.ReplaceOutputStream;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.angular.WebLibServlet;
import com.inet.remote.gui.angular.filechooser.FileSystemService;
import com.inet.remote.gui.angular.SaveGlobalUserViewSettingsService;
import com.inet.remote.gui.angular.mimetypes.GetMimeTypeImage;
import com.inet.remote.gui.emoji.CustomEmojiBackupTask;
import com.inet.remote.gui.emoji.EmojiData;
import com.inet.remote.gui.globalbanner.GlobalBannerManager;
import com.inet.remote.gui.kytos.components.settingsui.SettingsUICheckSearchTerm;
import com.inet.remote.gui.kytos.components.settingsui.SettingsUIIcon;
import com.inet.remote.gui.kytos.components.settingsui.SettingsUILoadSuggestions;
import com.inet.remote.gui.kytos.components.settingsui.SettingsUISelectOptions;
import com.inet.remote.gui.masterpassword.MasterPasswordAuthenticationProvider;
import com.inet.remote.gui.modules.invalidlicense.InvalidLicenseServlet;
import com.inet.remote.gui.modules.kytos.KytosModule;
import com.inet.remote.gui.modules.kytos.KytosTestServlet;
import com.inet.remote.gui.modules.login.LoginServlet;
import com.inet.remote.gui.modules.logout.LogoutModule;
import com.inet.remote.gui.modules.passwordreset.PasswordResetAngularApplicationServlet;
import com.inet.remote.gui.modules.passwordreset.PasswordResetService;
import com.inet.remote.gui.modules.signup.SignupAngularApplicationServlet;
import com.inet.remote.gui.modules.signupbasic.SignupBasicAngularApplicationServlet;
import com.inet.remote.gui.modules.start.StartModule;
import com.inet.remote.gui.modules.start.StartModuleServlet;
import com.inet.remote.gui.modules.start.StartRootServletProvider;
import com.inet.remote.gui.modules.vetomessage.VetoMessageServlet;
import com.inet.remote.gui.modules.website.WebsiteDownloadHandler;
import com.inet.remote.gui.structure.CustomEmojiConfigStructureProvider;
import com.inet.remote.gui.structure.DataProtectionStructureProvider;
import com.inet.remote.gui.structure.MasterLoginStructureProvider;
import com.inet.remote.gui.structure.CompanyInfoStructureProvider;
import com.inet.remote.gui.takeout.TakeoutApplicationServlet;
import com.inet.theme.server.ThemeResource;
import com.inet.usersandgroups.api.UserField;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;

import javax.annotation.Nonnull;

/**
 * Plugin class of the remote interface.
 */
@PluginInfo(id = "remotegui",
        dependencies = "",
        optionalDependencies = "theme;usersandgroups;setupwizard;pluginstore.client;maintenance;mail;avatar;ai",
        internal =
                "hugerte.jar;" + // uses - themes, plugins
                        "hugerte-languages.jar;" +
                        "jquery.jar;" +
                        "jquery-ui.jar;"+
                        "angular.jar;" +
                        "angular-animate.jar;" +
                        "angular-cookies.jar;" +
                        "angular-sanitize.jar;" +
                        "momentjs.jar;" +
                        "moment-timezone.jar;" +
                        "crypto-js.jar;" +
                        "twemoji.jar;" +
                        "codemirror.jar;" +
                        "echarts.jar",
        packages = "com.inet.remote.gui",
        group = "system",
        flags = "core",
        version = "26.10.253",
        icon = "com/inet/remote/gui/structure/remote-interface_48.png")
public class RemoteGuiServerPlugin implements ServerPlugin {

    /**
     * Set only by the asynchronous task started in init, from the application description's
     * version; it stays null until that task has run, so getVersion can return null early in
     * startup.
     */
    private static String version;

    /**
     * Application key
     */
    public static final String APP_KEY = "remotegui";

    /**
     * Logger of the plugin
     */
    public static final Logger LOGGER = LogManager.getLogger("Remotegui");

    /**
     * User field which stores the module priorities of a user
     */
    public static final UserField<String> USERFIELD_REMOTEGUI_MODULEPRIORITIES = new UserField<String>("remotegui_modulepriority", FieldTypeFactory.auto().withoutSearchTag())
    {

    };

    /**
     * Internationalisation class
     */
    public static final I18nMessages MSG = new I18nMessages("com.inet.remote.gui.i18n.LanguageResources",
                                                            RemoteGuiServerPlugin.class);

    /**
     * Internationalisation for all weblib messages
     */
    public static final I18nMessages WEBLIB_MESSAGES = new I18nMessages("com.inet.remote.gui.angular.weblib.inet.i18n.LanguageResources",
                                                                        RemoteGuiServerPlugin.class);

    /**
     * Unique id of this server session
     */
    public static final GUID serverSessionUID = GUID.generateNew();

    /**
     * Version folder of the HugeRTE webjar. Every HugeRTE path in registerExtension is built from
     * it, so changing it moves the editor core in remotegui.dep.js and all theme, plugin, icon,
     * model and skin entries together.
     */
    public static final String HUGERTE_VERSION = "1.0.12";

    /**
     * Version folder of the ECharts webjar; it is used only to build ECHARTS_JS_PATH.
     */
    public static final String ECHARTS_JS_VERSION = "6.1.0";

    /**
     * Classpath path of the minified ECharts script; with the version above it resolves to
     * /META-INF/resources/webjars/echarts/6.1.0/dist/echarts.min.js and is appended as the last
     * part of remotegui.lib.js.
     */
    public static final String ECHARTS_JS_PATH = "/META-INF/resources/webjars/echarts/" + ECHARTS_JS_VERSION + "/dist/echarts.min.js";

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerHelp(@Nonnull HelpProviderContainer container) {
        // Adds the programming help and the configuration help, each gated by
        // Permission.CONFIGURATION. The empty braces make each one an anonymous subclass of its
        // provider type.
        container.add(new HelpProviderImpl("programming", 9810, Permission.CONFIGURATION)
        {
        });
        container.add(new ConfigHelpProvider("configuration", 9995, Permission.CONFIGURATION)
        {
        });
    }

    /**
     * Registers all extensions in one fixed sequence: configuration structure providers first,
     * then, only under the servlet API, authentication, filters, servlets, service methods,
     * modules and the named combined files the browser loads. Each CombinedFile is filled with
     * classpath resources, message bundles or RuntimeData callbacks and then wrapped in a
     * CombinedFileDescription under the remotegui key and a file name. The local partFile variable
     * is reused for every bundle, so each block has to assign a new CombinedFile before adding
     * parts, or its parts end up in the previous bundle.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void registerExtension(@Nonnull ServerPluginManager spm) {

        // Configuration structure providers are registered before the servlet API check, so they
        // exist in every environment, also one where the check below returns early.
        spm.register(ConfigStructureProvider.class, new MasterLoginStructureProvider());
        spm.register(ConfigStructureProvider.class, new DataProtectionStructureProvider());
        spm.register(ConfigStructureProvider.class, new CompanyInfoStructureProvider());
        spm.register(ConfigStructureProvider.class, CustomEmojiConfigStructureProvider.INSTANCE);

        // Without the servlet API the method stops here: no authentication provider, filter,
        // servlet, service method, module, theme resource or combined file is registered.
        if (!ServerPluginManager.IS_SERVLET_API) {
            return;
        }

        // The master password authentication provider is the first registration that depends on
        // the servlet API.
        spm.register(AuthenticationProvider.class, new MasterPasswordAuthenticationProvider());

        // Modules of type IModule are registered through this DynamicExtensionManager, while
        // servlets, filters, service methods and combined files go through spm.
        DynamicExtensionManager dem = DynamicExtensionManager.getInstance();

        spm.register(UserField.class, USERFIELD_REMOTEGUI_MODULEPRIORITIES);

        spm.register(Filter.class, new com.inet.remote.gui.modules.login.LoginFilter());
        spm.register(Filter.class, new com.inet.remote.gui.angular.HelpKeynavLanguageFilter());
        // This LoginServlet's MSG bundle is also attached to remotegui.lib.js further down,
        // together with the login controllers.
        spm.register(PluginServlet.class, new com.inet.remote.gui.modules.login.LoginServlet());
        spm.register(PluginServlet.class, new WebLibServlet());
        spm.register(PluginServlet.class, new com.inet.remote.gui.images.ProductLogoServlet());
        spm.register(PluginServlet.class, new com.inet.remote.gui.images.UserAvatarServlet());
        spm.register(PluginServlet.class, new com.inet.remote.gui.images.GroupAvatarServlet());
        spm.register(PluginServlet.class, new com.inet.remote.gui.modules.outdatedbrowser.OutdatedBrowserServlet());
        spm.register(PluginServlet.class, new com.inet.remote.gui.modules.pwa.offline.PwaOfflineServlet());
        // The resources of the angular theme service are registered only with the theme plugin;
        // the same isPluginLoaded guard protects the theme service methods and every ThemeResource
        // registration below.
        if (spm.isPluginLoaded("theme")) {
            RemoteAngularThemeService.registerResources(spm);
        }
        spm.register(PWAPromptFilter.class, new NonePWAPromptFilter());

        spm.register(FileSystemService.class, new com.inet.remote.gui.angular.filechooser.LocalFileSystemService());

        // Service methods are registered one instance each, grouped by feature: initialisation and
        // view settings, module icons, file chooser, theme permissions, user details, avatar,
        // login and signup, editor language, emoji, images and help key navigation.
        spm.register(ServiceMethod.class, new com.inet.remote.gui.angular.InitMethod());
        spm.register(ServiceMethod.class, new ApplicationReadyHandler());
        spm.register(ServiceMethod.class, new SaveGlobalUserViewSettingsService());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.angular.ModuleIconService());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.angular.filechooser.FileSystemRootsMethod());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.angular.filechooser.FolderContentMethod());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.angular.filechooser.FileSystemPreviewMethod());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.angular.filechooser.FileIconMethod());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.angular.theme.ThemePermissionsMethod());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.angular.userdetails.UserDetailsMethod());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.angular.userdetails.UserServiceDataMethod());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.angular.changeavatar.SaveCurrentUserImage());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.angular.changeavatar.GetAvatarProviderService());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.angular.changeavatar.AvatarPreviewService());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.modules.login.handler.AuthenticationIconMethod());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.modules.login.handler.AuthenticationDescriptionMethod());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.modules.signup.handler.SignupAuthenticationDescriptionService());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.modules.signup.handler.GetSignupPasswordSettingsService());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.modules.signup.handler.CreateAccountService());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.modules.signup.handler.UpdateAccountService());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.angular.HugerteLanguageMethod());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.emoji.EmojiImageMethod());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.emoji.EmojiCategoriesMethod());

        spm.register(ServiceMethod.class, new com.inet.remote.gui.emoji.EmojisOfCategoryMethod());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.images.RecoveryEnabledUserImageMethod());
        spm.register(ServiceMethod.class, new GetMimeTypeImage());
        spm.register(ServiceMethod.class, new com.inet.remote.gui.angular.weblib.HelpKeynavLanguageService());
        // The two theme methods are added only when the theme plugin is loaded; this check asks
        // the global ServerPluginManager instance instead of the spm argument.
        if (ServerPluginManager.getInstance().isPluginLoaded("theme")) {
            spm.register(ServiceMethod.class, new com.inet.remote.gui.angular.theme.AvailableThemesMethod());
            spm.register(ServiceMethod.class, new com.inet.remote.gui.angular.theme.SaveThemeMethod());
        }

        // Module registrations go to dem; the echo2 Service entry placed between them is
        // registered with spm.
        dem.register(IModule.class, new com.inet.remote.gui.modules.error.ErrorModule());
        spm.register(nextapp.echo2.webrender.Service.class, MainPageService.JQUERY_SERVICE);
        dem.register(IModule.class, new com.inet.remote.gui.modules.reporterror.ReportErrorModule());
        dem.register(IModule.class, new LogoutModule());
        dem.register(IModule.class, new StartModule());
        // One StartModuleServlet instance is shared: it is passed to StartRootServletProvider and
        // also registered as a PluginServlet, so both registrations refer to the same object.
        StartModuleServlet startServlet = new StartModuleServlet();
        spm.register(RootServletProvider.class, new StartRootServletProvider(startServlet));
        spm.register(PluginServlet.class, new com.inet.remote.gui.modules.reporterror.ReportErrorServlet());
        spm.register(PluginServlet.class, startServlet);
        spm.register(PluginServlet.class, new com.inet.remote.gui.modules.logout.LogoutServlet());
        spm.register(PluginServlet.class, new com.inet.remote.gui.modules.masterlogin.MasterLoginServlet());
        spm.register(PluginServlet.class, new com.inet.remote.gui.modules.loginerror.LoginErrorServlet());
        spm.register(PluginServlet.class, new VetoMessageServlet());
        spm.register(PluginServlet.class, new InvalidLicenseServlet());
        spm.register(PluginServlet.class, new SignupAngularApplicationServlet());
        spm.register(PluginServlet.class, new SignupBasicAngularApplicationServlet());
        spm.register(PluginServlet.class, new TakeoutApplicationServlet());

        // Class used to load every bundled resource; the RuntimeData callbacks below capture it to
        // resolve CodeMirror paths at request time, and it is the same class that getClass returns
        // further down.
        Class<? extends RemoteGuiServerPlugin> plugin = getClass();

        // remotegui.baselib.js contains jQuery alone; the same jQuery file is also included in
        // remotegui.dep.js.
        CombinedFile partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "/META-INF/resources/webjars/jquery/2.2.4/jquery.min.js");
        // The first constructor argument is the plugin key, remotegui, used for every combined
        // file in this method; the second is the name under which the bundle is requested.
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "remotegui.baselib.js",
                             partFile));

        // remotegui.dep.js concatenates third-party libraries in dependency order: jQuery before
        // jQuery UI and its datepicker localisation, AngularJS before its cookies, animate and
        // sanitize modules, Moment.js before the timezone data, and the crypto-js core before its
        // encoders, cipher core and AES. Insert new files after the libraries they rely on.
        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "angular/weblib/inet/js/browsercheck.js");
        partFile.add(plugin, "angular/weblib/inet/js/usestrict.js");
        partFile.add(plugin, "/META-INF/resources/webjars/jquery/2.2.4/jquery.min.js");
        partFile.add(plugin, "/META-INF/resources/webjars/jquery-ui/1.14.2/jquery-ui.min.js");
        partFile.add(plugin, "angular/lib/jquery/i18n/datepicker-de.js");
        partFile.add(plugin, "/META-INF/resources/webjars/angular/1.8.3/angular.min.js");
        partFile.add(plugin, "/META-INF/resources/webjars/angular-cookies/1.8.3/angular-cookies.min.js");
        partFile.add(plugin, "/META-INF/resources/webjars/angular-animate/1.8.3/angular-animate.min.js");
        partFile.add(plugin, "/META-INF/resources/webjars/angular-sanitize/1.8.3/angular-sanitize.min.js");
        partFile.add(plugin, "/META-INF/resources/webjars/momentjs/2.31.0/moment-with-locales.min.js");
        partFile.add(plugin, "/META-INF/resources/webjars/moment-timezone/0.6.3/builds/moment-timezone-with-data-1970-2030.js");
        partFile.add(plugin, "angular/lib/angularwebsocket/angular-websocket.js");
        partFile.add(plugin, "angular/weblib/colorpicker/bootstrap-colorpicker.js");
        partFile.add(plugin, "/META-INF/resources/webjars/crypto-js/4.2.0/core.js");
        partFile.add(plugin, "/META-INF/resources/webjars/crypto-js/4.2.0/enc-base64.js");
        partFile.add(plugin, "/META-INF/resources/webjars/crypto-js/4.2.0/enc-utf16.js");
        partFile.add(plugin, "/META-INF/resources/webjars/crypto-js/4.2.0/cipher-core.js");
        partFile.add(plugin, "/META-INF/resources/webjars/crypto-js/4.2.0/aes.js");
        partFile.add(plugin, "angular/weblib/inet/js/components/jquery.fileupload.js");
        // The HugeRTE editor core is part of this bundle; its theme, plugins, icons, model and
        // skins are served as separate named files further down, all from the same HUGERTE_VERSION
        // folder.
        partFile.add(plugin, "/META-INF/resources/webjars/hugerte/" + HUGERTE_VERSION + "/hugerte.js");

        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", "remotegui.dep.js",
                partFile));

        // remotegui.lib.js is the main client library: the use-strict prefix, basic helpers and
        // translation, the template application, then weblib services, directives, number inputs,
        // components, user and emoji helpers, login and signup controllers, the editor binding
        // and, last, ECharts.
        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "angular/weblib/inet/js/usestrict.js");
        partFile.add(plugin, "angular/weblib/inet/js/basic.js");
        partFile.add(plugin, "angular/weblib/inet/js/ng-i18n.js");
        partFile.add(plugin, "angular/weblib/inet/js/translate.js");

        // The template application scripts come after the weblib basics and before the weblib
        // services and directives that follow.
        partFile.add(plugin, "angular/template/js/app.js");
        partFile.add(plugin, "angular/template/js/controller.js");
        partFile.add(plugin, "angular/template/js/clearreports.controller.js");
        partFile.add(plugin, "angular/template/js/initUsernameField.directive.js");

        partFile.add(plugin, "angular/template/js/pageablenavbaractiondropdown.directive.js");

        partFile.add(plugin, "angular/weblib/inet/js/windowdatarestore.js");
        partFile.add(plugin, "angular/weblib/inet/js/errorservice.service.js");
        partFile.add(plugin, "angular/weblib/inet/js/shadowLogger.factory.js");
        partFile.add(plugin, "angular/weblib/inet/js/keyservice.service.js");
        partFile.add(plugin, "angular/weblib/inet/js/dialogservice.service.js");
        partFile.add(plugin, "angular/weblib/inet/js/authInterceptor.service.js");
        partFile.add(plugin, "angular/weblib/inet/js/dataservice.service.js");
        partFile.add(plugin, "angular/weblib/inet/js/websocketdataservice.js");
        partFile.add(plugin, "angular/weblib/inet/js/filechooser.service.js");

        partFile.add(plugin, "angular/weblib/inet/js/introduction.js");

        partFile.add(plugin, "angular/weblib/inet/js/selectInput.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/moduledragdrop.js");

        partFile.add(plugin, "angular/weblib/inet/js/rangeSlider.directive.js");

        partFile.add(plugin, "angular/weblib/inet/js/locationservice.service.js");

        partFile.add(plugin, "angular/weblib/inet/js/avatarcard.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/avatardetails.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/avatarimage.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/avatarimagedetails.directive.js");

        partFile.add(plugin, "angular/weblib/inet/js/colorPicker.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/modalservice.service.js");
        partFile.add(plugin, "angular/weblib/inet/js/modal.directive.js");

        partFile.add(plugin, "angular/weblib/inet/js/globalactionservice.service.js");

        partFile.add(plugin, "angular/weblib/inet/js/shortcuts/controllerShortcuts.controller.js");
        partFile.add(plugin, "angular/weblib/inet/js/about/controllerAbout.js");

        partFile.add(plugin, "angular/weblib/inet/js/timeInput.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/timeInputContainer.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/timeMeridiemContainer.directive.js");

        partFile.add(plugin, "angular/weblib/inet/js/search-panel.js");

        partFile.add(plugin, "angular/weblib/inet/js/sidenavigation.js");

        partFile.add(plugin, "angular/weblib/inet/js/resizableDivider.js");

        partFile.add(plugin, "angular/weblib/inet/js/scrollabledropdownmenu.directive.js");

        // The lazy-load library is added before its script loader, and both before the badge,
        // popover and dropdown scripts.
        partFile.add(plugin, "angular/weblib/inet/js/ocLazyLoad.min.js");
        partFile.add(plugin, "angular/weblib/inet/js/ocLazyLoad.jsloader.js");
        partFile.add(plugin, "angular/weblib/inet/js/appbadge.service.js");
        partFile.add(plugin, "angular/weblib/inet/js/popover.js");
        partFile.add(plugin, "angular/weblib/inet/js/dropdown.directive.js");

        // Number directives
        partFile.add(plugin, "angular/weblib/inet/js/number/numberUtil.js");
        // The number helper and validator factory come first; the currency, fixed and float
        // directives each have a validator directive, while the two unit directives have none.
        partFile.add(plugin, "angular/weblib/inet/js/number/numberValidatorUtil.factory.js");
        partFile.add(plugin, "angular/weblib/inet/js/number/currencyNumber.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/number/currencyValidator.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/number/fixNumber.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/number/fixNumberValidator.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/number/floatNumber.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/number/floatNumberValidator.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/number/unitFixNumber.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/number/unitFloatNumber.directive.js");

        partFile.add(plugin, "angular/weblib/inet/js/components/connectionstate.js");
        partFile.add(plugin, "angular/weblib/inet/js/components/directives.js");
        partFile.add(plugin, "angular/weblib/inet/js/components/paged.filter.js");
        partFile.add(plugin, "angular/weblib/inet/js/components/pagination.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/components/debug.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/components/collapse.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/components/piechart.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/components/hdField.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/components/hdfileupload.js");
        partFile.add(plugin, "angular/weblib/inet/js/components/hdattachment.js");
        partFile.add(plugin, "angular/weblib/inet/js/components/htmleditor.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/components/htmleditorFactory.service.js");
        partFile.add(plugin, "angular/weblib/inet/js/components/htmleditorModel.service.js");
        partFile.add(plugin, "angular/weblib/inet/js/components/hdMandatory.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/components/hdNeedchange.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/components/hdValidate.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/components/navtabsoverflow.directive.js");
        partFile.add(plugin, "angular/weblib/inet/js/components/rating.directive.js");

        partFile.add(plugin, "angular/userdetails/userservice.js");

        partFile.add(plugin, "angular/usersorgroupsselection/usersorgroupsselection.js");

        partFile.add(plugin, "emoji/emojiselector.directive.js");
        partFile.add(plugin, "emoji/emojiModel.service.js");

        // login and signup controllers
        partFile.add(plugin, "modules/login/js/controllers.js");
        partFile.add(plugin, "modules/signup/js/controllers.js");

        partFile.add(plugin, "angular/lib/nghugerte/ng-hugerte.js");
        partFile.add(plugin, "angular/datetimepicker/js/bootstrap-datetimepicker.js");
        // The weblib, login, signup and takeout message bundles are attached with addMessages; the
        // signup bundle, like the change-avatar bundle below, is created here with this plugin
        // instance as its anchor.
        partFile.addMessages(WEBLIB_MESSAGES);
        partFile.addMessages(LoginServlet.MSG);
        partFile.addMessages(new I18nMessages("com.inet.remote.gui.modules.signup.i18n.LanguageResources", this));
        partFile.addMessages(TakeoutApplicationServlet.MSG);
        // Only with the theme plugin does the bundle contain the user theme controller, so the
        // content of remotegui.lib.js differs between installations with and without that plugin.
        if (spm.isPluginLoaded("theme")) {
            // uses theme
            partFile.add(plugin, "angular/weblib/inet/js/usertheme/controllerUserTheme.controller.js");
        }
        // The change-avatar scripts and their message bundle join the library bundle, while
        // changeavatar.html is served as a separate HTML file further down.
        partFile.add(plugin, "angular/changeavatar/changeavatar.js");
        partFile.add(plugin, "angular/changeavatar/changeavatarservice.service.js");
        partFile.add(plugin, "angular/changeavatar/changeavatarcontroller.controller.js");
        partFile.addMessages(new I18nMessages("com.inet.remote.gui.angular.changeavatar.i18n.LanguageResources", this));

        partFile.add(plugin, "angular/weblib/inet/js/indexed-db.js");
        partFile.add(plugin, "angular/weblib/inet/js/localfilesystem.service.js");

        // ECharts is the last part of remotegui.lib.js.
        partFile.add(plugin, ECHARTS_JS_PATH);
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui",
                "remotegui.lib.js",
                partFile));

        // translate.js is already inside remotegui.lib.js; this registration also serves it alone
        // under its own name.
        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "angular/weblib/inet/js/translate.js");
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui",
                "translate.js",
                partFile));

        // The CodeMirror core is a separate file, outside the library bundles; its modes and
        // addons are resolved per request by the three callbacks that follow.
        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "/META-INF/resources/webjars/codemirror/5.65.21/lib/codemirror.js");
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", "codemirror.module.js", partFile));

        // Serves one CodeMirror mode chosen by the mode request parameter. With no current
        // request, an empty parameter or a name rejected by isResourceName the callback returns
        // null. Example: mode=javascript resolves to
        // /META-INF/resources/webjars/codemirror/5.65.21/mode/javascript/javascript.js, while
        // mode=../lib is rejected for its slash and its two dots.
        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.addRuntimeData(new RuntimeData() {
            @Override
            public InputStream getDataStream() {
                // The request comes from SessionStore; a null value is treated as having no
                // request and yields no content.
                HttpServletRequest request = SessionStore.getHttpServletRequest();
                if (request == null) {
                    return null;
                }
                String mode = request.getParameter("mode");
                if (StringFunctions.isEmpty(mode) || !isResourceName(mode)) {
                    return null;
                }
                // Class.getResourceAsStream returns null for a resource that does not exist, so a
                // well-formed but unknown mode also yields null.
                return plugin.getResourceAsStream(
                        "/META-INF/resources/webjars/codemirror/5.65.21/mode/" + mode + "/" + mode + ".js");
            }
        });
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", "codemirror.mode.js", partFile));

        // Serves one CodeMirror addon script chosen by the addon and variant parameters, with
        // variant defaulting to the addon name. Example: addon=search alone gives
        // addon/search/search.js; addon=search with variant=searchcursor gives
        // addon/search/searchcursor.js. A missing addon, or either value with a separator or two
        // dots, gives null.
        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.addRuntimeData(new RuntimeData() {
            @Override
            public InputStream getDataStream() {
                HttpServletRequest request = SessionStore.getHttpServletRequest();
                if (request == null) {
                    return null;
                }
                String addon = request.getParameter("addon");
                String variant = request.getParameter("variant");
                if (StringFunctions.isEmpty(addon)) {
                    return null;
                }
                // The default is applied before validation, so both values pass through
                // isResourceName, including a variant that was copied from addon.
                if (StringFunctions.isEmpty(variant)) {
                    variant = addon;
                }
                if (!isResourceName(addon) || !isResourceName(variant)) {
                    return null;
                }
                return plugin.getResourceAsStream(
                        "/META-INF/resources/webjars/codemirror/5.65.21/addon/" + addon + "/" + variant + ".js");
            }
        });
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", "codemirror.addon.js", partFile));

        // Same lookup as the addon script callback but for the addon stylesheet, with the same
        // parameters and checks and a .css ending; keep both callbacks in step when changing the
        // path or the checks.
        partFile = new CombinedFile("text/css; charset=utf-8");
        partFile.addRuntimeData(new RuntimeData() {
            @Override
            public InputStream getDataStream() {
                HttpServletRequest request = SessionStore.getHttpServletRequest();
                if (request == null) {
                    return null;
                }
                String addon = request.getParameter("addon");
                String variant = request.getParameter("variant");
                if (StringFunctions.isEmpty(addon)) {
                    return null;
                }
                if (StringFunctions.isEmpty(variant)) {
                    variant = addon;
                }
                if (!isResourceName(addon) || !isResourceName(variant)) {
                    return null;
                }
                return plugin.getResourceAsStream(
                        "/META-INF/resources/webjars/codemirror/5.65.21/addon/" + addon + "/" + variant + ".css");
            }
        });
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", "codemirror.addon.css", partFile));

        // The keep-alive worker script is served as its own file and is not part of any library
        // bundle.
        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "angular/weblib/inet/js/websocketkeepaliveworker.js");
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", "websocketkeepaliveworker.js", partFile));

        // Returns a fixed, empty source map: format version 3, no sources, no names and no
        // mappings. The backslashes at line ends inside the text block join those lines, so only
        // the first two lines of the JSON end with a line break.
        partFile = new CombinedFile("application/json; charset=utf-8");
        partFile.addRuntimeData(new RuntimeData() {
            @Override
            public InputStream getDataStream() {
                return new ByteArrayInputStream("""
                                                {
                                                "version":3,
                                                "file":"",\
                                                "lineCount":0,\
                                                "mappings":"",\
                                                "sources":[],\
                                                "names":[]}""".getBytes(StandardCharsets.UTF_8));
            }
        });
        // The same partFile object backs both map file names, so both requests receive the
        // identical empty map.
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", "moment-with-locales.min.js.map", partFile));
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", "angular-sanitize.min.js.map", partFile));

        // Unminified angular-sanitize as a standalone file, in addition to the minified copy
        // inside remotegui.dep.js.
        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "/META-INF/resources/webjars/angular-sanitize/1.8.3/angular-sanitize.js");
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", "angular-sanitize.js",
                        partFile));
        
        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "angular/template/js/html5modeurls.js");
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", "html5modeurls.js", partFile));

        // Builds the offline page per request: the HTML template is copied through
        // ReplaceOutputStream with the map from AngularContentService.buildReplaceMap, plus a
        // main_color entry read from the application's remote GUI information.
        partFile = new CombinedFile("text/html; charset=utf-8");
        partFile.addRuntimeData(new RuntimeData() {
            @Override
            public InputStream getDataStream()
            {
                HttpServletRequest request = SessionStore.getHttpServletRequest();
                // The map is built from the current request with an empty string as second
                // argument, the same call the pwa.js callback makes.
                Map<String, String> replaceMap = AngularContentService.buildReplaceMap(request, "");
                replaceMap.put("main_color", ApplicationDescription.get().getRemoteGuiInformation().getMainColor());
                // try-with-resources closes the template stream on every path; an IOException is
                // logged and the callback returns null.
                try (InputStream in = RemoteGuiServerPlugin.class
                        .getResourceAsStream("/com/inet/remote/gui/modules/pwa/offline/pwaoffline.html"))
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ReplaceOutputStream replaceOut = new ReplaceOutputStream(out, replaceMap);
                    IOFunctions.copyData(in, replaceOut);
                    // The replace stream is closed before toByteArray so that anything it still
                    // holds is written to out; only then are the collected bytes complete.
                    replaceOut.close();
                    return new ByteArrayInputStream(out.toByteArray());
                } catch (IOException e)
                {
                    LOGGER.error(e);
                    return null;
                }
            }
        });
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", "pwaoffline", partFile));

        // The PWA service worker script is served alone, without replacements.
        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "angular/weblib/inet/js/pwa/pwa-service-worker.js");
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", "pwa-service-worker.js", partFile));

        // Same template replacement as the offline page, applied to pwa.js, but the map gets no
        // main_color entry.
        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.addRuntimeData(new RuntimeData() {
            @Override
            public InputStream getDataStream()
            {
                Map<String, String> replaceMap = AngularContentService.buildReplaceMap(SessionStore.getHttpServletRequest(), "");
                try (InputStream in = RemoteGuiServerPlugin.class
                        .getResourceAsStream("/com/inet/remote/gui/angular/weblib/inet/js/pwa/pwa.js")){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ReplaceOutputStream replaceOut = new ReplaceOutputStream(out, replaceMap);
                    IOFunctions.copyData(in, replaceOut);
                    replaceOut.close();
                    return new ByteArrayInputStream(out.toByteArray());
                } catch (IOException e)
                {
                    LOGGER.error(e);
                    return null;
                }
            }
        });
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", "pwa.js", partFile));

        // Each module bundle below pairs its app and controller scripts with that module's message
        // bundle. The login and signup app bundles carry only app.js, because their controllers
        // and messages are already part of remotegui.lib.js.
        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "modules/reporterror/js/app.js");
        partFile.add(plugin, "modules/reporterror/js/controllers.js");
        partFile.add(plugin, "modules/reporterror/js/qrcode.min.js");
        partFile.addMessages(new I18nMessages("com.inet.remote.gui.modules.reporterror.i18n.LanguageResources", this));
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui",
                "reporterror.app.js",
                partFile));

        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "modules/start/js/app.js");
        partFile.add(plugin, "modules/start/js/controllers.js");
        partFile.addMessages(new I18nMessages("com.inet.remote.gui.modules.start.i18n.LanguageResources", this));
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui",
                "startmodule.app.js",
                partFile));

        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "modules/masterlogin/js/app.js");
        partFile.add(plugin, "modules/masterlogin/js/controllers.js");
        partFile.addMessages(new I18nMessages("com.inet.remote.gui.modules.masterlogin.i18n.LanguageResources", this));
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui",
                "masterloginmodule.app.js",
                partFile));

        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "modules/login/js/app.js");
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui",
                "loginmodule.app.js",
                partFile));

        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "modules/signup/js/app.js");
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui",
                "signupmodule.app.js",
                partFile));

        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "modules/signupbasic/js/app.js");
        partFile.add(plugin, "modules/signupbasic/js/controllers.js");
        partFile.addMessages(new I18nMessages("com.inet.remote.gui.modules.signupbasic.i18n.LanguageResources", this));
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui",
                "signupbasicmodule.app.js",
                partFile));

        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "modules/hsimp/js/hsimp.min.js");
        partFile.add(plugin, "modules/hsimp/js/hsimp.renderer.js");
        partFile.addMessages(new I18nMessages("com.inet.remote.gui.modules.hsimp.i18n.Checker", this));
        // hsimp.module.js and websitedownload.module.js use the constructor that takes an extra
        // number, here 100; several style sheets further down pass 0 in the same position.
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui",
                             100,
                             "hsimp.module.js",
                             partFile));

        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "modules/website/js/websitedownload.renderer.js");
        // The website download messages are loaded relative to WebsiteDownloadHandler instead of
        // this plugin.
        partFile.addMessages(new I18nMessages("com.inet.remote.gui.modules.website.i18n.LanguageResources",
                WebsiteDownloadHandler.class));
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui",
                             100,
                             "websitedownload.module.js",
                             partFile));

        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "modules/logout/js/app.js");
        partFile.add(plugin, "modules/logout/js/controllers.js");
        partFile.addMessages(new I18nMessages("com.inet.remote.gui.modules.logout.i18n.LanguageResources", this));
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui",
                "logoutmodule.app.js",
                partFile));

        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "modules/vetomessage/js/controller.js");
        // The veto message and invalid licence bundles reuse the message objects their servlets
        // already hold, instead of creating new I18nMessages.
        partFile.addMessages(VetoMessageServlet.messages);
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui",
                "vetomessagemodule.app.js", partFile));

        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "modules/invalidlicense/js/controller.js");
        partFile.addMessages(InvalidLicenseServlet.MSG);
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui",
                "invalidlicensemodule.app.js", partFile));

        // The default theme sheet is registered first and filled afterwards: its four style sheets
        // are added to this same partFile after the description has been handed to spm.
        partFile = new CombinedFile("text/css; charset=utf-8");
        CombinedFileDescription description = new CombinedFileDescription("remotegui",
                                                  0,
                                                  "defaulttheme.css",
                                                  partFile);
        spm.register(CombinedFileDescription.class, description);

        partFile.add(plugin, "angular/weblib/inet/css/defaulttheme.css");
        partFile.add(plugin, "/com/inet/remote/gui/kytos/css/settingsui.css");
        partFile.add(plugin, "/com/inet/remote/gui/kytos/css/search-input.css");
        partFile.add(plugin, "/META-INF/resources/webjars/codemirror/5.65.21/lib/codemirror.css");
        // With the theme plugin the LESS sources are registered as ThemeResource entries under the
        // remotegui key. Class.getResource returns a URL, or null for a resource that is not on
        // the classpath.
        if (spm.isPluginLoaded("theme")) {
            spm.register(ThemeResource.class,
                         new ThemeResource("remotegui",
                                 getClass().getResource("/com/inet/remote/gui/angular/weblib/inet/css/exportformats.less")));
            spm.register(ThemeResource.class,
                         new ThemeResource("remotegui",
                                 getClass().getResource("/com/inet/remote/gui/angular/weblib/inet/css/fieldtypes.less")));
            spm.register(ThemeResource.class,
                         new ThemeResource("remotegui",
                                 getClass().getResource("/com/inet/remote/gui/angular/changeavatar/changeavatar.less")));
            spm.register(ThemeResource.class,
                         new ThemeResource("remotegui",
                                 getClass().getResource("/com/inet/remote/gui/angular/datetimepicker/less/_bootstrap-datetimepicker.less")));
            spm.register(ThemeResource.class,
                         new ThemeResource("remotegui",
                                 getClass().getResource("/com/inet/remote/gui/modules/hsimp/style/hsimp.less")));
            // codemirror.css is used twice: as a part of defaulttheme.css above and as a
            // ThemeResource here.
            spm.register(ThemeResource.class,
                         new ThemeResource("remotegui",
                                 getClass()
                                         .getResource("/META-INF/resources/webjars/codemirror/5.65.21/lib/codemirror.css")));
        }

        // HugeRTE Theme (silver)
        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        // HugeRTE support files are each registered under a name equal to their path inside the
        // HugeRTE distribution folder; for example themes/silver/theme.js is read from
        // /META-INF/resources/webjars/hugerte/1.0.12/themes/silver/theme.js.
        partFile.add(plugin, "/META-INF/resources/webjars/hugerte/" + HUGERTE_VERSION + "/themes/silver/theme.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "themes/silver/theme.js", partFile));

        // HugeRTE Plugins
        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        // Each editor plugin script is a combined file of its own; adding another editor plugin
        // means adding one more block of this shape with the same path pattern.
        partFile.add(plugin, "/META-INF/resources/webjars/hugerte/" + HUGERTE_VERSION + "/plugins/link/plugin.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "plugins/link/plugin.js", partFile));

        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "/META-INF/resources/webjars/hugerte/" + HUGERTE_VERSION + "/plugins/autolink/plugin.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "plugins/autolink/plugin.js", partFile));

        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "/META-INF/resources/webjars/hugerte/" + HUGERTE_VERSION + "/plugins/lists/plugin.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "plugins/lists/plugin.js", partFile));

        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "/META-INF/resources/webjars/hugerte/" + HUGERTE_VERSION + "/plugins/table/plugin.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "plugins/table/plugin.js", partFile));

        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "/META-INF/resources/webjars/hugerte/" + HUGERTE_VERSION + "/plugins/emoticons/plugin.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "plugins/emoticons/plugin.js", partFile));

        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        // The emoji list of the emoticons plugin is served under plugins/emoticons/js/emojis.js,
        // beside the plugin script.
        partFile.add(plugin, "/META-INF/resources/webjars/hugerte/" + HUGERTE_VERSION + "/plugins/emoticons/js/emojis.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "plugins/emoticons/js/emojis.js", partFile));

        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "/META-INF/resources/webjars/hugerte/" + HUGERTE_VERSION + "/icons/default/icons.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "icons/default/icons.js", partFile));

        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "/META-INF/resources/webjars/hugerte/" + HUGERTE_VERSION + "/plugins/help/plugin.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "plugins/help/plugin.js", partFile));

        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "/META-INF/resources/webjars/hugerte/" + HUGERTE_VERSION + "/models/dom/model.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "models/dom/model.js", partFile));

        partFile = new CombinedFile("text/css; charset=utf-8");
        // The skin entries are registered with .min.css names, while the files read are the
        // non-minified skin.css and content.css, so requests for the .min names receive those
        // files.
        partFile.add(plugin, "/META-INF/resources/webjars/hugerte/" + HUGERTE_VERSION + "/skins/ui/oxide/skin.css");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", 0,
                             "skins/ui/oxide/skin.min.css", partFile));

        partFile = new CombinedFile("text/css; charset=utf-8");
        partFile.add(plugin, "/META-INF/resources/webjars/hugerte/" + HUGERTE_VERSION + "/skins/ui/oxide/content.css");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", 0,
                             "skins/ui/oxide/content.min.css", partFile));

        partFile = new CombinedFile("text/css; charset=utf-8");
        // The default content skin also carries the ng-hugerte stylesheet, added after the HugeRTE
        // content.css.
        partFile.add(plugin, "/META-INF/resources/webjars/hugerte/" + HUGERTE_VERSION + "/skins/content/default/content.css");
        partFile.add(plugin, "angular/lib/nghugerte/ng-hugerte.css");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", 0,
                             "skins/content/default/content.css", partFile));

        // Custom HugeRTE theme (inet)
        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        // The custom icon pack and skins come from the plugin's own customhugerte folder, not from
        // the HugeRTE webjar.
        partFile.add(plugin, "angular/lib/customhugerte/icons/inet/icons.js");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", "icons/inet/icons.js", partFile));

        partFile = new CombinedFile("text/css; charset=utf-8");
        partFile.add(plugin, "angular/lib/customhugerte/skins/ui/inet/skin.css");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", 0,
                             "skins/ui/inet/skin.min.css", partFile));

        partFile = new CombinedFile("text/css; charset=utf-8");
        partFile.add(plugin, "angular/lib/customhugerte/skins/ui/inet/skin.mobile.css");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", 0,
                             "skins/ui/inet/skin.mobile.min.css", partFile));

        // Inline CSS placed before the custom content sheet: html fills the full height, the
        // editor body gets a minimum height of 100% minus 2rem, and WebKit scrollbars become 11px
        // wide and high with a light gray thumb inside a 3px transparent border on a transparent
        // track.
        partFile = new CombinedFile("text/css; charset=utf-8");
        partFile.addRuntimeData(new RuntimeData() {
            @Override
            public InputStream getDataStream() {
                // The rules are built from string literals on every call and do not depend on the
                // request or on any setting.
                return new ByteArrayInputStream((
                        "html {"
                        + "height: 100%;"
                        + "}\n"
                        + ".mce-content-body {"
                        + "min-height: calc(100% - 2rem);" + "}\n"
                        // scrollbar design
                        + "::-webkit-scrollbar {"
                        + "width: 11px; "
                        + "height: 11px;"
                        + "}\n" + "::-webkit-scrollbar-track {"
                        + "background-color: transparent; "
                        + "background-clip: padding-box;"
                        + "}\n" + "::-webkit-scrollbar-corner {"
                        + "background-color: transparent;"
                        + "}\n" + "::-webkit-scrollbar-thumb {"
                        + "background: lightgray; "
                        + "border: 3px solid transparent; "
                        + "border-radius: 11px; "
                        + "background-clip: padding-box;"
                        + "}\n" + "::-webkit-scrollbar-thumb:hover {"
                        + "background: lightgray;"
                        + "}"
                        ).getBytes(StandardCharsets.UTF_8));
            }
        });
        partFile.add(plugin, "angular/lib/customhugerte/skins/ui/inet/content.css");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", 0,
                             "skins/ui/inet/content.min.css", partFile));

        partFile = new CombinedFile("text/css; charset=utf-8");
        partFile.add(plugin, "angular/lib/customhugerte/skins/ui/inet/content.mobile.css");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", 0,
                             "skins/ui/inet/content.mobile.min.css", partFile));

        // change avatar html text
        partFile = new CombinedFile("text/html; charset=utf-8");
        // The change-avatar dialog markup is served as an HTML file of its own.
        partFile.add(plugin, "angular/changeavatar/changeavatar.html");
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui",
                             "changeavatar.html",
                             partFile));

        // The takeout scripts are given with a leading slash and their full package path, unlike
        // most paths above, which have none.
        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(plugin, "/com/inet/remote/gui/takeout/js/takeoutDataController.controller.js");
        partFile.add(plugin, "/com/inet/remote/gui/takeout/js/takeoutDataFactory.factory.js");
        partFile.add(plugin, "/com/inet/remote/gui/takeout/js/takeoutDataModel.service.js");
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", "takeoutdata.js", partFile));

        if (spm.isPluginLoaded("theme")) {
            spm.register(ThemeResource.class,
                         new ThemeResource("remotegui",
                                 getClass()
                                         .getResource("/com/inet/remote/gui/takeout/css/takeoutdata.less")));
        }

        // Builds defaultfont.css per request from the configured default HTML editor font and the
        // defaultfont.css template. Without a font the DEFAULT_FONT_CSS entry is the empty string.
        // Example: a 12-point font named Arial gives font-family: Arial; then a line break, four
        // spaces and font-size: 12pt;.
        partFile = new CombinedFile("text/css; charset=utf-8");
        partFile.addRuntimeData(new RuntimeData()
        {
            @Override
            public InputStream getDataStream() {
                HashMap<String, String> replaceMap = new HashMap<>();

                String customDefaultFontCss = "";
                Font customDefaultFont = ApplicationDescription.get().getRemoteGuiInformation().getDefaultHtmlEditorFont();
                if (customDefaultFont != null) {
                    customDefaultFontCss = "font-family: " + customDefaultFont.getName() + ";\n    font-size: "
                            + customDefaultFont.getSize() + "pt;";
                }
                replaceMap.put("DEFAULT_FONT_CSS", customDefaultFontCss);
                // Same copy through ReplaceOutputStream as the PWA callbacks; on IOException the
                // error is logged and null returned.
                try (InputStream in = RemoteGuiServerPlugin.class
                                .getResourceAsStream("/com/inet/remote/gui/angular/weblib/inet/css/defaultfont.css"))
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ReplaceOutputStream replaceOut = new ReplaceOutputStream(out, replaceMap);
                    IOFunctions.copyData(in, replaceOut);
                    replaceOut.close();
                    return new ByteArrayInputStream(out.toByteArray());
                } catch (IOException e)
                {
                    LOGGER.error(e);
                    return null;
                }
            }
        });

        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", 0,
                        "defaultfont.css", partFile));

        // Builds emojidata.js on each request: it creates window.emojiData and sets shortNames by
        // parsing, with angular.fromJson, the JSON of EmojiData.getShortNameMap embedded as a
        // single-quoted string. For a map holding only key a with value b the second line reads
        // window.emojiData.shortNames=angular.fromJson('{"a":"b"}');.
        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.addRuntimeData(new RuntimeData() {
            @Override
            public InputStream getDataStream() {
                StringBuilder data = new StringBuilder();
                data.append("window.emojiData={};").append("\n");
                data.append("window.emojiData.shortNames=angular.fromJson('");
                data.append(new Json().toJson(EmojiData.getShortNameMap()));
                data.append("');\n");
                return new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", 0,
                             "emojidata.js", partFile));
        
        // configAppExtras.js bundles the custom emoji upload script and its two renderer
        // directives; the paths resolve against getClass, the same class the plugin variable
        // holds.
        partFile = new CombinedFile("application/x-javascript; charset=utf-8");
        partFile.add(getClass(),"/com/inet/remote/gui/emoji/customemojiupload.js");
        partFile.add(getClass(),"/com/inet/remote/gui/emoji/customEmojiUploadConfigRenderer.directive.js");
        partFile.add(getClass(), "/com/inet/remote/gui/emoji/customEmojiUploadConfigItemRenderer.directive.js");
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", "configAppExtras.js", partFile));

        spm.register(ServletErrorHandlerProvider.class, new AngularErrorHandlerProvider());

        // The backup task for custom emojis is registered through runIfPluginLoaded with the
        // maintenance plugin's id, so it is tied to that plugin instead of being registered
        // unconditionally.
        spm.runIfPluginLoaded("maintenance", new Executable() {
            @Override
            public void execute() {
                spm.register(BackupTask.class, new CustomEmojiBackupTask());
            }
        });

        // For the mail plugin the password reset servlet and scripts are registered. Its
        // controllers bundle uses the name remotegui.lib.js, the same name as the main library
        // bundle, and carries the PasswordResetService messages; the app script gets its own
        // passwordreset.app.js.
        spm.runIfPluginLoaded("mail", new Executable() {
            
            @Override
            public void execute() {
                spm.register(PluginServlet.class, new PasswordResetAngularApplicationServlet());

                // This partFile is a new local of the anonymous class's method and shadows the
                // outer variable of the same name.
                CombinedFile partFile = new CombinedFile("application/x-javascript; charset=utf-8");
                partFile.add(plugin, "modules/passwordreset/js/controllers.js");
                partFile.addMessages(PasswordResetService.messages);
                spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui",
                    "remotegui.lib.js",
                    partFile));

                partFile = new CombinedFile("application/x-javascript; charset=utf-8");
                partFile.add(plugin, "modules/passwordreset/js/app.js");
                spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui",
                        "passwordreset.app.js", partFile));
            }
        });

        // Register the kytos module
        dem.register(IModule.class, new KytosModule());
        spm.register(PluginServlet.class, new KytosTestServlet());

        // Each Kytos script is registered as a separate JavaScript module from its classpath path,
        // in groups: core files, attributes, services, components and the settings UI.
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/kytos.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/kytos-element.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/kytos-attribute.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/kytos-repeat.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/guid.js");

        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/attributes/kytos-i18n.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/attributes/kytos-i18n-title.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/attributes/kytos-i18n-placeholder.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/attributes/kytos-src.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/attributes/kytos-data.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/attributes/kytos-on.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/attributes/kytos-draggable-listitem.js");

        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/services/eventemitter.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/services/dataservice.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/services/errorservice.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/services/toastservice.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/services/modalservice.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/services/helpservice.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/services/env.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/services/number-util.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/services/colorservice.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/services/clipboardservice.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/services/filechooserservice.js");

        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/kytos-dropdown.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/kytos-popover.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/search/search-input.js");

        // The settings UI scripts are followed by four SettingsUI service methods and, with the
        // theme plugin, the settingsui and search-input LESS files; the plain CSS versions of
        // those two are already parts of defaulttheme.css.
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/settings-ui.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/settings-ui-search.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-group.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-section.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-property.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-multi-property.js");

        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-select-options.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-select-filtered.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-select-edit.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-input-text.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-checkbox.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-label.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-link.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-input-password.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-input-multiline.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-input-number-fixed.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-input-number-float.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-input-unit.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-slider.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/chooser-color-popup.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-chooser-color.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-chooser-file.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-radio-button.js");
        JavaScriptModule.registerJavaScriptModule(spm, plugin, "/com/inet/remote/gui/kytos/components/settingsui/ui-input-search.js");

        // These four service methods are registered after the settings UI scripts and outside the
        // theme check, so they exist with or without the theme plugin.
        spm.register(ServiceMethod.class, new SettingsUISelectOptions());
        spm.register(ServiceMethod.class, new SettingsUILoadSuggestions());
        spm.register(ServiceMethod.class, new SettingsUICheckSearchTerm());
        spm.register(ServiceMethod.class, new SettingsUIIcon());

        if (spm.isPluginLoaded("theme")) {
            spm.register(ThemeResource.class,
                    new ThemeResource("remotegui",
                            getClass().getResource("/com/inet/remote/gui/kytos/css/settingsui.less")));
            spm.register(ThemeResource.class,
                    new ThemeResource("remotegui",
                            getClass().getResource("/com/inet/remote/gui/kytos/css/search-input.less")));
        }
    }

    /**
     * Only the SaveGlobalUserViewSettingsService synchronizer starts synchronously, and only under
     * the servlet API; the rest runs as one task on ForkJoinPool.commonPool. init therefore
     * returns before the version is set, the theme service and banner manager exist and
     * ModuleManager is initialised, so code that uses these right after init must allow for them
     * not being ready.
     */
    @Override
    public void init(ServerPluginManager spm) {
        if (ServerPluginManager.IS_SERVLET_API) {
            SaveGlobalUserViewSettingsService.initSynchronizer();
        }
        // the remaining initialization runs asynchronously in the common pool
        ForkJoinPool.commonPool().execute(() -> {
            // version is assigned here, inside the pool task; until then getVersion yields null.
            version = ApplicationDescription.get().getVersion().toString();
            // The theme service instance is created only when both the servlet API and the theme
            // plugin are present, the same conditions that guard its resource registration.
            if (ServerPluginManager.IS_SERVLET_API && spm.isPluginLoaded("theme")) {
                RemoteAngularThemeService.getInstance();
            }
            // The steps run in order within the one task, so if ModuleManager.init throws,
            // GlobalBannerManager.getInstance is not reached.
            ModuleManager.getInstance().init();
            GlobalBannerManager.getInstance();
        });

    }

    /**
     * Gets the remote gui version.
     *
     * @return the version string
     */
    public static String getVersion() {
        // Returns the static field as it is, which is null before the pool task started in init
        // has assigned it.
        return version;
    }

    /**
     * Checks that the given name is a single path segment.
     *
     * @param name the name of a resource folder or file
     * @return true, if the name contains no separator and no parent reference
     */
    private static boolean isResourceName(String name) {
        // A name passes only if it contains neither a forward slash, nor a backslash, nor two
        // consecutive dots, so it cannot leave the mode or addon folder. Examples: javascript
        // passes; a/b, a\b and ..x fail. The method dereferences name, so it must not be null;
        // each caller tests the value with StringFunctions.isEmpty before calling it.
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.contains("..");
    }

    /**
     * Empty body: a reset leaves every registration and the state set by init as it is.
     */
    @Override
    public void reset() {
        // implementation no needed
    }

    /**
     * Empty as well: on restart nothing is rebuilt, so the version and the module setup from init
     * remain.
     */
    @Override
    public void restart() {
        // implementation no needed
    }

}
