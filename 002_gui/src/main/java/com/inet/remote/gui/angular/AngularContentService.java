package com.inet.remote.gui.angular;

import com.inet.annotations.InternalApi;
import com.inet.authentication.AccessForbiddenException;
import com.inet.authentication.base.LoginManager;
import com.inet.classloader.I18nMessages;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.config.ConfigurationManager;
import com.inet.config.ModulePriority;
import com.inet.error.BaseErrorCode;
import com.inet.error.ErrorCode;
import com.inet.error.ErrorCodeHelper;
import com.inet.error.HasErrorCode;
import com.inet.error.ServiceUnavailableException;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.http.ClientMessageException;
import com.inet.http.PluginDispatcherServlet;
import com.inet.http.PluginServlet;
import com.inet.http.error.ServletErrorHandler;
import com.inet.http.servlet.ClientLocale;
import com.inet.http.utils.MimeTypes;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.io.UTF8StreamWriter;
import com.inet.lib.io.data.DataURLConnection;
import com.inet.lib.json.EncodedWriter;
import com.inet.lib.json.Json;
import com.inet.lib.util.EncodingFunctions;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.DependencyClassLoader;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.ModuleManager;
import com.inet.remote.gui.RemoteGuiException;
import com.inet.remote.gui.RemoteGuiServerPlugin;
import com.inet.remote.gui.modules.signup.handler.SignupHandlers;
import com.inet.shared.servlet.ProxyHttpServletRequest;
import com.inet.shared.servlet.ServletUtils;
import com.inet.shared.utils.Version;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class provide some static methods to serve static resources from the context path
 */
@InternalApi
public class AngularContentService {

    /** Key value for template text. */
    public static final String KEY_USERID = "userid";

    /**
     * Boolean that is 'true' when a user create an account for him. Can be used to render a link in the UI.
     */
    public static final String KEY_ACCOUNT_REGISTRATION_ACTIVE = "accountregistrationactive";

    /**
     * Flag that indicate that the taskbar login guest button should be shown.
     */
    public static final String KEY_GUESTACCOUNT_ACTIVE = "guestaccountactive";

    /**
     * Flag that indicate that the loged in user is a guest user.
     */
    public static final String KEY_IS_GUESTACCOUNT = "isguestaccount";

    /** Key value for template text. */
    public static final String KEY_BASE_PATH = "base_path";

    /**
     * Key value of public path. This value will be an empty string if no guest account is set.
     */
    public static final String KEY_PUBLIC_HREF = "public_href";

    /**
     * Key value of private path, this is the path without the public part.
     */
    public static final String KEY_PRIVATE_HREF = "private_href";

    /** Key value for Server root href. */
    public static final String KEY_SERVER_ROOT = "root_path";

    /**
     * The build version as version string.
     */
    public static final String KEY_BUILD_VERSION = "build_version";

    /** Key value for the ISO Language. */
    public static final String KEY_LANGUAGE = "language";

    /** This is used in the HTML lang attribute. */
    public static final String KEY_LOCALE = "locale";

    /** Key value for product name. */
    public static final String KEY_PRODUCT_NAME = "product_name";

    /** Key value for imprint link. */
    public static final String KEY_IMPRINT_LINK = "imprint_link";

    /** Key value for template text. */
    public static final String KEY_TEMPLATE_CONTENT = "template_content";

    /** Key of the meta tags for the start page. */
    public static final String KEY_META_TAGS = "meta_tags";

    /**
     * Key of the canonical meta tags for the start page. The canonical URL is the preferred URL of the website.
     */
    public static final String KEY_LINK_CANONICAL = "link_canonical";

    /** Key value for template text. */
    public static final String KEY_MODULE_ENTRIES = "module_entries";

    /** Key value for template text. Content is the size of the array for the menu items. */
    public static final String KEY_MODULE_ENTRIES_SIZE = "module_entries_size";

    /** Key value for template text. */
    public static final String KEY_MODULE_NAME = "module_name";

    /** Key value for template text. */
    public static final String KEY_MODULE_TITLE = "module_title";

    /** Key value for template text. Url to the icon. */
    public static final String KEY_MODULE_ICON = "module_icon";

    /** Key value for template text. Url to the icon. */
    public static final String KEY_MODULE_ICON_XS = "module_icon_xs";

    /**
     * Key value for template text. Url to the icon.
     */
    public static final String KEY_MODULE_ICON_MD = "module_icon_md";

    /** Key value for template text. */
    public static final String KEY_MODULE_PATH = "module_path";

    /**
     * String which contains the script tags of the module.
     */
    public static final String KEY_MODULE_JS = "module_js";

    /**
     * Flag that a module is available for the current user.
     */
    public static final String KEY_MODULE_AVAILABLE = "module_available";

    /** The title of the pwa. */
    public static final String KEY_PWA_TITLE = "pwa_title";

    /**
     * Flag that indicate that the app prompt is active in the application and offer the user to install or pin the
     * application.
     */
    public static final String KEY_PWA_SHOWINSTALLPROMPT = "pwa_showinstallprompt";

    /** The manifest link tag or an empty string. */
    public static final String KEY_PWA_MANIFEST = "pwa_manifest";

    /** The stylesheet links of the page. */
    public static final String KEY_MAIN_CSS = "main_css";

    /** The color of the module. It may have a valid css color identifier like <i>#CC2228</i> or <i>red</i>. */
    public static final String KEY_MODULE_COLOR = "module_color";

    /** The main color of the application. It may have a valid css color identifier like <i>#CC2228</i> or <i>red</i>. */
    public static final String KEY_MAIN_COLOR = "main_color";

    /** Message shown if javascript is not available. */
    public static final String KEY_NOSCRIPT_INFORMATION = "NOSCRIPT_INFORMATION";

    /** Key of the cookie header of the current request. */
    public static final String KEY_INSTANCE_ID = "INSTANCE_ID";

    /** Key to receive the url to redirect after successful login. */
    public static final String KEY_REDIRECT_URL = "REDIRECT_URL";

    /** If the user can edit the password, email or may logoff. */
    public static final String KEY_IS_ACCOUNT_MANAGABLE = "isaccountmanagable";

    /**
     * The runtime mode represent the current runtime mode. Allowed values are:<br>
     * "default" - For a default running server<br>
     * "helpcenter" - For a help center runnning server<br>
     * "recovery" - For a recovery runnings server<br>
     */
    public static final String KEY_RUNTIME_MODE = "runtimemode";

    /** The current hash code from the current list of loaded server plugins for cache busting. */
    public static final String KEY_PLUGINS_HASHCODE = "plugins_hashcode";

    /** Cookie banner message. */
    public static final String KEY_COOKIEBANNER_MESSAGE = "COOKIEBANNER_MESSAGE";

    /** Cookie banner link. */
    public static final String KEY_COOKIEBANNER_LINK = "COOKIEBANNER_LINK";

    /** Cookie banner active flag. */
    public static final String KEY_COOKIEBANNER_ACTIVE = "COOKIEBANNER_ACTIVE";

    private final static ConfigValue<String> imprintContentUrl = new ConfigValue(ConfigKey.IMPRINT_CONTENT_URL);

    private final static ConfigValue<String> imprintLinkText = new ConfigValue(ConfigKey.IMPRINT_CONTENT_LINKTEXT);

    private final static ConfigValue<String> pwaPromptFilter = new ConfigValue(ConfigKey.PWA_PROMPT_FILTER);

    private static final ConfigValue<Boolean> cookieBannerActive =
        new ConfigValue<>(ConfigKey.COOKIEBANNER_ACTIVE);

    private static final ConfigValue<String> cookieBannerMessage =
        new ConfigValue<>(ConfigKey.COOKIEBANNER_MESSAGE);

    private static final ConfigValue<String> cookieBannerLink =
        new ConfigValue<>(ConfigKey.COOKIEBANNER_LINK);

    private static final ThreadLocal<SimpleDateFormat> formatter = new ThreadLocal<>(); // see getFormatter()

    private static FileCombiner fileCombiner = null;

    public static final String RESOURCE_PATH = "com/inet/remote/gui/angular/weblib/";

    private static String buildVersion;

