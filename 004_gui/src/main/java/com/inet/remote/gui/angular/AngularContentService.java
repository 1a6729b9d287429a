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
import com.inet.http.PluginServlet;
import com.inet.http.error.ServletErrorHandler;
import com.inet.http.servlet.ClientLocale;
import com.inet.lib.io.UTF8StreamWriter;
import com.inet.lib.json.EncodedWriter;
import com.inet.lib.json.Json;
import com.inet.lib.util.EncodingFunctions;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.plugin.RemoteGuiInformation;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.ErrorCodeException;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.ModuleManager;
import com.inet.remote.gui.RemoteGuiServerPlugin;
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
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Common methods to serve the content of the angular web applications.
 */
@InternalApi
public class AngularContentService {

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key hold the ID of the current user.
     */
    public static final String KEY_USERID = "userid";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key defines if the user account registration is active or not.
     */
    public static final String KEY_ACCOUNT_REGISTRATION_ACTIVE = "accountregistrationactive";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key defines if the guest account is active or not.
     */
    public static final String KEY_GUESTACCOUNT_ACTIVE = "guestaccountactive";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key defines if the current active account is a guest account or not.
     */
    public static final String KEY_IS_GUESTACCOUNT = "isguestaccount";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the base part of the url to the module path
     */
    public static final String KEY_BASE_PATH = "base_path";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains either an empty String or the base part of the url to the public part of
     * the webapplication and is used for pages that are accessable by a guest account <br>
     * <br>
     * If the guest account is not active, then this key contains an empty String to let browser substitute the href
     * with the absolute url.
     */
    public static final String KEY_PUBLIC_HREF = "public_href";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the base part of the url to the private webapplication
     */
    public static final String KEY_PRIVATE_HREF = "private_href";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the root path of the server
     */
    public static final String KEY_SERVER_ROOT = "root_path";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the build version of the server
     */
    public static final String KEY_BUILD_VERSION = "build_version";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the language of the user that is prepare for the angular applicationn
     */
    public static final String KEY_LANGUAGE = "language";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the locale (as language tag) of the user that is prepared for
     * the angular applicationn
     */
    public static final String KEY_LOCALE = "locale";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the "Project name" that is used in product context as name for the
     * product. A default and also the current implementation is to get the information from ApplicationDescription.
     */
    public static final String KEY_PRODUCT_NAME = "product_name";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains an html link that is defined by a url and a link text.
     */
    public static final String KEY_IMPRINT_LINK = "imprint_link";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the angular template
     */
    public static final String KEY_TEMPLATE_CONTENT = "template_content";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the content html to show all modules of this application
     */
    public static final String KEY_MODULE_ENTRIES = "module_entries";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the number of the available modules of this application
     */
    public static final String KEY_MODULE_ENTRIES_SIZE = "module_entries_size";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the name of the current module
     */
    public static final String KEY_MODULE_NAME = "module_name";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the title of the current module
     */
    public static final String KEY_MODULE_TITLE = "module_title";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the url of the icon for the current module with the size of 128
     */
    public static final String KEY_MODULE_ICON = "module_icon";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the icon for the current module withe the size of 16
     */
    public static final String KEY_MODULE_ICON_XS = "module_icon_xs";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the icon for the current module withe the size of 32
     */
    public static final String KEY_MODULE_ICON_MD = "module_icon_md";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the relative path from current servlet path to the module. It should
     * same as the servlet path in some cases.
     */
    public static final String KEY_MODULE_PATH = "module_path";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the reference chain of the java scripts
     */
    public static final String KEY_MODULE_JS = "module_js";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains a class name to decide if showing pages or not
     */
    public static final String KEY_MODULE_AVAILABLE = "module_available";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the product name that should be show as title of the pwa
     */
    public static final String KEY_PWA_TITLE = "pwa_title";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains a boolean that define if showing the prompt pwa dialog or not
     */
    public static final String KEY_PWA_SHOWINSTALLPROMPT = "pwa_showinstallprompt";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the html link to the manifest webapplication resource
     */
    public static final String KEY_PWA_MANIFEST = "pwa_manifest";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the html links to the main stylesheets
     */
    public static final String KEY_MAIN_CSS = "main_css";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the color for the current module
     */
    public static final String KEY_MODULE_COLOR = "module_color";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains a message that is show at NOSCRIPT tag
     */
    public static final String KEY_NOSCRIPT_INFORMATION = "NOSCRIPT_INFORMATION";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains the cookie header of the current request
     */
    public static final String KEY_INSTANCE_ID = "INSTANCE_ID";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains an url that should be used to handle the current page
     */
    public static final String KEY_REDIRECT_URL = "REDIRECT_URL";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains true or false to decide if the account of the current user is a standard
     * account that can be managed or not.
     */
    public static final String KEY_IS_ACCOUNT_MANAGABLE = "isaccountmanagable";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains a string with the current runtime mode. The current possiblities are
     * 'default', 'helpcenter' or 'recovery'
     */
    public static final String KEY_RUNTIME_MODE = "runtimemode";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. This key contains a hash code of the currently loaded plugins that is delivered to the
     * client in the main html page.
     */
    public static final String KEY_PLUGINS_HASHCODE = "plugins_hashcode";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. The message of the cookie banner
     */
    public static final String KEY_COOKIEBANNER_MESSAGE = "COOKIEBANNER_MESSAGE";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. The link of the cookie banner
     */
    public static final String KEY_COOKIEBANNER_LINK = "COOKIEBANNER_LINK";

    /**
     * The key for the replacement map that was used by {@link #buildReplaceMap(HttpServletRequest, String)} and during
     * the build GET request. Indicates active cookie policy
     */
    public static final String KEY_COOKIEBANNER_ACTIVE = "COOKIEBANNER_ACTIVE";

    /**
     * Config value used to fill the 'imprint' by 'buildReplaceMap'
     */
    private static final ConfigValue<String> imprintUrl = new ConfigValue(ConfigKey.IMPRINT_CONTENT_URL);

    /**
     * Config value used to fill the 'imprint' by 'buildReplaceMap'
     */
    private static final ConfigValue<String> imprintLinkText = new ConfigValue(ConfigKey.IMPRINT_CONTENT_LINKTEXT);

    /**
     * Config value used to fill the 'cookieBannerActive' by 'createTemplate'
     */
    private static final ConfigValue<Boolean> cookieBannerActive = new ConfigValue(ConfigKey.COOKIEBANNER_ACTIVE);

    /**
     * Config value used to fill the 'cookieBannerMessage' by 'createTemplate'
     */
    private static final ConfigValue<String> cookieBannerMessage = new ConfigValue(ConfigKey.COOKIEBANNER_MESSAGE);

    /**
     * Config value used to fill the 'cookieBannerLink' by 'createTemplate'
     */
    private static final ConfigValue<String> cookieBannerLink = new ConfigValue(ConfigKey.COOKIEBANNER_LINK);