    /**
     * Serve an error message as json if the request was a post, else as plain text.
     *
     * @param req request
     * @param resp response
     * @param message the error message
     * @throws IOException
     */
    public static void sendClientError(HttpServletRequest req, HttpServletResponse resp,
                                       ClientMessageException message) throws IOException {

        // Nothing can be written once headers are sent, so a committed response is left untouched.
        if (resp.isCommitted()) {
            return;
        }

        OutputStream output = resp.getOutputStream();
        // POST requests come from the application and get a JSON error packet. All other requests
        // get the plain message text in UTF-8.
        if ("POST".equalsIgnoreCase(req.getMethod())) {
            resp.setContentType("application/error-json");
            ErrorPacket packet = new ErrorPacket(message);
            new Json().toJson(packet, output);
        } else {
            resp.setContentType("text/plain");
            byte[] data = message.getMessage().getBytes(StandardCharsets.UTF_8);
            output.write(data);
        }
        resp.flushBuffer();
    }

    /**
     * Serve static content from the context. Content will be cached and last modified is correctly handled.
     *
     * @param request Current request
     * @param response Current response
     * @param resource Resource of the context, eg. /weblib/angularapplication.js
     * @param replaceMap The replace map {@link #buildReplaceMap(HttpServletRequest, String)} or null. If set and the
     *            mimetype is html, then ${key} of the map is replaces with the matching value of the map.
     * @param modulePath The module path of the servlet which handles the request.
     * @param allowCache if allow cache the resource
     * @throws IOException
     */
    public static void serveStaticContent( HttpServletRequest request, HttpServletResponse response,
                                           URL resource, Map<String, String> replaceMap, String modulePath,
                                           boolean allowCache )
      throws IOException {
        // The cache flag maps to 12 * 3600_000 ms, that is twelve hours, or to 1000 ms. At 1000 ms
        // no 304 check is made.
        serveStaticContent( request, response, resource, replaceMap, modulePath, allowCache ? 12 * 3600_000 : 1000 );
    }