    /**
     * The formatter for the file last modified.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<>();

    private static FileCombiner fileCombiner;

    /**
     * The path inside the jar file to the weblib resources.
     */
    public static final String RESOURCE_PATH = "com/inet/remote/gui/angular/weblib/";

    /**
     * Sends the given client error to the client.
     * 
     * @param request The servlet request we are processing
     * @param response The servlet response we are creating
     * @param cme The relevant ClientMessageException
     * @throws IOException if an input or output exception occurred
     */
    public static void sendClientError( HttpServletRequest request, HttpServletResponse response, ClientMessageException cme ) throws IOException
    {
        // POST requests get a JSON ErrorPacket with a custom content type that the client can
        // detect; all other methods get the plain message text.
        if( "POST".equalsIgnoreCase( request.getMethod() ) )
        {
            response.setContentType( "application/error-json" );
            ServletOutputStream os = response.getOutputStream();
            Writer out = new UTF8StreamWriter( os );
            ErrorPacket packet = new ErrorPacket( cme );
            new Json().toJson( packet, out );
            out.flush();
        }
        else
        {
            response.setContentType( "text/plain" );
            response.getOutputStream().write( cme.getMessage().getBytes( StandardCharsets.UTF_8 ) );
        }
    }

    /**
     * Serves the resource from the given URL as static content and replace any occurence of the string keys in
     * <code>repMap</code> with the values. This is used to insert dynamic parts in static files.
     * 
     * @param request The request
     * @param response the response
     * @param resourceUrl the url
     * @param repMap the pairs to replace old with new
     * @param modulePath the path of the current module
     * @param applyCache true if the client can cache the file
     * @throws IOException if an I/O error occurs
     */
    public static void serveStaticContent( HttpServletRequest request, HttpServletResponse response, URL resourceUrl,
                                           Map<String, String> repMap, String modulePath, boolean applyCache )
            throws IOException
    {
        if( resourceUrl == null )
        {
            throw new FileNotFoundException( request.getPathInfo()
                    + ( request.getQueryString() == null ? "" : "?" + request.getQueryString() ) );
        }
        URLConnection urlC = resourceUrl.openConnection();
        InputStream in = null;
        try
        {
            // set the content type
            ServletContext context = ServletUtils.getServletContext();
            if( context != null )
            {
                setContentTypeOrDefault( response, context.getMimeType( resourceUrl.getPath() ) );
            }

            // handle the cache headers
            if( !applyCacheHeaders( request, response, urlC.getLastModified(), applyCache ) )
            {
                // On a 304, nothing more is written and the finally block closes nothing, because
                // the stream is not open yet.
                return;
            }

            // copy the content and serve it
            in = urlC.getInputStream();
            // Only HTML and the web manifest get request-specific placeholders; for any other type
            // the caller's map is dropped and the bytes are copied unchanged.
            if( "text/html".equals( urlC.getContentType() ) || resourceUrl.getFile().endsWith( "/manifest.webmanifest" ) )
            {
                Map<String, String> repMap2 = buildReplaceMap( request, modulePath );
                // Request-derived values overwrite caller entries with the same key, the opposite
                // of the precedence used in createTemplate.
                if( repMap == null )
                {
                    repMap = repMap2;
                }
                else
                {
                    repMap.putAll( repMap2 );
                }
            }
            else
            {
                repMap = null;
            }
            int length = urlC.getContentLength();
            if( repMap != null )
            {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                OutputStream replacingStream = new PlaceholderReplacingOutputStream( bout, repMap );
                IOFunctions.copyData( in, replacingStream );
                replacingStream.close();
                in.close();
                in = new ByteArrayInputStream( bout.toByteArray() );
                // After replacement the content length changes, so it is taken from the buffered
                // result and not from the connection.
                length = in.available();
            }
            response.setContentLength( length );
            copyToResponse( response, in );
        }
        finally
        {
            if( in != null )
            {
                in.close();
            }
        }
    }

    /**
     * Serves the resource from the given URL as static content.
     * 
     * @param request The request
     * @param response the response
     * @param resourceUrl the url
     * @param modulePath the path of the current module
     * @param applyCache true if the client can cache the file
     * @throws IOException if an I/O error occurs
     */
    public static void serveStaticContent( HttpServletRequest request, HttpServletResponse response,
                                           URL resourceUrl, String modulePath, boolean applyCache )
            throws IOException
    {
        serveStaticContent( request, response, resourceUrl, null, modulePath, applyCache );
    }

    /**
     * Serves the resource from the given URL as static content.
     * 
     * @param request The request
     * @param response the response
     * @param resourceStream the stream
     * @param lastmodified the last changed timestamp if known (or -1)
     * @param mimeType the mimetype we should set
     * @param applyCache true in the client can cache the file
     * @throws IOException if an I/O error occurs
     */
    public static void serveStaticContent( HttpServletRequest request, HttpServletResponse response,
                                           @Nonnull InputStream resourceStream, long lastmodified, String mimeType,
                                           boolean applyCache )
            throws IOException
    {
        try
        {
            setContentTypeOrDefault( response, mimeType );
            if( !applyCacheHeaders( request, response, lastmodified, applyCache ) )
            {
                return;
            }
            // available() is used as the full length; this is exact for the in-memory streams
            // produced by createTemplate and the file combiner.
            response.setContentLength( resourceStream.available() );
            copyToResponse( response, resourceStream );
        }
        finally
        {
            resourceStream.close();
        }
    }

    /**
     * Serves the ui template where placeholders are replaced
     *
     * @param request The request
     * @param response the response
     * @param repMap the replace map
     * @param moduleMetaData the module that is requested
     * @throws IOException if an I/O error occurs
     */
    public static void serveTemplate( HttpServletRequest request, HttpServletResponse response,
                                      Map<String, String> repMap, ModuleMetaData moduleMetaData )
            throws IOException
    {
        final URL resourceUrl = moduleMetaData.getInnerContentResource();
        if( resourceUrl == null )
        {
            throw new FileNotFoundException( request.getPathInfo()
                    + ( request.getQueryString() == null ? "" : "?" + request.getQueryString() ) );
        }
        URLConnection urlC = resourceUrl.openConnection();

        // set the content type
        String mimeType = "application/octetstream";
        if( ServletUtils.getServletContext() != null )
        {
            mimeType = ServletUtils.getServletContext().getMimeType( resourceUrl.getPath() );
        }

        long lastModified = urlC.getLastModified();
        try (InputStream s = createTemplate( request, repMap, urlC, moduleMetaData ))
        {
            // Templates are never cached by the client because they contain per-user and
            // per-request values.
            serveStaticContent( request, response, s, lastModified, mimeType, false );
        }
    }