    /**
     * Serve static content from the context. Content will be cached and last modified is correctly handled.
     *
     * @param request Current request
     * @param response Current response
     * @param resource Resource of the context, eg. /weblib/angularapplication.js
     * @param replaceMap The replace map {@link #buildReplaceMap(HttpServletRequest, String)} or null. If set and the
     *            mimetype is html, then ${key} of the map is replaces with the matching value of the map.
     * @param modulePath The module path of the servlet which handles the request.
     * @param cachetime caching time the resource in ms
     * @throws IOException
     */
    @SuppressFBWarnings(value = "URLCONNECTION_SSRF_FD",
        justification = "URLs point to internal resources. Access is checked by callers.")
    public static void serveStaticContent( HttpServletRequest request, HttpServletResponse response, URL resource,
                                           Map<String, String> replaceMap, String modulePath, long cachetime )
      throws IOException {
        if (resource == null) {
            throw new FileNotFoundException(
                request.getPathInfo() + (request.getQueryString() == null ? "" : "?" + request.getQueryString()));
        }
        URLConnection connection = resource.openConnection();

        // set mimetype
        String mimeType = null;
        // For non-HTTP connections such as jar or file URLs, the type is taken first from a data
        // URL and then from the file name. This runs before connection.getContentType(), which may
        // only guess for such URLs.
        if (!(connection instanceof HttpURLConnection)) {
            if (connection instanceof DataURLConnection) {
                mimeType = ((DataURLConnection)connection).getContentType();
            }
            if (mimeType == null) {
                mimeType = MimeTypes.getMimeType(resource.getFile());
            }
        }
        // Used for HTTP connections, or when the lookups above gave nothing. The servlet context
        // is the last fallback, and it only applies while a context is available.
        if (mimeType == null) {
            mimeType = connection.getContentType();
            if (mimeType == null) {
                ServletContext servletContext = ServletUtils.getServletContext();
                if (servletContext != null) {
                    mimeType = servletContext.getMimeType(resource.getPath());
                }
            }
        }
        if (mimeType != null) {
            setMimeType(response, mimeType);
        }

        // The mime type is set before the cache check, so a 304 answer also carries it. A false
        // return means the client copy is current and no body may be written.
        if (!handleCacheHeaders(request, response, connection.getLastModified(), cachetime)) {
            return;
        }

        // copy resource to stream
        InputStream is = null;
        try {
            is = connection.getInputStream();
            // Placeholder replacement applies only to HTML and the web manifest. For any other
            // type, a replaceMap passed by the caller is dropped, so binary content is never
            // rewritten.
            if ("text/html".equals(connection.getContentType())
                || resource.getFile().endsWith("/manifest.webmanifest")) {
                Map<String, String> data = buildReplaceMap(request, modulePath);
                // add/replace the map with the given data
                if (replaceMap == null) {
                    replaceMap = data;
                } else {
                    // Keys from buildReplaceMap overwrite the caller's values with the same key.
                    // Note that the caller's map object is changed here.
                    replaceMap.putAll(data);
                }
            } else {
                replaceMap = null;
            }

            // Replacement changes the length, so after it the length is taken from the rewritten
            // buffer. The original connection length applies only to unmodified content.
            int contentLength = connection.getContentLength();
            if (replaceMap != null) {
                // replace the data
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                ReplaceOutputStream replace = new ReplaceOutputStream(buffer, replaceMap);
                IOFunctions.copyData(is, replace);
                replace.close();
                // The original stream is closed before the variable is reassigned. The finally
                // block then closes only the buffer stream.
                is.close();

                is = new ByteArrayInputStream(buffer.toByteArray());
                contentLength = is.available();
            }
            response.setContentLength(contentLength);
            writeStream(response, is);

        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Serve static content from the context. Content will be cached and last modified is correctly handled.
     *
     * @param request Current request
     * @param response Current response
     * @param resource Resource of the context, eg. /weblib/angularapplication.js
     * @param modulePath The module path of the servlet which handles the request.
     * @param cachetime caching time for the angular client
     * @throws IOException
     */
    public static void serveStaticContent( HttpServletRequest request, HttpServletResponse response, URL resource,
                                           String modulePath, long cachetime )
      throws IOException {
        serveStaticContent( request, response, resource, null, modulePath, cachetime );
    }

    /**
     * Serve static content from the context. Content will be cached and last modified is correctly handled.
     *
     * @param request Current request
     * @param response Current response
     * @param resource Resource of the context, eg. /weblib/angularapplication.js
     * @param modulePath The module path of the servlet which handles the request.
     * @param allowCache caching for the angular client
     * @throws IOException
     */
    public static void serveStaticContent( HttpServletRequest request, HttpServletResponse response, URL resource,
                                           String modulePath, boolean allowCache )
      throws IOException {
        serveStaticContent( request, response, resource, null, modulePath, allowCache );
    }

    /**
     * Serve static content from the context. Content will be cached and last modified is correctly handled.
     *
     * @param request the request
     * @param response the response
     * @param is InputStream which is closed after serving.
     * @param lastmodified of the is
     * @param mimeType used mimeType
     * @param cache if cache file
     * @throws IOException
     */
    public static void serveStaticContent( HttpServletRequest request, HttpServletResponse response,
                                           @Nonnull InputStream is, long lastmodified, String mimeType, boolean cache )
      throws IOException {
        // The stream is closed in every case, including an early 304 return. Callers pass
        // ownership of the stream to this method.
        try {
            setMimeType(response, mimeType);
            if (!handleCacheHeadersAllowCache(request, response, lastmodified, cache)) {
                return;
            }
            writeStream(response, is);
        } finally {
            is.close();
        }
    }

    /**
     * Serve static content from the context. Content will be cached and last modified is correctly handled.
     *
     * @param request the request
     * @param response the response
     * @param is InputStream which is closed after serving.
     * @param lastmodified of the is
     * @param mimeType used mimeType
     * @param cachetime caching time for the angular client
     *
     * @throws IOException
     */
    public static void serveStaticContent( HttpServletRequest request, HttpServletResponse response,
                                           @Nonnull InputStream is, long lastmodified, String mimeType, long cachetime )
      throws IOException {
        // The stream is closed even when the cache check ends the request early.
        try {
            setMimeType(response, mimeType);
            if (!handleCacheHeaders(request, response, lastmodified, cachetime)) {
                return;
            }
            writeStream(response, is);
        } finally {
            is.close();
        }
    }

    /**
     * Serve one page template from the context. Content will be not cached.
     *
     * @param request Current request
     * @param response Current response
     * @param replaceMap The replace map {@link #buildReplaceMap(HttpServletRequest, String)} or null. If set then ${key}
     *            of the map is replaces with the matching value of the map.
     * @param moduleMetaData the current module
     * @throws IOException
     */
    @SuppressFBWarnings(value = "URLCONNECTION_SSRF_FD",
        justification = "URLs are provided by caller and are internal resources.")
    public static void serveTemplate( HttpServletRequest request, HttpServletResponse response,
                                      Map<String, String> replaceMap, ModuleMetaData moduleMetaData )
                                                                                                     throws IOException {
        URL resource = moduleMetaData.getInnerContentResource();
        if (resource == null) {
            throw new FileNotFoundException(
                request.getPathInfo() + (request.getQueryString() == null ? "" : "?" + request.getQueryString()));
        }
        URLConnection connection = resource.openConnection();

        // set mimetype
        String mimeType = "application/octetstream";
        // If no servlet context is available, the generic octet-stream type is kept.
        if (ServletUtils.getServletContext() != null) {
            mimeType = ServletUtils.getServletContext().getMimeType(resource.getPath());
        }

        // The last-modified value is read from the inner template resource, not from the outer
        // template it gets wrapped in.
        long lastModified = connection.getLastModified();

        // Templates are served with caching off, so the 1000 ms cache time applies and no 304
        // check is ever made.
        try (InputStream is = createTemplate(request, replaceMap, connection, moduleMetaData)) {
            serveStaticContent(request, response, is, lastModified, mimeType, false);
        }
    }

    /**
     * Serves the webmanifest for the current servlet.
     *
     * @param request Current request
     * @param response Current response
     * @param modulePath The module path of the servlet which handles the request.
     * @throws IOException
     */
    public static void serveWebManifest( HttpServletRequest request, HttpServletResponse response, String modulePath )
                                                                                                                       throws IOException {

        // The module placeholders start out with product-wide defaults. Below they are overwritten
        // when a module is found for the path.
        Map<String, String> replaceMap = buildReplaceMap(request, modulePath);
        ApplicationDescription applicationDescription = ApplicationDescription.get();
        String contextPath = request.getContextPath();

        // The favicon is used at every icon size as a fallback when no module matches.
        String faviconUrl = ProxyHttpServletRequest.getHttpServerPort(request) + contextPath + "/favicon.ico";
        replaceMap.put("module_icon_64", faviconUrl);
        replaceMap.put("module_icon_128", faviconUrl);
        replaceMap.put("module_icon_256", faviconUrl);
        replaceMap.put("module_icon_512", faviconUrl);
        replaceMap.put("module_color", ApplicationDescription.get().getRemoteGuiInformation().getMainColor());
        replaceMap.put("module_name", applicationDescription.getRemoteGuiInformation().getProductTitle());
        replaceMap.put("module_title", applicationDescription.getRemoteGuiInformation().getProductTitle());
        replaceMap.put("module_path", "/");
        replaceMap.put("module_description", "");
        replaceMap.put("context", contextPath);

        // Search path of the current servlet to get the icon
        String path = modulePath;
        // With no module path, the path spec of the root servlet is used to find the module whose
        // icon to show.
        if (StringFunctions.isEmpty(path)) {
            PluginServlet plugin = PluginDispatcherServlet.getRootServlet(request);
            if (plugin != null) {
                path = plugin.getPathSpec();
            }
        }
        IModule module = ModuleManager.getInstance().getModule(path);
        if (module != null) {
            replaceMap.put("module_icon_64", replaceMap.get(KEY_SERVER_ROOT)
                + "start/?method=getModuleIcon&modulepath=" + module.getPath() + "&iconsize=64");
            replaceMap.put("module_icon_128", replaceMap.get(KEY_SERVER_ROOT)
                + "start/?method=getModuleIcon&modulepath=" + module.getPath() + "&iconsize=128");
            replaceMap.put("module_icon_256", replaceMap.get(KEY_SERVER_ROOT)
                + "start/?method=getModuleIcon&modulepath=" + module.getPath() + "&iconsize=256");
            replaceMap.put("module_icon_512", replaceMap.get(KEY_SERVER_ROOT)
                + "start/?method=getModuleIcon&modulepath=" + module.getPath() + "&iconsize=512");
            // The start module keeps the product-wide name, path, description and color.
            if (!"/start".equals(module.getPath())) {
                replaceMap.put("module_name", module.getName());
                // The title is prefixed with the product only when a module path was given
                // explicitly, not when it came from the root servlet.
                if (!StringFunctions.isEmpty(modulePath)) {
                    replaceMap.put("module_title",
                                   applicationDescription.getRemoteGuiInformation().getProductTitle() + " - "
                                       + module.getName());
                }
                replaceMap.put("module_path", modulePath + "/");
                String desc = module.getDescription();
                if (desc != null) {
                    // The search starts at index 10, so a line break in the first ten characters
                    // does not cut the text. Only the first line after that point is kept.
                    int t = desc.indexOf('\n', 10);

                    // trim description
                    if (t > 0) {
                        desc = desc.substring(0, t).trim();
                    }
                    // escape 'fo"o' to 'fo\"o'
                    desc = desc.replace("\"", "\\\"");
                } else {
                    desc = "";
                }
                replaceMap.put("module_description", desc);
                String color = module.getColor();
                if (!StringFunctions.isEmpty(color)) {
                    replaceMap.put("module_color", color);
                }
            }
        }

        serveStaticContent(request, response,
                           AngularContentService.class.getResource("/com/inet/remote/gui/modules/pwa/manifest.webmanifest"),
                           replaceMap, modulePath, false);
    }

    /**
     * Serve icons
     *
     * @param request the request to handle
     * @param response the resource result
     * @param data icon content
     *
     * @throws IOException if an write error occurred
     */
    public static void serveIcon( HttpServletRequest request, HttpServletResponse response, byte[] data )
                                                                                                         throws IOException {
        if (data != null) {
            String mimeType = MimeTypes.getMimeTypeFromData(data);
            // Sniffed XML is taken to be SVG. Any type that is not recognized is served as JPEG.
            switch (mimeType) {
                case "text/xml; charset=utf-8":
                    mimeType = "image/svg+xml";
                    break;
                case "image/svg+xml":
                case "image/jpeg":
                case "image/png":
                    break;
                default:
                    mimeType = "image/jpeg"; // a default
                    break;
            }

            // The current time is given as last-modified, so the If-Modified-Since check at second
            // resolution only matches within the same second.
            AngularContentService.serveStaticContent(request, response, new FastByteArrayInputStream(data),
                                                     System.currentTimeMillis(), mimeType, true);
        }
    }

    public static InputStream createTemplate( HttpServletRequest request, Map<String, String> replaceMap,
                                              URLConnection connection, ModuleMetaData moduleMetaData )
                                                                                                       throws IOException {
        UserAccount userAccount = UserManager.getInstance().getCurrentUserAccount();
        // Values from the caller override the base map. Both names, map and replaceMap, then refer
        // to the same map.
        Map<String, String> map = buildReplaceMap(request, moduleMetaData.getPath());
        if (replaceMap != null) {
            map.putAll(replaceMap);
        }
        replaceMap = map;

        String s = "";
        // replace map for content
        try (InputStream is = connection.getInputStream()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ReplaceOutputStream replace = new ReplaceOutputStream(buffer, replaceMap);
            IOFunctions.copyData(is, replace);

            replace.close();
            // The inner content has its own placeholders replaced first. The result is then
            // inserted as one value into the outer template.
            s = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }

        replaceMap.put(KEY_TEMPLATE_CONTENT, s);

        // set module js
        StringBuilder append = new StringBuilder();
        for (String jsFile : moduleMetaData.getJsPaths()) {
            // The version, locale and plugin hash are added as query parameters. A change in any
            // of them gives a new URL, so browsers do not reuse an old script.
            String path =
                "weblib/" + jsFile + "?version=" + map.get(KEY_BUILD_VERSION) + "&lang=" + map.get(KEY_LOCALE)
                    + "&hashcode=" + map.get(KEY_PLUGINS_HASHCODE);
            append.append("<script src=\"").append(path);
            // Files ending in .mjs are loaded as ES modules. All others are loaded as classic
            // scripts.
            if (jsFile.endsWith(".mjs")) {
                append.append("\" type=\"module\"");
            } else {
                append.append("\" type=\"text/javascript\"");
            }
            append.append("></script>\n\t");
        }
        replaceMap.put(KEY_MODULE_JS, append.toString());

        // set pwa content
        if (moduleMetaData.isPwaEnabled() // check if pwa should be activated
            && !ConfigurationManager.isRecoveryMode() && !ConfigurationManager.isHelpCenterMode()
            // check if a user account is available
            && userAccount != null &&
            // guest and temporary accounts get no pwa
            !userAccount.getAccountType().equals(UserAccountType.Guest)
            && !userAccount.getAccountType().equals(UserAccountType.Temp)) {
            replaceMap.put(KEY_PWA_MANIFEST, "<link rel=\"manifest\" href=\"weblib/manifest.webmanifest\">");
        } else {
            // no pwa content
            replaceMap.put(KEY_PWA_MANIFEST, "");
        }

        // The user id, the theme parameters and the current time make each stylesheet URL unique.
        // This forces a reload per user, per theme and per page render.
        String cacheClearParameter = "?u=" + map.get(KEY_USERID);
        String theme = request.getParameter("theme");
        String themeColors = request.getParameter("themecolors");
        String themeTimestamp = request.getParameter("themetimestamp");

        // Set the theme too, if given
        if (theme != null && !theme.isEmpty()) {
            cacheClearParameter += "&theme=" + EncodingFunctions.encodeUrlParameter(theme);
        }
        if (themeColors != null && !themeColors.isEmpty()) {
            cacheClearParameter += "&themecolors=" + EncodingFunctions.encodeUrlParameter(themeColors);
        }
        if (themeTimestamp != null && !themeTimestamp.isEmpty()) {
            cacheClearParameter += "&themetimestamp=" + EncodingFunctions.encodeUrlParameter(themeTimestamp);
        }
        // add timestamp
        cacheClearParameter += "&time=" + System.currentTimeMillis();

        // load theme

        StringBuilder cssCode = new StringBuilder();
        cssCode.append("<link rel=\"stylesheet\" href=\"" + "weblib/remotegui.styles.css" + cacheClearParameter + "\">")
               .append("\n")
               .append("<link rel=\"stylesheet\" href=\"" + "weblib/defaultfont.css" + cacheClearParameter + "\">");
        replaceMap.put(KEY_MAIN_CSS, cssCode.toString());

        // moduleEntryMenu
        StringBuilder menuString = new StringBuilder();
        // set default favicon as fallbacks if no icon is found
        String currentUrl =
            StringFunctions.encodeHTML(ProxyHttpServletRequest.getHttpServerPort(request) + request.getContextPath(),
                                       true)
                + "/favicon.ico";
        String currentUrl16 =
            StringFunctions.encodeHTML(ProxyHttpServletRequest.getHttpServerPort(request) + request.getContextPath(),
                                       true)
                + "/favicon.ico";
        String currentUrl32 =
            StringFunctions.encodeHTML(ProxyHttpServletRequest.getHttpServerPort(request) + request.getContextPath(),
                                       true)
                + "/favicon.ico";

        menuString.append("<div class=\"moduleEntries\">");
        String s1 = moduleMetaData.getName() == null ? "" : moduleMetaData.getName();
        String s2 = moduleMetaData.getTitle() == null ? "" : moduleMetaData.getTitle();

        // The user's own module order, stored as JSON on the account, comes before the application
        // default.
        ModulePriority modulePriorities = null;
        if (userAccount != null) {
            String property = (String)userAccount.getValue(RemoteGuiServerPlugin.USERFIELD_REMOTEGUI_MODULEPRIORITIES);
            if (property != null) {
                modulePriorities = new Json().fromJson(property, ModulePriority.class);
            }
        }
        ApplicationDescription desc = ApplicationDescription.get();
        if (modulePriorities == null) {
            modulePriorities = desc.getRemoteGuiInformation().getModulePriority();
        }

        Map<String, Boolean> moduleMap = new LinkedHashMap<>();
        List<String> modulePaths = ModuleManager.getInstance().getPaths();
        // The menu order is: setup first, then priority modules, then other listed modules, then
        // everything left in manager order. Each path is taken at most once, because it is removed
        // from modulePaths. The flag marks membership in the leading priority group.
        if (modulePaths.remove("/setup")) {
            moduleMap.put("/setup", true);
        }
        for (String string : modulePriorities.getPriorityModules()) {
            if (modulePaths.remove(string)) {
                moduleMap.put(string, true);
            }
        }
        for (String string : modulePriorities.getOtherModules()) {
            if (modulePaths.remove(string)) {
                moduleMap.put(string, false);
            }
        }
        for (String string : modulePaths) {
            moduleMap.put(string, false);
        }

        // A run of priority entries is closed into its own moduleEntries div when the first
        // non-priority entry follows it.
        int countPriorities = 0;
        for (Map.Entry<String, Boolean> entry : moduleMap.entrySet()) {
            String path = entry.getKey();
            boolean first = entry.getValue();
            IModule module = ModuleManager.getInstance().getModule(path);
            if (first) {
                countPriorities++;
            } else {
                if (countPriorities != 0) {
                    menuString.append("</div>");
                    menuString.append("<div class=\"moduleEntries\">");
                }
                countPriorities = 0;
            }

            // The module is looked up again by path and is used without a null check. The path
            // comes from ModuleManager.getPaths(), and substring(1) removes its leading slash.
            menuString.append("<li style=\"position: relative;\">")
                      .append(buildModuleEntry(module.getName(), replaceMap.get(KEY_SERVER_ROOT) + path.substring(1),
                                               path, moduleMetaData.getIconServiceName(), module.getColor(),
                                               path.equals(moduleMetaData.getPath())))
                      .append("</li>\n");

            if (path.equals(moduleMetaData.getPath())) {
                s1 = module.getName();
                // Here &amp; is already HTML-escaped, because the value goes straight into an HTML
                // attribute.
                currentUrl = replaceMap.get(KEY_SERVER_ROOT) + "start/?method="
                    + moduleMetaData.getIconServiceName() + "&amp;modulepath=" + path + "&amp;iconsize=128";
                currentUrl16 =
                    replaceMap.get(KEY_SERVER_ROOT) + "start/?method=" + moduleMetaData.getIconServiceName()
                        + "&amp;modulepath=" + path + "&amp;iconsize=" + 16;
                currentUrl32 =
                    replaceMap.get(KEY_SERVER_ROOT) + "start/?method=" + moduleMetaData.getIconServiceName()
                        + "&amp;modulepath=" + path + "&amp;iconsize=" + 32;
            }

        }
        menuString.append("</div>");
        I18nMessages i18n = AngularApplicationServlet.I18N;
        String goHomeText = StringFunctions.encodeHTML(i18n.getMsg("remoteinterface.menuback",
                                                                   i18n.getMsg("remoteinterface.menuname")));
        String opttionListString =
            "<ul class=\"dropdown-menu dropdown-menu-right top-menu\"><div class=\"homelink\"><a href=\""
                + buildHomeLink(request, map) + "\" target=\"_self\">" + goHomeText + "</a></div>"
                + menuString;
        opttionListString += "</ul>";
        IModule currentModule = ModuleManager.getInstance().getModule(moduleMetaData.getPath());
        replaceMap.put(KEY_MODULE_ENTRIES, opttionListString);
        // The size counts every entry, including setup and priority modules.
        replaceMap.put(KEY_MODULE_ENTRIES_SIZE, String.valueOf(moduleMap.size()));

        replaceMap.put(KEY_MODULE_ICON, currentUrl);
        replaceMap.put(KEY_MODULE_ICON_XS, currentUrl16);
        replaceMap.put(KEY_MODULE_ICON_MD, currentUrl32);

        replaceMap.put(KEY_MODULE_NAME, StringFunctions.encodeHTML(s1, false));
        // The title falls back to the module name when no title is set.
        replaceMap.put(KEY_MODULE_TITLE, StringFunctions.encodeHTML(s2.isEmpty() ? s1 : s2, false));
        replaceMap.put(KEY_MODULE_PATH, moduleMetaData.getPath());
        // the title of the pwa with the following order
        // 1. name of the module
        // 2. if not set
        // 3. product title
        replaceMap.put(KEY_PWA_TITLE,
                       StringFunctions.encodeHTML((StringFunctions.isEmpty(s1)
                           || ((currentModule == null) || currentModule.isInternal()
                               || (currentModule.getPath().equals("/")))
                                                       ? replaceMap.get(KEY_PRODUCT_NAME)
                                                       : s1), false));
        boolean pwaPrompt = moduleMetaData.isShowPwaPrompt();
        // The install prompt requires the module flag and a Standard account. A configured filter
        // plugin may then veto it.
        if (pwaPrompt) {
            pwaPrompt = false;
            if (userAccount != null && userAccount.getAccountType().equals(UserAccountType.Standard)) {
                pwaPrompt = true;
                String filterClassName = pwaPromptFilter.get();
                if (!StringFunctions.isEmpty(filterClassName)) {
                    try {
                        PWAPromptFilter filter =
                            ServerPluginManager.getInstance().getSingleInstanceByName(PWAPromptFilter.class,
                                                                                      filterClassName, false);
                        pwaPrompt = filter.canShowPWAPrompt();
                    } catch (IllegalStateException e) {
                        // There is either no plugin or more than one plugin registered
                        // Ignore
                    }
                }
            }
        }
        replaceMap.put(KEY_PWA_SHOWINSTALLPROMPT, String.valueOf(pwaPrompt));
        // Internal modules and setup are reported as unavailable even when they exist.
        replaceMap.put(AngularContentService.KEY_MODULE_AVAILABLE,
                       (currentModule != null) && !currentModule.isInternal()
                           && !currentModule.getPath().equals("/setup")
                                                   ? "moduleAvailable"
                                                   : "noModuleAvailable");

        if (currentModule == null) {
            replaceMap.put(KEY_MODULE_COLOR, desc.getRemoteGuiInformation().getMainColor());
        } else {
            String color = currentModule.getColor();
            if (color == null || color.isEmpty()) {
                color = desc.getRemoteGuiInformation().getMainColor();
            }
            replaceMap.put(KEY_MODULE_COLOR, color);
        }
        replaceMap.put(KEY_MAIN_COLOR, desc.getRemoteGuiInformation().getMainColor());

        // The page title and description defined by the module take precedence over the IModule
        // values. Tags are only produced for an existing module.
        String metaDescription = "";
        if (currentModule != null) {
            // og:title
            String title = currentModule.getName();
            String moduleTitle = moduleMetaData.getTitle();
            if (!StringFunctions.isEmpty(moduleTitle)) {
                title = moduleTitle;
            }
            metaDescription +=
                "<meta property=\"og:title\" content=\"" + StringFunctions.encodeHTML(title, false) + "\">\n";
            // twitter title
            metaDescription += "<meta property=\"twitter:title\" content=\""
                + StringFunctions.encodeHTML(title, false) + "\">\n";

            StringBuffer url = request.getRequestURL();
            if (url != null) {
            metaDescription +=
                "<meta property=\"og:url\" content=\"" + StringFunctions.encodeHTML(url.toString(), false)
                    + "\">\n";
            // twitter url
                metaDescription += "<meta property=\"twitter:url\" content=\""
                    + StringFunctions.encodeHTML(url.toString(), false) + "\">\n";
            }

            String description = currentModule.getDescription();
            String moduleDescription = moduleMetaData.getDescription();
            if (!StringFunctions.isEmpty(moduleDescription)) {
                description = moduleDescription;
            }
            if (!StringFunctions.isEmpty(description)) {
            metaDescription += "<meta name=\"description\" content=\"" + StringFunctions.encodeHTML(description, false)
                    + "\">\n";
                // og:description
                metaDescription += "<meta property=\"og:description\" content=\""
                    + StringFunctions.encodeHTML(description, false) + "\">\n";
                // twitter:description
                metaDescription += "<meta property=\"twitter:description\" content=\""
                    + StringFunctions.encodeHTML(description, false) + "\">\n";
            }

        }
        replaceMap.put(KEY_META_TAGS, metaDescription);

        String message = cookieBannerMessage.get();
        if (StringFunctions.isEmpty(message)) {
            message = RemoteGuiServerPlugin.WEBLIB_MESSAGES.getMsg("cookiebanner.defaultmessage");
        }

        replaceMap.put(KEY_COOKIEBANNER_MESSAGE, StringFunctions.encodeHTML(message, false));
        replaceMap.put(KEY_COOKIEBANNER_LINK, cookieBannerLink.get());
        // The boolean is lowercased because the value is placed into script or markup that expects
        // true or false.
        replaceMap.put(KEY_COOKIEBANNER_ACTIVE, String.valueOf(cookieBannerActive.get()).toLowerCase());

        // The plugin version is shown next to the core version only when the module's plugin
        // version differs from the core version.
        if (currentModule != null && !currentModule.getPath().equals("/start")) {
            Version coreVersion = desc.getVersion();
            Version v = null;
            ClassLoader loader = currentModule.getClass().getClassLoader();
            if (loader instanceof DependencyClassLoader) {
                String id = ((DependencyClassLoader)loader).getPluginId();
                ServerPluginDescription pluginDesc = ServerPluginManager.getInstance().getPluginDescription(id);
                if (pluginDesc != null) {
                    v = pluginDesc.getVersion();
                }
            }

            if (v != null && v.compareTo(coreVersion) != 0) {
                replaceMap.put("version", RemoteGuiServerPlugin.getVersion() + " | " + currentModule.getName() + " " + v);
            }
        }

        URL template = AngularContentService.class.getResource("template/template.html");
        URLConnection templateConnection = template.openConnection();

        // The outer template is filled with every value collected above. Placeholders in the inner
        // content were already replaced, so only keys of the outer template are affected.
        InputStream is = templateConnection.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ReplaceOutputStream replace = new ReplaceOutputStream(buffer, replaceMap);
        IOFunctions.copyData(is, replace);

        replace.close();

        is.close();
        is = new ByteArrayInputStream(buffer.toByteArray());
        return is;
    }

    /**
     * Build the link from the start page.
     * 
     * @param request current request, needed to get the servlet data
     * @param replaceMap map with prepared data, need only the root path
     * @return the link to the start page
     */
    private static String buildHomeLink( HttpServletRequest request, Map<String, String> replaceMap ) {
        PluginServlet plugin = PluginDispatcherServlet.getRootServlet(request);
        // Under the start servlet, or with no root servlet, the server root itself is the home
        // link. Otherwise "start" is appended to it.
        if (plugin == null || "/start".equals(plugin.getPathSpec())) {
            return replaceMap.get(KEY_SERVER_ROOT);
        }
        return replaceMap.get(KEY_SERVER_ROOT) + "/start".substring(1);
    }

    /**
     * Build a link to the module.
     *
     * @param moduleName name to display
     * @param href of the resource
     * @param moduleHref href as module id
     * @param iconService name of the icon service
     * @param moduleColor the color of the module or null
     * @param isCurrent true if the entry points to the current module
     * @return a html link
     */
    
    private static String buildModuleEntry( String moduleName, String href, String moduleHref, String iconService,
                                            String moduleColor, boolean isCurrent ) {
        String html = StringFunctions.encodeHTML(moduleName, false);
        StringBuilder result = new StringBuilder();

        if (moduleColor == null || moduleColor.isEmpty()) {
            moduleColor = ApplicationDescription.get().getRemoteGuiInformation().getMainColor();
        }

        // An empty module path is shown as "error" in the icon URL, so the link is never left
        // without a value.
        if (moduleHref == null || moduleHref.isEmpty()) {
            moduleHref = "error";
        }

        result.append("<a class=\"btn btn-default moduleEntry applauncher " + (isCurrent ? "currentapp" : "")
            + "\" style=\"outline-color:" + moduleColor
            + ";\" target=\"_self\" href=\"" + (href != null ? href + "/" : "") + "\">\n");
        result.append("    <div class=\"icon\">\n");

        result.append("         <img ng-src=\"{{$root.rootPath}}start/?method=" + iconService
            + "&amp;modulepath=" + moduleHref + "&amp;iconsize=48\"");
        result.append("          ng-srcset=\"{{$root.rootPath}}start/?method=" + iconService + "&amp;modulepath=" + moduleHref
            + "&amp;iconsize=96 2x,");
        result.append("          {{$root.rootPath}}start/?method=" + iconService
            + "&amp;modulepath=" + moduleHref + "&amp;iconsize=64 1.5x\">\n");

        result.append("     </div>\n");
        result.append("    <div class=\"titlewrapper\">\n");
        result.append("        <div class=\"title\">\n");
        result.append(
            "            <div class=\"colormarker\" ng-style=\"{'background-color':'" + moduleColor + "'}\" style=\"background-color: "
                + moduleColor + ";\">\n");
        result.append("             </div>\n");
        result.append("            <div class=\"titletext\">\n");
        result.append("                " + html);
        result.append("             </div>\n");
        result.append("         </div>\n");
        result.append("     </div>\n");
        result.append("</a>");

        return result.toString();
    }

    private static void writeStream( HttpServletResponse response, InputStream is ) throws IOException {
        IOFunctions.copyData(is, response.getOutputStream());
    }

    /**
     * @param request the client request
     * @param response the server response
     * @param lastModified the date the content is served
     * @param allowCache if allow cache the resource
     * @return true if content should be send or false if already up to date and 304 status code could set
     */
    private static boolean handleCacheHeadersAllowCache( HttpServletRequest request, HttpServletResponse response,
                                                         long lastModified, boolean allowCache ) {
        // Uses the same mapping as the boolean overload of serveStaticContent: twelve hours when
        // caching is allowed, otherwise the one-second no-cache value.
        return handleCacheHeaders( request, response, lastModified, allowCache ? 12 * 3600_000 : 1000);
    }

    /**
     * @param request the client request
     * @param response the server response
     * @param lastModified the date the content is served
     * @param cachetime time the resource should be cached
     * @return true if content should be send or false if already up to date and 304 status code could set
     */
    private static boolean handleCacheHeaders( HttpServletRequest request, HttpServletResponse response, long lastModified, long cachetime ) {
        // A cache time below one second is raised to 1000 ms, so Expires is never earlier than one
        // second from now. The value 1000 doubles as the "no cache" marker, so If-Modified-Since
        // is checked below only when the caller asked for more than that.
        cachetime = Math.max(1000, cachetime);
        response.setHeader("Expires", getFormatter().format(new Date(System.currentTimeMillis() + cachetime)));
        response.setHeader("last-modified", getFormatter().format(new Date(lastModified)));

        // compare date if cache
        String ifModifiedSince = request.getHeader("If-Modified-Since");
        // A 304 is only answered for cacheable content. With cachetime at 1000 or less, every
        // request gets the full body even if the client sends If-Modified-Since.
        if (ifModifiedSince != null && cachetime > 1000) {
            try {
                Date modifiedDate = getFormatter().parse(ifModifiedSince);
                // send a modified response? Both times should be in second to compare correct
                if (modifiedDate.getTime() / 1000 == lastModified / 1000) {
                    try {
                        response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                    } catch (IllegalStateException ex) {
                        response.setContentLength(0);
                        return false;
                    }
                    response.setContentLength(0);

                    return false;
                }
            } catch (ParseException | NumberFormatException e) {
            }
            // invalid modified since time
        }
        // Reached for a missing header, a disabled cache, a different time or a header that cannot
        // be parsed. In all these cases the full content is sent.
        return true;
    }

    private static void setMimeType( HttpServletResponse response, String mimeType ) {
        if (mimeType != null) {
            // add the charset for javascript and html
            if (mimeType.equals("application/x-javascript") || mimeType.equals("text/html")) {
                mimeType += "; charset=utf-8";
            }
        } else {
            mimeType = "application/octet-stream";
        }
        response.setContentType(mimeType);
    }

    /**
     * Hander for error to show the correct site.
     *
     * @param request the client request
     * @param response the server response
     * @param message the path info of the request
     * @param modulePath the module path
     * @param errorCode a custom (are) error code, must be specified if throwable is <code>null</code> to get a correct
     *            display code
     * @param throwable the error cause or <code>null</code> if no origin exception exists
     * @throws IOException if a severe server issue occur
     */
    public static void handleError( HttpServletRequest request, HttpServletResponse response, String message,
                                    String modulePath, ErrorCode errorCode, Throwable throwable )
                                                                                                  throws IOException {
        if (message == null) {
            message = "";
        }
        // An aborted client connection cannot receive an error page, so nothing is done.
        if (throwable != null && ServletErrorHandler.isClientAbort(throwable)) {
            return;
        }
        // for the error page, prevent command redirection (infinite loop)
        if ("/reporterror".equals(modulePath)) {
            try {
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                response.setContentType("text/html");
                byte[] data =
                    "<html><head><title>Internal Server Error</title></head><body><h1>500 Internal Server Error</h1><p>Error occurred displaying the error page. Please see server log for further details</p></body></html>"
                        .getBytes("UTF-8");
                response.setContentLength(data.length);
                ServletOutputStream ouput = response.getOutputStream();
                ouput.write(data);
                ouput.flush();
            } catch (IOException e) {
                AngularApplicationServlet.LOGGER.error(e);
            }
            return;
        }

        // Code priority: a code carried by the throwable, then the given errorCode, which also
        // wraps the cause, then the missing-file code, then 0.
        int accessError;
        if (throwable instanceof HasErrorCode) {
            accessError = ((HasErrorCode)throwable).getErrorCode();
        } else if (errorCode != null) {
            accessError = errorCode.getErrorCodeNumber();
            throwable = new RemoteGuiException(errorCode, throwable, new Object[]{ message.isEmpty() ? modulePath : message });
        } else if (throwable instanceof FileNotFoundException) {
            accessError = BaseErrorCode.AccessDeniedOrFileNotExists.getErrorCodeNumber();
        } else {
            accessError = 0;
        }

        if (throwable == null) {
            if (errorCode == null) {
                // With neither a code nor an exception, a placeholder exception is created so that
                // status and message can still be derived.
                throwable = new IllegalArgumentException("Must pass in an errorCode or an exception!");
            } else {
                throwable = new RemoteGuiException(errorCode, message);
            }
        }
        int httpCode = ErrorCodeHelper.getHttpStatusCode(throwable);
        response.setStatus(httpCode);
        // The status is set first, so an already committed response still records it where it can.
        if (response.isCommitted()) {
            return;
        }

        if (httpCode == HttpServletResponse.SC_UNAUTHORIZED) {
            boolean showLogin;
            try {
                // A false result means the unauthorized handler has already answered, for example
                // with a redirect or a challenge.
                showLogin = ServletErrorHandler.handleUnautorized(request, response);
            } catch (ServiceUnavailableException e) {
                // show error page
                handleError(request, response, message, modulePath, null, e);
                return;
            }

            if (!showLogin) {
                return;
            }
        } else if (!ErrorCodeHelper.isServiceUnavailable(throwable) //
            && !(throwable instanceof ClientMessageException)//
            && accessError != BaseErrorCode.AccessDeniedOrFileNotExists.getErrorCodeNumber()
            && accessError != BaseErrorCode.InvalidOrigin.getErrorCodeNumber()) {
            // unexpected error
            AngularApplicationServlet.LOGGER.error(throwable);
        } else {
            // expected or client error
            AngularApplicationServlet.LOGGER.debug(throwable);
        }
        // POST requests from the application receive a JSON error instead of the HTML error page.
        if ("POST".equalsIgnoreCase(request.getMethod()) && LoginManager.isApplicationRequest(request)) {
            if (throwable instanceof ClientMessageException) {
                sendClientError(request, response, (ClientMessageException)throwable);
            } else {
                sendClientError(request, response,
                                new ClientMessageException(StringFunctions.getUserFriendlyErrorMessage(throwable)));
            }
            return;
        }

        Map<String, String> replaceMap = new HashMap<>();

        String initialMessage = StringFunctions.getUserFriendlyErrorMessage(throwable);
        // The keys "0" to "8" are positional arguments of the error page. Key "3" is never set
        // here.
        replaceMap.put("0", StringFunctions.encodeHTML(initialMessage));
        replaceMap.put("1", String.valueOf(accessError));
        replaceMap.put("2",
                       StringFunctions.encodeHTML((throwable.getLocalizedMessage() == null ? ""
                           : throwable.getLocalizedMessage().trim()
                               .replace('\n', ' '))));

        // Fill up error message just if we do not hide errors from the user
        replaceMap.put("4", RemoteGuiServerPlugin.getVersion());
        // Reading system properties can throw, for example under a security manager. Each value
        // falls back to an empty string on its own.
        try {
            replaceMap.put("5", System.getProperty("java.version", "") + "; "
                + System.getProperty("java.vm.name", "") + "; " + System.getProperty("java.vendor"));
        } catch (Throwable t) {
            replaceMap.put("5", "");
        }
        try {
            replaceMap.put("6", System.getProperty("os.name", "") + " " + System.getProperty("os.version", ""));
        } catch (Throwable t) {
            replaceMap.put("6", "");
        }
        try {
            replaceMap.put("7", StringFunctions.encodeHTML(ApplicationDescription.get().getApplicationName()));
        } catch (Throwable t) {
            replaceMap.put("7", "Product version");
        }

        // When stack traces are hidden from the user, version, Java, OS and trace details are
        // blanked.
        if (ErrorCodeHelper.isHideStackTraceToUser(throwable, request)) {
            replaceMap.put("4", "");
            replaceMap.put("5", "");
            replaceMap.put("6", "");
            replaceMap.put("8", "");
        } else {
            StringWriter stackTrace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stackTrace));
            // Angle brackets are escaped so that the trace cannot inject markup into the page.
            replaceMap.put("8", stackTrace.toString()
                .replace("<", "&#60;")
                .replace(">", "&#62;"));
        }

        // show error page by the error module
        AngularApplicationServlet servlet = findHandlerForModulePath("/reporterror");
        if (servlet == null) {
            // Without an error module, this recursion goes to the fixed page branch for
            // /reporterror.
            handleError(request, response, message, "/reporterror", null, null);
        } else {
            servlet.handle(request, response, message, replaceMap);
        }

    }