    /**
     * Serves the web manifest.
     *
     * @param request The request
     * @param response The response
     * @param modulePath the path of the current module
     * @throws IOException if an I/O error occurs
     */
    public static void serveWebManifest( HttpServletRequest request, HttpServletResponse response,
                                         String modulePath )
            throws IOException
    {
        Map<String, String> repMap = buildReplaceMap( request, modulePath );
        ApplicationDescription appl = (ApplicationDescription)ServerPluginManager.getInstance().getSingleInstance(
                ApplicationDescription.class );
        // Without a matching module, every icon size points to the server favicon; a known module
        // replaces them with its icon service URLs.
        repMap.put( KEY_MODULE_ICON + "_64",
                    ProxyHttpServletRequest.getHttpServerPort( request ) + request.getContextPath() + "/favicon.ico" );
        repMap.put( KEY_MODULE_ICON + "_128",
                    ProxyHttpServletRequest.getHttpServerPort( request ) + request.getContextPath() + "/favicon.ico" );
        repMap.put( KEY_MODULE_ICON + "_256",
                    ProxyHttpServletRequest.getHttpServerPort( request ) + request.getContextPath() + "/favicon.ico" );
        repMap.put( KEY_MODULE_ICON + "_512",
                    ProxyHttpServletRequest.getHttpServerPort( request ) + request.getContextPath() + "/favicon.ico" );
        repMap.put( KEY_MODULE_COLOR, "#406BBC" );
        repMap.put( KEY_MODULE_NAME, appl.getRemoteGuiInformation().getProductTitle() );
        repMap.put( KEY_MODULE_TITLE, appl.getRemoteGuiInformation().getProductTitle() );
        repMap.put( KEY_MODULE_PATH, "/" );
        repMap.put( "module_description", "" );

        IModule module = ModuleManager.getInstance().getModule( modulePath );
        if( module != null )
        {
            repMap.put( KEY_MODULE_ICON + "_64", "../?method=getModuleIcon&modulepath=" + modulePath + "&iconsize=64" );
            repMap.put( KEY_MODULE_ICON + "_128",
                        "../?method=getModuleIcon&modulepath=" + modulePath + "&iconsize=128" );
            repMap.put( KEY_MODULE_ICON + "_256",
                        "../?method=getModuleIcon&modulepath=" + modulePath + "&iconsize=256" );
            repMap.put( KEY_MODULE_ICON + "_512",
                        "../?method=getModuleIcon&modulepath=" + modulePath + "&iconsize=512" );
            repMap.put( KEY_MODULE_NAME, module.getName() );
            repMap.put( KEY_MODULE_TITLE, module.getName() + " - " + appl.getRemoteGuiInformation().getProductTitle() );
            repMap.put( KEY_MODULE_PATH, modulePath + "/" );
            repMap.put( "module_description", module.getDescription() );
            String color = module.getColor();
            if( !StringFunctions.isEmpty( color ) )
            {
                repMap.put( KEY_MODULE_COLOR, color );
            }
        }
        serveStaticContent( request, response,
                            AngularContentService.class.getResource( "/com/inet/remote/gui/modules/pwa/manifest.webmanifest" ), repMap,
                            modulePath, false );
    }

    /**
     * Creates a template with injected module content and resources.
     * 
     * @param request The request
     * @param repMap the replacement map
     * @param urlC The url connection to read of the main template
     * @param moduleMetaData The module meta data
     * @return The template
     * @throws IOException Thrown in case of an IO error
     */
    public static InputStream createTemplate( HttpServletRequest request,
            Map<String, String> repMap,
            URLConnection urlC,
            ModuleMetaData moduleMetaData ) throws IOException
    {
        // The request-derived defaults go in first and the caller's entries are laid over them, so
        // the caller's values win on duplicate keys.
        Map<String, String> repMap2 = buildReplaceMap( request, moduleMetaData.getPath() );
        if( repMap != null )
        {
            repMap2.putAll( repMap );
        }
        repMap = repMap2;

        String content = "";
        // The module's inner template is resolved first, so its text becomes KEY_TEMPLATE_CONTENT
        // with placeholders already replaced.
        try (InputStream in = urlC.getInputStream();)
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            OutputStream replacingStream = new PlaceholderReplacingOutputStream( bout, repMap );
            IOFunctions.copyData( in, replacingStream );
            replacingStream.close();
            content = new String( bout.toByteArray(), StandardCharsets.UTF_8 );
        }

        // The template content is inserted into the outer page as one value, so placeholders
        // inside it that were not replaced in the first pass get a second pass in the outer
        // template.
        repMap.put( KEY_TEMPLATE_CONTENT, content );

        StringBuilder sb = new StringBuilder();
        for( String js : moduleMetaData.getJsPaths() )
        {
            // The build version, locale and plugin hash are added to every script URL, so any
            // change to one of them makes browsers fetch the scripts again.
            sb.append( "<script src=\"weblib/" ).append( js ).append( "?version=" ).append( repMap2.get( KEY_BUILD_VERSION ) ).append(
                    "&lang=" ).append( repMap2.get( KEY_LOCALE ) ).append( "&hashcode=" ).append(
                            repMap2.get( KEY_PLUGINS_HASHCODE ) ).append( "\" type=\"text/javascript\"></script>\n\t" );
        }

        // Add js to replace map
        repMap.put( KEY_MODULE_JS, sb.toString() );

        // The manifest link is left out in recovery and help center modes even when the module
        // supports the progressive web app.
        if( !moduleMetaData.isPwaEnabled() || ConfigurationManager.isRecoveryMode()
                || ConfigurationManager.isHelpCenterMode() )
        {
            repMap.put( KEY_PWA_MANIFEST, "" );
        }
        else
        {
            repMap.put( KEY_PWA_MANIFEST, "<link rel=\"manifest\" href=\"weblib/manifest.webmanifest\">" );
        }

        String userId = repMap2.get( KEY_USERID );
        String loadParams = "?u=" + userId;
        String theme = request.getParameter( "theme" );
        String themecolors = request.getParameter( "themecolors" );
        String themeTimestamp = request.getParameter( "themetimestamp" );
        if( theme != null && !theme.isEmpty() )
        {
            loadParams += "&theme=" + EncodingFunctions.encodeUrlParameter( theme );
        }
        if( themecolors != null && !themecolors.isEmpty() )
        {
            loadParams += "&themecolors=" + EncodingFunctions.encodeUrlParameter( themecolors );
        }
        if( themeTimestamp != null && !themeTimestamp.isEmpty() )
        {
            loadParams += "&themetimestamp=" + EncodingFunctions.encodeUrlParameter( themeTimestamp );
        }
        // A timestamp is added so the stylesheet URLs are unique on every page build and are never
        // served from cache.
        loadParams += "&time=" + System.currentTimeMillis();
        String mainCss = "<link rel=\"stylesheet\" href=\"weblib/remotegui.styles.css" + loadParams + "\">";
        mainCss += "\n<link rel=\"stylesheet\" href=\"weblib/defaultfont.css" + loadParams + "\">";

        repMap.put( KEY_MAIN_CSS, mainCss );

        String moduleName = "";
        String moduleTitle = "";
        StringBuilder appLauncher = new StringBuilder( "" );