    /**
     * @return Formatter for dates as String for "EEE, dd MMM yyyy HH:mm:ss 'GMT'", one per thread
     */
    protected static SimpleDateFormat getFormatter() {
        // SimpleDateFormat is not thread-safe, so each thread keeps its own instance. The US
        // locale and GMT give the fixed HTTP date format.
        SimpleDateFormat format = formatter.get();
        if (format == null) {
            format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            formatter.set(format);
        }
        return format;
    }

    /**
     * Find the angular application servlet which is registered for the module path.
     *
     * @param modulePath the module path
     * @return the module servlet if exists
     */
    public static AngularApplicationServlet findHandlerForModulePath( String modulePath ) {
        List<PluginServlet> extensions = DynamicExtensionManager.getInstance().get(PluginServlet.class);
        for (PluginServlet pluginServlet : extensions) {
            if (pluginServlet.getPathSpec().equals(modulePath) && pluginServlet instanceof AngularApplicationServlet) {
                return (AngularApplicationServlet)pluginServlet;
            }
        }
        return null;
    }

    /**
     * Build a map as base for ${} replacement.
     * <ul>
     * <li>{@link #KEY_BASE_PATH} Href to the root servlet</li>
     * <li>{@link #KEY_SERVER_ROOT} Href to the root of the server</li>
     * <li>{@link #KEY_BUILD_VERSION} Text value of the version of the current build</li>
     * <li>{@link #KEY_LANGUAGE} Actual language text value in ISO format, eg. "de"</li>
     * <li>{@link #KEY_LOCALE} Actual language text value in ISO format, eg. "de-DE"</li>
     * <li>{@link #KEY_IMPRINT_LINK} Linkcode to the imprint link if the link is valid.</li>
     * <li>{@link #KEY_USERID} The current id of the user or "" if not available.</li>
     * <li>{@link #KEY_IS_ACCOUNT_MANAGABLE} If the user can edit the password, email or may logoff.</li>
     * <li>{@link #KEY_IS_GUESTACCOUNT} If the user is a guest user.</li>
     * <li>{@link #KEY_GUESTACCOUNT_ACTIVE} If the taskbar guest login is activated.</li>
     * <li>{@link #KEY_ACCOUNT_REGISTRATION_ACTIVE}If the taskbar account registration link is activated.</li>
     * <li>{@link #KEY_NOSCRIPT_INFORMATION} Error message for no javascript available.</li>
     * <li>{@link #KEY_PRIVATE_HREF} The href of the private path.</li>
     * <li>{@link #KEY_PUBLIC_HREF} The href of the public path.</li>
     * <li>{@link #KEY_PRODUCT_NAME} The name of the product.</li>
     * <li>{@link #KEY_INSTANCE_ID} The cookie header of the request</li>
     * <li>{@link #KEY_REDIRECT_URL} The url after successful login and redirect to the requested page</li>
     * <li>{@link #KEY_RUNTIME_MODE} The runtime mode of the server</li>
     * <li>{@link #KEY_LINK_CANONICAL} The href pointer to the default content of the page (duplicate content).</li>
     * <li>{@link #KEY_PLUGINS_HASHCODE} The hash code of the current used plugins</li>
     * </ul>
     *
     * @param request current request, if the REDIRECT_URL must contain a not servlet path after page reload
     * @param modulePath the path of the current module or null if private and public path are the same
     * @return the map with the start data
     */
    public static Map<String, String> buildReplaceMap( HttpServletRequest request, String modulePath ) {
        Map<String, String> replaceMap = new HashMap<String, String>();
        String servletPath = request.getServletPath();
        if (servletPath == null) {
            servletPath = "";
        }
        // A root servlet path means no module prefix. The servlet path then serves as the module
        // path.
        if ("/".equals(servletPath)) {
            modulePath = null;
        }
        if (servletPath.endsWith("/")) {
            servletPath = servletPath.substring(0, servletPath.length() - 1);
        }
        // Only one of the two is kept in the hrefs. With an explicit module path the servlet path
        // is cleared, and an equal servlet path is cleared as well. This stops "/x/x/" from
        // appearing.
        if (modulePath == null) {
            modulePath = servletPath;
        } else {
            servletPath = "";
        }
        if (servletPath.equals(modulePath)) {
            servletPath = "";
        }

        // the user entry href point to the start
        String serverRoot = StringFunctions.encodeHTML(
            ProxyHttpServletRequest.getHttpServerPort(request) + request.getContextPath(), true);
        replaceMap.put(KEY_BASE_PATH, serverRoot + servletPath + modulePath + "/");

        // the user entry href point to the start
        String publichref = "";
        String privatehref = serverRoot;
        // The private href is the server root without a trailing /public. The public href puts
        // /public back in front of the same path.
        if (privatehref.endsWith("/public")) {
            privatehref = privatehref.substring(0, privatehref.length() - "/public".length());
        }
        publichref = privatehref + "/public" + servletPath + modulePath + "/";
        privatehref += servletPath + modulePath + "/";

        // the current requested page to load after a successful login
        String requestPage = ServletUtils.getRequestPage(request);
        if (requestPage == null) {
            requestPage = "";
        }

        replaceMap.put(KEY_PRIVATE_HREF, privatehref);
        // The public href is only set while guest access is on. Otherwise it is empty.
        replaceMap.put(KEY_PUBLIC_HREF, LoginManager.isGuestAccount() ? publichref : "");

        replaceMap.put(KEY_SERVER_ROOT, serverRoot + "/");
        replaceMap.put(KEY_REDIRECT_URL, StringFunctions.encodeHTML(requestPage));
        replaceMap.put(KEY_BUILD_VERSION, getBuildVersion());
        replaceMap.put(KEY_LANGUAGE, ClientLocale.getThreadLocale().getLanguage());
        replaceMap.put(KEY_LOCALE, ClientLocale.getThreadLocale().toLanguageTag());

        String link = StringFunctions
            .encodeHTML(ProxyHttpServletRequest.getHttpServerPort(request) + request.getRequestURI());

        replaceMap.put(KEY_LINK_CANONICAL, link);
        replaceMap.put( KEY_PLUGINS_HASHCODE, String.valueOf( Arrays.asList( ServerPluginManager.getInstance().getLoadedPlugins() ).hashCode() ) );

        String userId = "";
        boolean isGuest = false;
        boolean isManagable = false;
        UserAccount user = UserManager.getInstance().getCurrentUserAccount();
        if (user != null) {
            userId = user.getID().toString();
            isGuest = user.getAccountType() == UserAccountType.Guest;
            // The master account may manage its account except in recovery mode. Guest accounts
            // never may.
            isManagable = user.getAccountType() == UserAccountType.Standard
                || user.getAccountType() == UserAccountType.Temp
                || user.getID().equals(UserManager.MASTER_ACCOUNT_ID) && !ConfigurationManager.isRecoveryMode();
            // if report error mode of modulemetadata the account managable flag is false
            if (Boolean.TRUE.equals(request.getAttribute("reportError"))) {
                isManagable = false;
            }
        }
        replaceMap.put(KEY_USERID, String.valueOf(userId));
        replaceMap.put(KEY_IS_ACCOUNT_MANAGABLE, String.valueOf(isManagable));

        replaceMap.put(KEY_GUESTACCOUNT_ACTIVE, String.valueOf(LoginManager.isGuestAccount()));
        replaceMap.put(KEY_IS_GUESTACCOUNT, String.valueOf(isGuest));
        boolean showRegistrationActive = LoginManager.isUserCanRegister();
        if (showRegistrationActive) {
            // check if any registration module exists
            showRegistrationActive =
                !SignupHandlers.getAvailableHandlers(request, true).isEmpty();
        }
        replaceMap.put(KEY_ACCOUNT_REGISTRATION_ACTIVE, String.valueOf(showRegistrationActive));

        String mode = "default";
        if (ConfigurationManager.isHelpCenterMode()) {
            mode = "helpcenter";
        } else if (ConfigurationManager.isRecoveryMode()) {
            mode = "recovery";
        }
        replaceMap.put(KEY_RUNTIME_MODE, mode);

        // encode the text to html, beacuse it is set as HTML tag text
        replaceMap.put(KEY_PRODUCT_NAME,
                       StringFunctions.encodeHTML(ApplicationDescription.get().getRemoteGuiInformation().getProductTitle(),false));
        String imprintLink = imprintContentUrl.get();
        // only use a valid encoded URL
        if (imprintLink != null && imprintLink.length() > 0) {
            try {
                // validate URL
                imprintLink = new URL(imprintLink).toURI().toString();
            } catch (Throwable t) {
                imprintLink = null;
            }
        }
        if (imprintLink != null && imprintLink.length() > 0) {
            String linkText = imprintLinkText.get();
            // A blank configured text falls back to the localized default link title.
            if (linkText == null || linkText.trim().length() == 0) {
                linkText = AngularApplicationServlet.I18N.getMsg("imprint.linktitle");
            }
            replaceMap.put( KEY_IMPRINT_LINK, "<a href=\"" + imprintLink + "\" target=\"_blank\">"
                                                                    + StringFunctions.encodeHTML(linkText.trim(), false) + "</a>");
        } else {
            replaceMap.put( KEY_IMPRINT_LINK, "");
        }

        String cookieId = request.getHeader( "Cookie" );
        if( cookieId != null && !cookieId.isEmpty() ) {
            replaceMap.put( KEY_INSTANCE_ID, StringFunctions.encodeHTML( cookieId ) );
        }
        replaceMap.put( KEY_NOSCRIPT_INFORMATION, StringFunctions.encodeHTML( AngularApplicationServlet.I18N.getMsg( "error.noscript" ), false ) );
        replaceMap.put( "version", RemoteGuiServerPlugin.getVersion() );
        return replaceMap;
    }

    /**
     * Write a data json content to the web client.
     *
     * @param request current request
     * @param response client response to write the output
     * @param responseObj the data to serv, encoded with {@link EncodedWriter} or as plain UTF-8.
     */
    public static void writeJSON( HttpServletRequest request, HttpServletResponse response, Object responseObj ) {
        setMimeType(response, "application/binary-json");
        try {
            if (responseObj != null) {
                String userAgent = request.getHeader("User-Agent");
                Writer writer;
                // IE 7 and 8 receive plain UTF-8. All other clients receive EncodedWriter output
                // under the same binary-json type.
                if (userAgent != null && (userAgent.contains("MSIE 8") || userAgent.contains("MSIE 7"))) {
                    // IE 7 and 8 get a plain UTF-8 stream
                    writer = new UTF8StreamWriter(response.getOutputStream());
                } else {
                    writer = new EncodedWriter(response.getOutputStream());
                }
                Json json = new Json();
                json.toJson(responseObj, writer);
                writer.close();
            }
        } catch (Throwable exception) {
            if (!ServletErrorHandler.isClientAbort(exception)) {
                // only log unexpected errors
                AngularApplicationServlet.LOGGER.error(exception);
            }
        }
    }

    /**
     * Serve a resource of the web library.
     * 
     * @param request the client request
     * @param response the server response
     * @param path the path of the resource in the web library
     * @throws IOException if a severe server issue occur
     */
    public static void serveLibResource( HttpServletRequest request, HttpServletResponse response, String path )
                                                                                                                 throws IOException {

        // Paths containing ".." are refused so that lookups cannot leave the web library resource
        // folder.
        if (path != null && path.contains("..")) {
            // error in path
            handleError(request, response, path, null, BaseErrorCode.AccessDeniedOrFileNotExists, null);
            return;
        }

        // Combined files come first. Next is the dynamic theme for remotegui.styles.css. Last is
        // the plain classpath resource under RESOURCE_PATH.
        FileCombiner.CombinedFile file = getFileCombiner().getCombinedFile(path);
        if (file != null) {
            serveStaticContent(request, response, file.getStream(), file.getLastModified(), file.getMimeType(),
                               file.isCachingAllowed());
        } else if ("remotegui.styles.css".equals(path)) {
            // provide dynamic theme
            serveDefaultTheme(request, response);
        } else {
            URL url = AngularContentService.class.getClassLoader()
                .getResource(RESOURCE_PATH + path);
            if (url != null) {
                // Classpath resources other than HTML and CSS are cached for twelve hours. HTML
                // and CSS get the one-second no-cache treatment.
                serveStaticContent(request, response, url, "",
                                   path != null
                                       && !(path.toLowerCase().endsWith(".html") || path.toLowerCase().endsWith(".css")));
            } else {
                handleError(request, response, path, null, BaseErrorCode.AccessDeniedOrFileNotExists, null);
            }
        }
    }