        // These favicon defaults are used unless the loop below finds the current module in the
        // launcher list.
        String favIcon = StringFunctions.encodeHTML( ProxyHttpServletRequest.getHttpServerPort( request ) + request.getContextPath(), true )
                + "/favicon.ico";
        String favIcon_xs = StringFunctions.encodeHTML( ProxyHttpServletRequest.getHttpServerPort( request ) + request.getContextPath(),
                                                        true ) + "/favicon.ico";
        String favIcon_md = StringFunctions.encodeHTML( ProxyHttpServletRequest.getHttpServerPort( request ) + request.getContextPath(),
                                                        true ) + "/favicon.ico";
        moduleName = moduleMetaData.getName() == null ? "" : moduleMetaData.getName();
        moduleTitle = moduleMetaData.getTitle() == null ? "" : moduleMetaData.getTitle();

        // Use the modulePriority of the current user (if a custom one is configured for it)
        ModulePriority modulePriority = null;
        UserAccount userAccount = UserManager.getInstance().getCurrentUserAccount();
        // A user-specific module order, stored as JSON in the account, overrides the
        // administrator's global order.
        if( userAccount != null )
        {
            String modulePriorityJson = userAccount
                    .getValue( RemoteGuiServerPlugin.USERFIELD_REMOTEGUI_MODULEPRIORITIES );
            if( modulePriorityJson != null )
            {
                modulePriority = new Json().fromJson( modulePriorityJson, ModulePriority.class );
            }
        }

        if( modulePriority == null )
        {
            // Fall back to the global config of the administrator
            ApplicationDescription appDescription = (ApplicationDescription)ServerPluginManager.getInstance().getSingleInstance(
                    ApplicationDescription.class );
            modulePriority = appDescription.getRemoteGuiInformation().getModulePriority();
        }

        // Order the modules
        LinkedHashMap<String, Boolean> modules = new LinkedHashMap<>();
        ArrayList<String> allModulePaths = ModuleManager.getInstance().getPaths();

        // First the setup
        if( allModulePaths.remove( "/setup" ) )
        {
            modules.put( "/setup", true );
        }

        // Then the priority modules (if they are installed)
        for( String modulePath : modulePriority.getPriorityModules() )
        {
            // Removing from allModulePaths drops modules that are not installed and prevents a
            // path from appearing twice when it is in both lists.
            if( allModulePaths.remove( modulePath ) )
            {
                modules.put( modulePath, true );
            }
        }

        // Followed by the secondary modules (if they are installed)
        for( String modulePath : modulePriority.getOtherModules() )
        {
            if( allModulePaths.remove( modulePath ) )
            {
                modules.put( modulePath, false );
            }
        }

        // Then the rest (the ones that are not mentioned in one of the priority lists)
        for( String modulePath : allModulePaths )
        {
            modules.put( modulePath, false );
        }

        // build the content
        appLauncher.append( "<div class=\"clearfix\">" );
        boolean priority = false;
        for( Map.Entry<String, Boolean> item : modules.entrySet() )
        {
            String path = item.getKey();
            IModule module = ModuleManager.getInstance().getModule( path );

            // Priority entries come first; at the first non-priority entry after them the div is
            // closed and a new group is opened, which splits the launcher into two blocks.
            if( item.getValue() == false )
            {
                if( priority )
                {
                    appLauncher.append( "</div>" );
                    appLauncher.append( "<div class=\"clearfix\">" );
                }
                priority = false;
            }
            else
            {
                priority = true;
            }

            // This assumes every path from ModuleManager.getPaths() resolves to a module;
            // path.substring(1) removes the leading slash because the server root already ends
            // with one.
            String temp = buildAppLauncher( module.getName(), repMap.get( KEY_SERVER_ROOT ) + path.substring( 1 ), path,
                                            moduleMetaData.getIconServiceName(), module.getColor(),
                                            path.equals( moduleMetaData.getPath() ) );
            appLauncher.append( "<li style=\"position: relative;\">" ).append( temp ).append( "</li>\n" );

            if( path.equals( moduleMetaData.getPath() ) )
            {
                moduleName = module.getName();
                // The favicon URLs are written into HTML attributes, so the ampersands are
                // pre-escaped as &amp;.
                favIcon = "?method=" + moduleMetaData.getIconServiceName() + "&amp;modulepath=" + path + "&amp;iconsize=128";
                favIcon_xs = "?method=" + moduleMetaData.getIconServiceName() + "&amp;modulepath=" + path + "&amp;iconsize=16";
                favIcon_md = "?method=" + moduleMetaData.getIconServiceName() + "&amp;modulepath=" + path + "&amp;iconsize=32";
            }
        }
        appLauncher.append( "</div>" );

        I18nMessages locMessages = new I18nMessages( "com.inet.remote.gui.angular.i18n.LanguageResources", AngularContentService.class );
        String menuName = locMessages.getMsg( "remoteinterface.menuname" );
        String startPageName = locMessages.getMsg( "remoteinterface.menuback", menuName );
        startPageName = StringFunctions.encodeHTML( startPageName );
        String menuHeader = "<ul class=\"dropdown-menu dropdown-menu-right top-menu\">" + "<div class=\"homelink\"><a href=\""
                + repMap.get( KEY_SERVER_ROOT ) + "\" target=\"_self\">" + startPageName + "</a></div>";
        // The closing tag matches the ul opened in menuHeader, which is prepended later when the
        // entries are stored.
        appLauncher.append( "</ul>" );

        IModule currentMetaData = ModuleManager.getInstance().getModule( moduleMetaData.getPath() );

        repMap.put( KEY_MODULE_ENTRIES, menuHeader + appLauncher.toString() );
        repMap.put( KEY_MODULE_ENTRIES_SIZE, String.valueOf( modules.size() ) );
        repMap.put( KEY_MODULE_ICON, favIcon );
        repMap.put( KEY_MODULE_ICON_XS, favIcon_xs );
        repMap.put( KEY_MODULE_ICON_MD, favIcon_md );
        repMap.put( KEY_MODULE_NAME, StringFunctions.encodeHTML( moduleName, false ) );
        // When the module has no title, its name is used instead.
        repMap.put( KEY_MODULE_TITLE, StringFunctions.encodeHTML( moduleTitle.isEmpty() ? moduleName : moduleTitle, false ) );
        repMap.put( KEY_MODULE_PATH, moduleMetaData.getPath() );
        // Internal modules, the root module and unknown modules show the product name as the app
        // title.
        repMap.put( KEY_PWA_TITLE,
                    StringFunctions.encodeHTML( StringFunctions.isEmpty( moduleName ) || currentMetaData == null
                            || currentMetaData.isInternal() || currentMetaData.getPath().equals( "/" ) ? repMap
                                    .get( KEY_PRODUCT_NAME )
                            : moduleName, false ) );
        repMap.put( KEY_PWA_SHOWINSTALLPROMPT, String.valueOf( moduleMetaData.isShowPwaPrompt() ) );
        // The setup module and internal modules count as "no module available" for the page
        // classes.
        repMap.put( KEY_MODULE_AVAILABLE, ( currentMetaData == null || currentMetaData.isInternal()
                || currentMetaData.getPath().equals( "/setup" ) ? "noModuleAvailable" : "moduleAvailable" ) );