    /**
     * Return a combined file
     *
     * @param path the path of the file/merged file
     * @return the combined file or null
     */
    public static FileCombiner.CombinedFile getCombinedFile( String path ) {
        return getFileCombiner().getCombinedFile(path);
    }

    private static void serveDefaultTheme( HttpServletRequest request, HttpServletResponse response )
                                                                                                    throws IOException {
        // send the css and overwrite the default theme with the actual value
        response.setContentType("text/css");
        // The Expires header is set to now, so the theme CSS is always fetched again.
        response.setHeader("Expires", getFormatter().format(new Date(System.currentTimeMillis())));

        // check for a enabled theme plugin
        ServerPluginManager pluginManager = ServerPluginManager.getInstance();
        // The default theme is used when no theme plugin is loaded, or when the plugin did not
        // serve a corporate theme.
        if (!pluginManager.isPluginLoaded("theme")
            || !RemoteAngularThemeService.getInstance().serveCorporateTheme(request, response)) {
            serveLibResource(request, response, "defaulttheme.css");
        }
    }

    /**
     * Check if the access to the module with the given path is allowed.
     *
     * @param request current request
     * @param response current response
     * @param module path of the module to check
     * @return always true
     * @throws AccessForbiddenException if the access is forbidden
     */
    public static boolean checkSystemPermission( HttpServletRequest request, HttpServletResponse response, String module )
                                                                                                                          throws AccessForbiddenException {
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (!moduleManager.isModuleAllowed(moduleManager.getModule(module))) {
            throw new AccessForbiddenException();
        }
        return true;
    }