        if( currentMetaData == null )
        {
            repMap.put( KEY_MODULE_COLOR, "#406BBC" );
        }
        else
        {
            String color = currentMetaData.getColor();
            if( color == null || color.isEmpty() )
            {
                color = "#406BBC";
            }
            repMap.put( KEY_MODULE_COLOR, color );
        }

        String message = cookieBannerMessage.get();
        if( StringFunctions.isEmpty( message ) )
        {
            message = RemoteGuiServerPlugin.WEBLIB_MESSAGES.getMsg( "cookiebanner.defaultmessage" );
        }
        repMap.put( KEY_COOKIEBANNER_MESSAGE, StringFunctions.encodeHTML( message, false ) );
        repMap.put( KEY_COOKIEBANNER_LINK, cookieBannerLink.get() );
        // The config Boolean is turned into lower-case "true" or "false" for use in page script.
        repMap.put( KEY_COOKIEBANNER_ACTIVE, String.valueOf( cookieBannerActive.get() ).toLowerCase() );

        URL url = AngularContentService.class.getResource( "template/template.html" );
        URLConnection templateUrlC = url.openConnection();
        InputStream s = null;
        s = templateUrlC.getInputStream();
        // repMap is never null here, so the outer template is always passed through placeholder
        // replacement.
        if( repMap != null )
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            OutputStream replacingStream = new PlaceholderReplacingOutputStream( bout, repMap );
            IOFunctions.copyData( s, replacingStream );
            replacingStream.close();
            s.close();
            s = new ByteArrayInputStream( bout.toByteArray() );
        }

        // The caller owns the returned in-memory stream and must close it.
        return s;
    }

    /**
     * Builds the html of a single entry of the app launcher menu.
     */
    private static String buildAppLauncher( String moduleName, String link, String modulePath, String iconService, String color,
            boolean highlight )
    {
        String appName = StringFunctions.encodeHTML( moduleName, false );
        StringBuilder sb = new StringBuilder();

        if( color == null || color.isEmpty() )
        {
            color = "#406BBC";
        }

        if( modulePath == null || modulePath.isEmpty() )
        {
            // "error" is used in the icon URL when the module path is missing, so the src
            // attribute is never empty.
            modulePath = "error";
        }

        // A null link produces an empty href, which keeps the browser on the current page.
        sb.append( "<a class=\"btn btn-default moduleEntry applauncher " + ( highlight ? "currentapp" : "" ) + "\" style=\"outline-color:"
                + color + ";\" target=\"_self\" href=\"" + ( link != null ? link + "/" : "" ) + "\">\n" );
        sb.append( "    <div class=\"icon\">\n" );
        sb.append( "         <img ng-src=\"?method=" + iconService + "&amp;modulepath=" + modulePath + "&amp;iconsize=48\">\n" );
        sb.append( "     </div>\n" );
        sb.append( "    <div class=\"titlewrapper\">\n" );
        sb.append( "        <div class=\"title\">\n" );
        sb.append( "            <div class=\"colormarker\" ng-style=\"{'background-color':'" + color
                + "'}\" style=\"background-color: " + color + ";\">\n" );
        sb.append( "             </div>\n" );
        sb.append( "            <div class=\"titletext\">\n" );
        sb.append( "                " + appName + "" );
        sb.append( "             </div>\n" );
        sb.append( "         </div>\n" );
        sb.append( "     </div>\n" );
        sb.append( "</a>" );

        return sb.toString();
    }

    private static void copyToResponse( HttpServletResponse response, InputStream in ) throws IOException
    {
        OutputStream out = response.getOutputStream();
        IOFunctions.copyData( in, out );
    }

    /**
     * Checks the request and asks for the changes by given last modification data to create the correct cache header
     * informations.
     * 
     * @param request the current request
     * @param response the current response
     * @param lastModified last changed timestemp
     * @param applyCache may the client cache the file
     * @return true if user access is allowed
     */
    private static boolean applyCacheHeaders( HttpServletRequest request, HttpServletResponse response, long lastModified,
                                              boolean applyCache )
    {
        // set caching header
        response.setHeader( "Expires",
                            getDateFormat().format( new Date( System.currentTimeMillis() + ( applyCache ? 1000 * 60 * 60 * 12 : 1000 ) ) ) );
        response.setHeader( "last-modified", getDateFormat().format( new Date( lastModified ) ) );

        // check caching
        String modified_since = request.getHeader( "If-Modified-Since" );
        // Conditional requests are honoured only for cacheable content; with applyCache false the
        // full body is always sent, even when the dates match.
        if( modified_since != null && applyCache )
        {
            try
            {
                // HTTP dates carry whole seconds only, so both sides are cut to seconds before
                // comparing; a millisecond lastModified such as 1500 and a header that parses to
                // 1000 both give 1 and count as unchanged.
                if( getDateFormat().parse( modified_since ).getTime() / 1000 == lastModified / 1000 )
                {
                    try
                    {
                        // setStatus can throw once the response is committed; the 304 is then
                        // skipped, but the method still returns false so no body is written.
                        response.setStatus( HttpServletResponse.SC_NOT_MODIFIED );
                    }
                    catch( IllegalStateException ex )
                    {
                        // file was already send
                    }
                    response.setContentLength( 0 );
                    // Returning false tells the caller that the client copy is current and that
                    // nothing else may be written.
                    return false;
                }
            }
            catch( ParseException | NumberFormatException ex )
            {
                // ignore
            }
        }
        return true;
    }

    /**
     * Set the content type to the mimetype when set, or to <code>application/octet-stream</code> if no mimetype given
     * and apply an UTF-8 encoding to javascript files.
     * 
     * @param mimetype the mime type or null
     * @param response current repsonse
     */
    private static void setContentTypeOrDefault( HttpServletResponse response, String mimetype )
    {
        if( mimetype != null )
        {
            // javascript and HTML content is sent with an explicit UTF-8 charset
            if( mimetype.equals( "application/x-javascript" ) || mimetype.equals( "text/html" ) )
            {
                // JavaScript and HTML get an explicit UTF-8 charset so the browser does not guess
                // the encoding.
                mimetype = mimetype + "; charset=utf-8";
            }
        }
        else
        {
            mimetype = "application/octet-stream";
        }
        response.setContentType( mimetype );
    }

    /**
     * Creates the internal server error in case of the given {@link Throwable}.
     * 
     * @param request the servlet request
     * @param response the servlet response
     * @param path the path that should be show
     * @param moduleName path of the current module
     * @param code the error code to create a nice error information
     * @param t if given then the throwable will be taken for additional informations like status code
     * @throws IOException if write to response is not possible
     */
    public static void handleError( HttpServletRequest request, HttpServletResponse response, String path, String moduleName,
                                    ErrorCode code, Throwable t )
            throws IOException
    {
        if( path == null )
        {
            path = "";
        }
        int errorCode = 0;
        // Client aborts end the handling without logging anything or writing a response.
        if( t != null && ServletErrorHandler.isClientAbort( t ) )
        {
            return;
        }

        // if it was a report fault window, don't handle it to prevent a loop
        if( "/reporterror".equals( moduleName ) )
        {
            try
            {
                response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
                response.setContentType( "text/html" );
                byte[] msg = "<html><head><title>Internal Server Error</title></head><body><h1>500 Internal Server Error</h1><p>Error occurred displaying the error page. Please see server log for further details</p></body></html>"
                        .getBytes( "UTF-8" );
                response.setContentLength( msg.length );
                ServletOutputStream out = response.getOutputStream();
                out.write( msg );
                out.flush();
            }
            catch( IOException e )
            {
                AngularApplicationServlet.LOGGER.error( e );
            }
            return;
        }

        // get the information about the error
        if( t instanceof HasErrorCode )
        {
            // use the information from the Exception
            errorCode = ( (HasErrorCode)t ).getErrorCode();
        }
        else if( code != null )
        {
            // use the given errorcode
            errorCode = code.getErrorCodeNumber();
            // The original throwable is wrapped as the cause so that its stack trace remains in
            // the error view.
            t = new ErrorCodeException( code, t, ( path.isEmpty() ? moduleName : path ) );
        }
        else if( t instanceof FileNotFoundException )
        {
            errorCode = BaseErrorCode.AccessDeniedOrFileNotExists.getErrorCodeNumber();
        }

        if( t == null )
        {
            if( code == null )
            {
                // neither an error code nor an exception was given
                t = new IllegalArgumentException( "Must pass in an errorCode or an exception!" );
            }
            else
            {
                t = new ErrorCodeException( code, path );
            }
        }

        int statusCode = ErrorCodeHelper.getHttpStatusCode( t );
        response.setStatus( statusCode );

        // checks if to sign in page has to send or create the error view
        if( statusCode == HttpServletResponse.SC_UNAUTHORIZED )
        {
            try
            {
                // A 401 is passed to the login handling; when that handling has already written
                // the response, it returns false and nothing more is done.
                if( !ServletErrorHandler.handleUnautorized( request, response ) )
                {
                    return;
                }
            }
            catch( ServiceUnavailableException e )
            {
                // show the error of the unavailable service instead
                handleError( request, response, path, moduleName, null, e );
                return;
            }
        }
        else
        {
            // log the error, ether as error, or as debug if it is a ClientMessageException
            if( t instanceof ClientMessageException )
            {
                AngularApplicationServlet.LOGGER.debug( t );
            }
            else
            {
                AngularApplicationServlet.LOGGER.error( t );
            }
        }

        // we dont want a error view for POST request => send an json error packet instead
        if( "POST".equalsIgnoreCase( request.getMethod() ) && LoginManager.isApplicationRequest( request ) )
        {
            if( t instanceof ClientMessageException )
            {
                sendClientError( request, response, (ClientMessageException)t );
            }
            else
            {
                ClientMessageException cme = new ClientMessageException(
                        StringFunctions.getUserFriendlyErrorMessage( t ) );
                sendClientError( request, response, cme );
            }
            return;
        }

        // create the replace map for the error view
        String plainMessage = StringFunctions.getUserFriendlyErrorMessage( t );

        // The numeric keys are placeholders in the error view template; "3" is never set here.
        Map<String, String> repMap = new HashMap<>();
        repMap.put( "0", StringFunctions.encodeHTML( plainMessage ) );
        repMap.put( "1", String.valueOf( errorCode ) );
        repMap.put( "2",
                    StringFunctions.encodeHTML( t.getLocalizedMessage() == null ? ""
                            : t.getLocalizedMessage().trim().replace( '\n', ' ' ) ) );
        repMap.put( "4", RemoteGuiServerPlugin.getVersion() );
        try
        {
            repMap.put( "5", System.getProperty( "java.version", "" ) + "; " + System.getProperty( "java.vm.name", "" ) + "; "
                    + System.getProperty( "java.vendor" ) );
        }
        catch( Throwable ex )
        {
            repMap.put( "5", "" );
        }
        try
        {
            repMap.put( "6", System.getProperty( "os.name", "" ) + " " + System.getProperty( "os.version", "" ) );
        }
        catch( Throwable ex )
        {
            repMap.put( "6", "" );
        }
        try
        {
            repMap.put( "7", StringFunctions.encodeHTML( ( (ApplicationDescription)ServerPluginManager.getInstance().getSingleInstance(
                    ApplicationDescription.class ) ).getApplicationName() ) );
        }
        catch( Throwable ex )
        {
            repMap.put( "7", "Product version" );
        }

        // When the stack trace is hidden, the Java and OS details are cleared as well, so no
        // environment information reaches the user.
        boolean hideStackTrace = ErrorCodeHelper.isHideStackTraceToUser( t, request );
        if( hideStackTrace )
        {
            repMap.put( "5", "" );
            repMap.put( "6", "" );
            repMap.put( "8", "" );
        }
        else
        {
            // build the stacktrace part
            StringWriter sw = new StringWriter();
            t.printStackTrace( new PrintWriter( sw ) );
            // Angle brackets are escaped so that exception text cannot add markup to the page.
            repMap.put( "8", sw.toString().replace( "<", "&#60;" ).replace( ">", "&#62;" ) );
        }

        // handle the error
        AngularApplicationServlet errorServlet = findHandlerForModulePath( "/reporterror" );
        // If no error servlet is registered, the recursive call takes the "/reporterror" branch
        // above and sends the static 500 page.
        if( errorServlet == null )
        {
            handleError( request, response, path, "/reporterror", null, null );
        }
        else
        {
            errorServlet.handle( request, response, path, repMap );
        }
    }

    /**
     * Returns (and creates if needed) a {@link SimpleDateFormat}.
     *
     * @return the formatter
     */
    protected static SimpleDateFormat getDateFormat()
    {
        // SimpleDateFormat is not thread safe, so every thread keeps its own instance in the
        // ThreadLocal instead of sharing one.
        SimpleDateFormat result = dateFormat.get();
        if( result == null )
        {
            // The pattern is the RFC 1123 HTTP date form; Locale.US keeps day and month names
            // English and GMT keeps the zone fixed, so If-Modified-Since values from any client
            // parse back to the same instant.
            result = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US );
            result.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
            dateFormat.set( result );
        }
        return result;
    }

    /**
     * Searches the {@link PluginServlet} for the current modulePath.
     * 
     * @param modulePath the path of the module to search a handler
     * @return the found servlet or null
     */
    public static AngularApplicationServlet findHandlerForModulePath( String modulePath )
    {
        List<PluginServlet> list = DynamicExtensionManager.getInstance().get( PluginServlet.class );
        for( PluginServlet plugin : list )
        {
            if( plugin.getPathSpec().equals( modulePath ) && plugin instanceof AngularApplicationServlet )
            {
                return (AngularApplicationServlet)plugin;
            }
        }
        return null;
    }

    /**
     * Creates a {@link Map} that used as replace table with the informations from the request and the current login
     * 
     * @param request the current {@link HttpServletRequest}
     * @param modulePath the path of the module in {@link ModuleManager}
     * @return the replace map
     */
    public static Map<String, String> buildReplaceMap( HttpServletRequest request, String modulePath )
    {
        Map<String, String> replaceMap = new HashMap<>();

        String servletPath = request.getServletPath();
        if( servletPath == null )
        {
            servletPath = "";
        }

        // A trailing slash is removed so that the concatenations below do not produce "//" before
        // the module path.
        if( servletPath.endsWith( "/" ) )
        {
            servletPath = servletPath.substring( 0, servletPath.length() - 1 );
        }

        if( modulePath == null )
        {
            modulePath = servletPath;
        }
        else
        {
            // when we are in a relative module we have to use the module path, since the servlet path is just fixed
            servletPath = "";
        }

        // This handles a null modulePath: modulePath was set to servletPath above, so clearing
        // servletPath keeps the path from appearing twice. For example "/app" gives the base path
        // ".../app/" and not ".../app/app/".
        if( servletPath.equals( modulePath ) )
        {
            servletPath = "";
        }

        String httpServerPort = StringFunctions.encodeHTML( ProxyHttpServletRequest.getHttpServerPort( request ) + request.getContextPath(),
                                                            true );
        replaceMap.put( KEY_BASE_PATH, httpServerPort + servletPath + modulePath + "/" );
        String privateHref = httpServerPort;
        if( privateHref.endsWith( "/public" ) )
        {
            privateHref = privateHref.substring( 0, privateHref.length() - "/public".length() );
        }
        String publicHref = privateHref + "/public" + servletPath + modulePath + "/";
        privateHref += servletPath + modulePath + "/";
        String redirectURL = ServletUtils.getRequestPage( request );
        if( redirectURL == null )
        {
            redirectURL = "";
        }
        replaceMap.put( KEY_PRIVATE_HREF, privateHref );
        // When the guest account is inactive, an empty value lets the browser resolve the href
        // against the current page.
        replaceMap.put( KEY_PUBLIC_HREF, LoginManager.isGuestAccount() ? publicHref : "" );
        replaceMap.put( KEY_SERVER_ROOT, httpServerPort + "/" );
        replaceMap.put( KEY_REDIRECT_URL, StringFunctions.encodeHTML( redirectURL ) );

        // The build version is actually the product version, which has 4 parts
        replaceMap.put( KEY_BUILD_VERSION, getBuildVersion() );

        replaceMap.put( KEY_LANGUAGE, ClientLocale.getThreadLocale().getLanguage() );
        replaceMap.put( KEY_LOCALE, ClientLocale.getThreadLocale().toLanguageTag() );

        List<?> list = Arrays.asList( ServerPluginManager.getInstance().getLoadedPlugins() );
        // The hash code of the loaded plugin list changes whenever that set or its order changes,
        // and it is added to the script URLs to force reloading.
        replaceMap.put( KEY_PLUGINS_HASHCODE, String.valueOf( list.hashCode() ) );

        String userId = "";
        boolean isGuest = false;
        boolean isAccountManagable = false;
        UserAccount currentUserAccount = UserManager.getInstance().getCurrentUserAccount();
        if( currentUserAccount != null )
        {
            userId = currentUserAccount.getID().toString();
            isGuest = currentUserAccount.getAccountType() == UserAccountType.Guest;
            isAccountManagable = currentUserAccount.getAccountType() == UserAccountType.Standard;
        }
        // This stays an empty string when nobody is logged in; the value is sent to the client as
        // the "u" parameter of the stylesheet URLs.
        replaceMap.put( KEY_USERID, String.valueOf( userId ) );
        replaceMap.put( KEY_IS_ACCOUNT_MANAGABLE, String.valueOf( isAccountManagable ) );
        replaceMap.put( KEY_GUESTACCOUNT_ACTIVE, String.valueOf( LoginManager.isGuestAccount() ) );
        replaceMap.put( KEY_IS_GUESTACCOUNT, String.valueOf( isGuest ) );
        replaceMap.put( KEY_ACCOUNT_REGISTRATION_ACTIVE, String.valueOf( LoginManager.isUserCanRegister() ) );

        String runtimeMode = "default";
        // Help center mode is checked first, so it wins when both modes are active.
        if( ConfigurationManager.isHelpCenterMode() )
        {
            runtimeMode = "helpcenter";
        }
        else if( ConfigurationManager.isRecoveryMode() )
        {
            runtimeMode = "recovery";
        }
        replaceMap.put( KEY_RUNTIME_MODE, runtimeMode );

        ApplicationDescription appDescription = (ApplicationDescription)ServerPluginManager.getInstance().getSingleInstance(
                ApplicationDescription.class );
        RemoteGuiInformation remoteGuiInfo = appDescription.getRemoteGuiInformation();
        // If the application has no remote GUI information, the application name is used as the
        // product title.
        String productTitle = remoteGuiInfo != null ? remoteGuiInfo.getProductTitle() : appDescription.getApplicationName();
        replaceMap.put( KEY_PRODUCT_NAME, StringFunctions.encodeHTML( productTitle, false ) );

        // verify the url host
        String imprintUrlString = imprintUrl.get();
        if( imprintUrlString != null && imprintUrlString.length() > 0 )
        {
            // validate the url by converting it to an URI
            try
            {
                // Converting to a URI rejects malformed URLs; any failure leaves the imprint link
                // out completely, not half-built.
                imprintUrlString = new URL( imprintUrlString ).toURI().toString();
            }
            catch( Throwable t )
            {
                // invalid url
                imprintUrlString = null;
            }
        }

        // set text
        if( imprintUrlString != null && imprintUrlString.length() > 0 )
        {
            String imprintText = imprintLinkText.get();
            // Blank link text falls back to the localized default title.
            if( imprintText == null || imprintText.trim().length() == 0 )
            {
                I18nMessages locMessages = new I18nMessages( "com.inet.remote.gui.angular.i18n.LanguageResources",
                                                             AngularContentService.class );
                imprintText = locMessages.getMsg( "imprint.linktitle" );
            }
            replaceMap.put( KEY_IMPRINT_LINK, "<a href=\"" + imprintUrlString + "\" target=\"_blank\">"
                    + StringFunctions.encodeHTML( imprintText.trim(), false ) + "</a>" );
        }
        else
        {
            replaceMap.put( KEY_IMPRINT_LINK, "" );
        }

        // INSTANCE_ID
        String instanceID = request.getHeader( "Cookie" );
        if( instanceID != null && !instanceID.isEmpty() )
        {
            replaceMap.put( "INSTANCE_ID", StringFunctions.encodeHTML( instanceID ) );
        }

        // NOSCRIPT_INFORMATION
        I18nMessages locMessages = new I18nMessages( "com.inet.remote.gui.angular.i18n.LanguageResources",
                                                     AngularContentService.class );
        replaceMap.put( KEY_NOSCRIPT_INFORMATION,
                        StringFunctions.encodeHTML( locMessages.getMsg( "error.noscript" ), false ) );

        // The "version" key is the plugin version and is separate from KEY_BUILD_VERSION, which is
        // the four-part product version.
        replaceMap.put( "version", RemoteGuiServerPlugin.getVersion() );
        return replaceMap;
    }

    /**
     * Writes the response object as JSON into the {@link HttpServletResponse#getOutputStream()}.
     * 
     * @param request the current servlet request
     * @param response the current servlet response
     * @param responseObj the object to write into the response.
     */
    public static void writeJSON( HttpServletRequest request,
                                  HttpServletResponse response,
                                  Object responseObj )
    {
        setContentTypeOrDefault( response, "application/binary-json" );
        try
        {
            if( responseObj != null )
            {
                // a missing user agent header is handled like a new browser
                String userAgent = request.getHeader( "User-Agent" );
                // A missing User-Agent gets the encoded writer; only agents that report MSIE 7 or
                // MSIE 8 receive plain UTF-8.
                boolean encode = userAgent == null || !( userAgent.contains( "MSIE 8" ) || userAgent.contains( "MSIE 7" ) );
                Writer out;
                if( encode )
                {
                    out = new EncodedWriter( response.getOutputStream() );
                }
                else
                {
                    out = new UTF8StreamWriter( response.getOutputStream() );
                }

                new Json().toJson( responseObj, out );
                // Closing the writer also closes the response output stream, so nothing more can
                // be written after this call.
                out.close();
            }
        }
        catch( Throwable t )
        {
            // client aborts are not logged as error
            if( !ServletErrorHandler.isClientAbort( t ) )
            {
                AngularApplicationServlet.LOGGER.error( t );
            }
        }
    }

    /**
     * Sends the resource with the requested name.
     * 
     * @param request the servlet request
     * @param response the servlet response
     * @param resourcePath the resource that will be send if possible
     * @throws IOException if an input or output exception occurred
     */
    public static void serveLibResource( HttpServletRequest request, HttpServletResponse response,
                                         String resourcePath )
            throws IOException
    {
        // verify if exist something like this string '../../../../', cancel those
        if( resourcePath != null && resourcePath.contains( ".." ) )
        {
            handleError( request, response, resourcePath, null, BaseErrorCode.AccessDeniedOrFileNotExists, null );
            return;
        }

        // search inside the automatic Resource combiner
        FileCombiner.CombinedFile combined = getFileCombiner().getCombinedFile( resourcePath );
        if( combined != null )
        {
            AngularContentService.serveStaticContent( request, response, combined.getStream(), combined.getLastModified(),
                                                      combined.getMimeType(), combined.isCachingAllowed() );
            return;
        }

        // the styles depend on the installed theme
        if( "remotegui.styles.css".equals( resourcePath ) )
        {
            serveRemoteGuiStyles( request, response );
            return;
        }

        URL resource = AngularContentService.class.getClassLoader().getResource( RESOURCE_PATH + resourcePath );
        if( resource != null )
        {
            // HTML and CSS are never cached because their content can change at runtime; a null
            // resourcePath also disables caching.
            AngularContentService.serveStaticContent( request, response, resource, "", resourcePath != null
                    && !( resourcePath.toLowerCase().endsWith( ".html" ) || resourcePath.toLowerCase().endsWith( ".css" ) ) );
            return;
        }

        handleError( request, response, resourcePath, null, BaseErrorCode.AccessDeniedOrFileNotExists, null );
    }

    /**
     * Serves the theme at the given server path.
     *
     * @param request the servlet request
     * @param response the servlet response
     * @throws IOException If an I/O error pccured while sending the resource
     */
    private static void serveRemoteGuiStyles( HttpServletRequest request, HttpServletResponse response ) throws IOException
    {
        response.setContentType( "text/css" );
        // Expires is set to the current time, so the browser treats the theme stylesheet as stale
        // at once and fetches it again after every theme change.
        response.setHeader( "Expires", getDateFormat().format( new Date( System.currentTimeMillis() ) ) );

        // test if the theme plugin is installed
        ServerPluginManager spm = ServerPluginManager.getInstance();

        // The corporate theme is tried only when the "theme" plugin is loaded; if it does not
        // serve anything, the default theme below is used.
        if( spm.isPluginLoaded( "theme" ) )
        {
            RemoteAngularThemeService remoteAngularThemeService = RemoteAngularThemeService.getInstance();
            if( remoteAngularThemeService.serveCorporateTheme( request, response ) )
            {
                return;
            }
        }

        // get the default theme
        serveLibResource( request, response, "defaulttheme.css" );
    }

    /**
     * Checks if the current user can see asked resource .For example, Normally users can't see
     * setup or no authenticated module
     *
     * @param request the servlet request
     * @param response the servlet response
     * @param modulePath the path of the asked resource
     * @return always true, if the resource is allowed
     * @throws AccessForbiddenException if user can't see asked resource
     */
    public static boolean checkSystemPermission( HttpServletRequest request, HttpServletResponse response,
                                                 String modulePath )
            throws AccessForbiddenException
    {
        ModuleManager moduleManager = ModuleManager.getInstance();
        IModule module = moduleManager.getModule( modulePath );
        // A module path that is not registered gives a null module, and isModuleAllowed decides
        // whether that is allowed.
        if( !moduleManager.isModuleAllowed( module ) )
        {
            throw new AccessForbiddenException();
        }
        return true;
    }

    /**
     * Preloads the resource bundles of the I18n messages of all combined files.
     */
    public static void preloadI18nMessages()
    {
        // init also some I18nMessages
        getFileCombiner();
        for( CombinedFileDescription comp : ServerPluginManager.getInstance().get( CombinedFileDescription.class ) )
        {
            ArrayList<I18nMessages> messages = comp.getCombinedFile().getMessages();
            if( messages != null )
            {
                for( I18nMessages message : messages )
                {
                    // getBundle() is called only for its side effect of loading the bundle now
                    // rather than on the first request.
                    message.getBundle();
                }
            }
        }
    }

    /**
     * Returns the FileCombiner for the module "remotegui"
     * 
     * @return FileCombiner
     */
    synchronized private static FileCombiner getFileCombiner()
    {
        // Lazy creation under the class lock, so concurrent first calls share one combiner.
        if( fileCombiner == null )
        {
            fileCombiner = new FileCombiner( "remotegui" );
        }
        return fileCombiner;
    }

    /**
     * This is computed once on first use and then cached for the lifetime of the class; later
     * changes to the application version are not picked up.
     */
    private static String buildVersion = null;

    /**
     * Gets the build version (the 4 part version of the product).
     *
     * @return the used build version
     */
    synchronized private static String getBuildVersion()
    {
        if( buildVersion == null )
        {
            ApplicationDescription appDescription = (ApplicationDescription)ServerPluginManager.getInstance().getSingleInstance(
                    ApplicationDescription.class );
            Version version = appDescription.getVersion();
            buildVersion = version.getMajor() + "." + version.getMinor() + "." + version.getBuild() + "."
                    + version.getMicroBuild();
        }
        return buildVersion;
    }
}