    /**
     * Preload the i18n of remoteui and all modules
     */
    public static void preloadI18nMessages() {
        // Creating the combiner registers the message bundles before they are loaded.
        getFileCombiner(); // ensures that messages are registered
        List<CombinedFileDescription> combinedList =
            ServerPluginManager.getInstance().get(CombinedFileDescription.class);
        for (CombinedFileDescription combinedFileDescription : combinedList) {
            ArrayList<I18nMessages> messages = combinedFileDescription.getCombinedFile().getMessages();
            if (messages != null) {
                for (I18nMessages i18n : messages) {
                    i18n.getBundle(); // ensures that the bundle is fulled loaded
                }
            }
        }
    }

    /**
     * Created lazily and only once. Synchronization keeps concurrent first calls from building two
     * combiners.
     */
    private static synchronized FileCombiner getFileCombiner() {
        if (fileCombiner == null) {
            fileCombiner = new FileCombiner("remotegui");
        }
        return fileCombiner;
    }

    /**
     * Cache build version
     * 
     * @return a string like major.minor.build.microbuild
     */
    private static synchronized String getBuildVersion() {
        // The version is computed once and reused for the life of the class.
        if (buildVersion != null) {
            return buildVersion;
        }
        Version coreVersion = ApplicationDescription.get().getVersion();
        buildVersion = coreVersion.getMajor() + "." + coreVersion.getMinor() + "."
            + coreVersion.getBuild() + "." + coreVersion.getMicroBuild();
        return buildVersion;
    }

}
