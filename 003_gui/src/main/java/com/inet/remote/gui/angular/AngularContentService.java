package com.inet.remote.gui.angular;

import com.inet.annotations.InternalApi;
import com.inet.authentication.AccessForbiddenException;
import com.inet.authentication.base.LoginManager;
import com.inet.classloader.I18nMessages;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigKeyParser;
import com.inet.config.ConfigValue;
import com.inet.config.ConfigurationManager;
import com.inet.config.ModulePriority;
import com.inet.config.structure.core.CoreSystemStructureProvider;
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
import com.inet.http.utils.UserAgent;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.io.UTF8StreamWriter;
import com.inet.lib.json.EncodedWriter;
import com.inet.lib.json.Json;
import com.inet.lib.util.EncodingFunctions;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.LocaleUtils;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.DependencyClassLoader;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.GuiException;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.ModuleManager;
import com.inet.remote.gui.RemoteGuiServerPlugin;
import com.inet.remote.gui.modules.signup.handler.SignupAuthenticationDescriptionService;
import com.inet.shared.servlet.ProxyHttpServletRequest;
import com.inet.shared.servlet.ServletUtils;
import com.inet.shared.utils.Version;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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
import javax.annotation.Nullable;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Universal service class for operations within the content service.
 *
 */
@InternalApi
public class AngularContentService
{

    /**
     * The userid the webinterface was opened with. Empty for not logged in users.
     */
    public static final String KEY_USERID = "userid";

    /**
     * If users can signup.
     */
    public static final String KEY_ACCOUNT_REGISTRATION_ACTIVE = "accountregistrationactive";

    /**
     * If guestaccount functionality is used or not.
     */
    public static final String KEY_GUESTACCOUNT_ACTIVE = "guestaccountactive";

    /**
     * If the login was performed with the guest account.
     */
    public static final String KEY_IS_GUESTACCOUNT = "isguestaccount";

    /**
     * The url base path that should be used for page links and resources. It always ends with "/".
     */
    public static final String KEY_BASE_PATH = "base_path";

    /**
     * The public link for the requested url. Includes the base path and the "public" path element.
     */
    public static final String KEY_PUBLIC_HREF = "public_href";

    /**
     * The private link for the requested url. Includes the base path but without the "public" path element if used.
     */
    public static final String KEY_PRIVATE_HREF = "private_href";

    /**
     * The application server path without the client access path element
     */
    public static final String KEY_SERVER_ROOT = "root_path";

    /**
     * The server build version
     */
    public static final String KEY_BUILD_VERSION = "build_version";

    /**
     * The language of the current thread locale.
     */
    public static final String KEY_LANGUAGE = "language";

    /**
     * The locale of the current thread. It is added as a get parameter to the module javascript.
     */
    public static final String KEY_LOCALE = "locale";

    /**
     * The product name used on the webpage
     */
    public static final String KEY_PRODUCT_NAME = "product_name";

    /**
     * The imprint link. Will be set to a empty string if no imprint should be shown
     */
    public static final String KEY_IMPRINT_LINK = "imprint_link";

    /**
     * Define the holder for the content
     */
    public static final String KEY_TEMPLATE_CONTENT = "template_content";

    /**
     * A place to put all meta tags
     */
    public static final String KEY_META_TAGS = "meta_tags";

    /**
     * The canonical link of the requested url
     */
    public static final String KEY_LINK_CANONICAL = "link_canonical";

    /**
     * Define the holder for module entry content
     */
    public static final String KEY_MODULE_ENTRIES = "module_entries";

    /**
     * The count of module entries
     */
    public static final String KEY_MODULE_ENTRIES_SIZE = "module_entries_size";

    /**
     * Define the module name
     */
    public static final String KEY_MODULE_NAME = "module_name";

    /**
     * Define the module title
     */
    public static final String KEY_MODULE_TITLE = "module_title";

    /**
     * Define the holder for module icons
     */
    public static final String KEY_MODULE_ICON = "module_icon";

    /**
     * Define the holder for module icons
     */
    public static final String KEY_MODULE_ICON_XS = "module_icon_xs";

    /**
     * Define the holder for module icons
     */
    public static final String KEY_MODULE_ICON_MD = "module_icon_md";

    /**
     * Define the current modulepath
     */
    public static final String KEY_MODULE_PATH = "module_path";

    /**
     * Define the holder for module js
     */
    public static final String KEY_MODULE_JS = "module_js";

    /**
     * Defines if the current module is available or not
     */
    public static final String KEY_MODULE_AVAILABLE = "module_available";

    /**
     * The pages name for pwa usage
     */
    public static final String KEY_PWA_TITLE = "pwa_title";

    /**
     * If the pwa install prompt shall be shown in the beginning
     */
    public static final String KEY_PWA_SHOWINSTALLPROMPT = "pwa_showinstallprompt";

    /**
     * Defines the manifest setup for pwa usage
     */
    public static final String KEY_PWA_MANIFEST = "pwa_manifest";

    /**
     * The main css that should be added to the current site.
     */
    public static final String KEY_MAIN_CSS = "main_css";

    /**
     * The color of the current web module
     */
    public static final String KEY_MODULE_COLOR = "module_color";

    /**
     * The main color of the application
     */
    public static final String KEY_MAIN_COLOR = "main_color";

    /**
     * The localized $noscript information
     */
    public static final String KEY_NOSCRIPT_INFORMATION = "NOSCRIPT_INFORMATION";

    /**
     * Holds the Cookie header of the request.
     */
    public static final String KEY_INSTANCE_ID = "INSTANCE_ID";

    /**
     * Holds the HTML encoded requested page.
     */
    public static final String KEY_REDIRECT_URL = "REDIRECT_URL";

    /**
     * Flag to decide if the current session can manage accounts or not.
     */
    public static final String KEY_IS_ACCOUNT_MANAGABLE = "isaccountmanagable";

    /**
     * The current runtimemode
     */
    public static final String KEY_RUNTIME_MODE = "runtimemode";

    /**
     * Hash code of all loaded plugins in the application.
     */
    public static final String KEY_PLUGINS_HASHCODE = "plugins_hashcode";

    /**
     * EU cookie banner message.
     */
    public static final String KEY_COOKIEBANNER_MESSAGE = "COOKIEBANNER_MESSAGE";

    /**
     * EU cookie banner learn more link.
     */
    public static final String KEY_COOKIEBANNER_LINK = "COOKIEBANNER_LINK";

    /**
     * Flag to decide if the cookie info banner from the EU cookie directive shall be displayed.
     */
    public static final String KEY_COOKIEBANNER_ACTIVE = "COOKIEBANNER_ACTIVE";

    private final static ConfigValue<String> imprintContentUrl = new ConfigValue<>( ConfigKey.IMPRINT_CONTENT_URL );

    private final static ConfigValue<String> imprintContentLinkText = new ConfigValue<>( ConfigKey.IMPRINT_CONTENT_LINKTEXT );

    private final static ConfigValue<String> pwaPromptFilter = new ConfigValue<>( ConfigKey.PWA_PROMPT_FILTER );

    private final static ConfigValue<Boolean> cookieBannerActive = new ConfigValue<>( ConfigKey.COOKIEBANNER_ACTIVE );

    private final static ConfigValue<String> cookieBannerMessage = new ConfigValue<>( ConfigKey.COOKIEBANNER_MESSAGE );

    private final static ConfigValue<String> cookieBannerLink = new ConfigValue<>( ConfigKey.COOKIEBANNER_LINK );

    private static final ThreadLocal<SimpleDateFormat> formatters = new ThreadLocal<SimpleDateFormat>();

    private static FileCombiner fileCombiner;

    /**
     * Use on all css and js files.
     */
    public static final String RESOURCE_PATH = "com/inet/remote/gui/angular/weblib/";

    private static String buildVersion;

    private static ConfigValue<String> supportEmail;

    /**
     * Get the configured support email address
     *
     * @return support email
     */
    public static String getSupportEmail()
    {
        // Created lazily on first use without locking. The overridden setValue stores the address
        // resolved by CoreSystemStructureProvider instead of the raw configured value.
        if( supportEmail == null )
        {
            supportEmail = new ConfigValue<>( ConfigKey.SUPPORT_EMAIL )
            {
                @Override
                protected void setValue( @Nullable String value ) throws IllegalArgumentException
                {
                    super.setValue( CoreSystemStructureProvider.getSupportEmail( value, ConfigKeyParser.getCurrent() ) );
                }
            };
        }
        return supportEmail.get();
    }

    /**
     * Send a client side error to the client. An error in the data was discoverd and the client should react. For a POST
     * request JSON is used.
     *
     * @param req the request to check for a post
     * @param resp the response
     * @param cme the exception
     * @throws IOException in case of an IO error
     */
    public static void sendClientError( HttpServletRequest req, HttpServletResponse resp, ClientMessageException cme )
        throws IOException
    {
        // Once the response is committed, the headers and content type can no longer be set, so
        // nothing is sent.
        if( resp.isCommitted() )
        {
            return;
        }
        OutputStream os = resp.getOutputStream();
        // POST callers get the error as JSON with a custom content type; every other method gets
        // the message as plain UTF-8 text.
        if( "POST".equalsIgnoreCase( req.getMethod() ) )
        {
            resp.setContentType( "application/error-json" );
            ErrorPacket ep = new ErrorPacket( cme );
            new Json().toJson( ep, os );
        }
        else
        {
            resp.setContentType( "text/plain; charset=utf-8" );
            os.write( cme.getMessage().getBytes( StandardCharsets.UTF_8 ) );
        }
        resp.flushBuffer();
    }

    /**
     * Send a static resource to clien
     *
     * @param request servlet request
     * @param response servelt repsonse
     * @param replaceMap map used for templates
     * @param resURL the resource URL
     * @param modulePath the path of the module
     * @param allowCache If caching is allowed on the resource
     * @throws IOException in case of writing error
     */
    public static void serveStaticContent( HttpServletRequest request, HttpServletResponse response, URL resURL,
                                           Map<String, String> replaceMap, String modulePath, boolean allowCache )
        throws IOException
    {
        // 12 * 60 * 60000 ms equals 12 hours of caching; otherwise the cache time is 1 second.
        serveStaticContent( request, response, resURL, replaceMap, modulePath, allowCache ? 12 * 60 * 60000 : 1000 );
    }

    /**
     * Send a static resource to clien
     *
     * @param request servlet request
     * @param response servelt repsonse
     * @param replaceMap map used for templates
     * @param resURL the resource URL
     * @param modulePath the path of the module
     * @param cache the cache time in milliseconds
     * @throws IOException in case of writing error
     */
    @SuppressFBWarnings(value = "URLCONNECTION_SSRF_FD", justification = "URLs point to internal resources. Access is checked by callers.")
    public static void serveStaticContent( HttpServletRequest request, HttpServletResponse response, URL resURL,
                                           Map<String, String> replaceMap, String modulePath, long cache )
        throws IOException
    {
        if( resURL == null )
        {
            throw new FileNotFoundException( request.getPathInfo() + ( request.getQueryString() == null
                                                                                                        ? ""
                                                                                                        : "?" + request.getQueryString() ) );
        }
        URLConnection connection = resURL.openConnection();
        String mimeType = connection.getContentType();
        // A null content type is handled like a generic one, since switching on null would throw
        // a NullPointerException. Null and generic types are guessed from the file name, and the
        // servlet context's mapping replaces that guess whenever a context exists, even if it
        // returns null.
        if( mimeType == null )
        {
            mimeType = "application/octet-stream";
        }
        switch( mimeType )
        {
            case "application/xml":
            case "application/octet-stream":
                mimeType = MimeTypes.getMimeType( resURL.getFile() );
                ServletContext context = ServletUtils.getServletContext();
                if( context != null )
                {
                    mimeType = context.getMimeType( resURL.getPath() );
                }
                break;
            default:
                break;
        }
        if( mimeType != null )
        {
            setResponseContentType( response, mimeType );
        }

        // Cache validation runs after the content type is set but before any body is read. A
        // not-modified answer therefore returns early without opening the stream.
        if( ServletUtils.checkLastModified( request, response, connection.getLastModified(), cache ) )
        {
            return;
        }

        InputStream is = null;
        try
        {
            is = connection.getInputStream();
            // Placeholders are only substituted in HTML resources and in the web manifest. Any map
            // passed for other types is discarded, so binary content is never rewritten.
            if( "text/html".equals( connection.getContentType() ) || resURL.getFile().endsWith( "/manifest.webmanifest" ) )
            {
                Map<String, String> replaceMap2 = buildReplaceMap( request, modulePath );
                if( replaceMap == null )
                {
                    replaceMap = replaceMap2;
                }
                else
                {
                    // A caller-supplied map is changed in place: values from buildReplaceMap
                    // override the caller's entries with the same key.
                    replaceMap.putAll( replaceMap2 );
                }
            }
            else
            {
                replaceMap = null;
            }

            int contentLength = connection.getContentLength();
            if( replaceMap != null )
            {
                ByteArrayOutputStream bytesAfterReplace = new ByteArrayOutputStream();
                ReplaceOutputStream replaceOutputStream = new ReplaceOutputStream( bytesAfterReplace, replaceMap );
                IOFunctions.copyData( is, replaceOutputStream );
                replaceOutputStream.close();
                is.close();
                is = new ByteArrayInputStream( bytesAfterReplace.toByteArray() );
                // After substitution the length changes, so it is taken from the buffered bytes.
                // The URLConnection length is no longer valid at this point.
                contentLength = is.available();
            }
            byte[] writeStart = null;
            // In debug mode JavaScript is prefixed with a strict-mode directive unless its type
            // ends with "; nostrict". The prefix bytes are added to the declared content length so
            // the header matches the body.
            if( ServerPluginManager.DEBUG && mimeType != null
                && ( mimeType.toLowerCase().startsWith( "application/javascript" )
                     || mimeType.toLowerCase().startsWith( "application/x-javascript" )
                     || mimeType.toLowerCase().startsWith( "text/javascript" ) )
                && !mimeType.toLowerCase().endsWith( "; nostrict" ) )
            {
                writeStart = "'use strict';\r\n".getBytes( StandardCharsets.UTF_8 );
                contentLength += writeStart.length;
            }
            response.setContentLength( contentLength );
            if( writeStart != null )
            {
                response.getOutputStream().write( writeStart );
            }
            copyStreamToResponse( response, is );
        }
        finally
        {
            if( is != null )
            {
                is.close();
            }
        }
    }

    /**
     * Send a static resource to clien
     *
     * @param request servlet request
     * @param response servelt repsonse
     * @param resURL the resource URL
     * @param modulePath the path of the module
     * @param cache the cache time in milliseconds
     * @throws IOException in case of writing error
     */
    public static void serveStaticContent( HttpServletRequest request, HttpServletResponse response, URL resURL,
                                           String modulePath, long cache )
        throws IOException
    {
        serveStaticContent( request, response, resURL, null, modulePath, cache );
    }

    /**
     * Send a static resource to clien
     *
     * @param request servlet request
     * @param response servelt repsonse
     * @param resURL the resource URL
     * @param modulePath the path of the module
     * @param allowCache If caching is allowed on the resource
     * @throws IOException in case of writing error
     */
    public static void serveStaticContent( HttpServletRequest request, HttpServletResponse response, URL resURL,
                                           String modulePath, boolean allowCache )
        throws IOException
    {
        serveStaticContent( request, response, resURL, null, modulePath, allowCache );
    }

    /**
     * Send a inputstream resource to client
     *
     * @param request servlet request
     * @param response servelt repsonse
     * @param input stream that will be written
     * @param lastModified last modified time stamp to send with the file
     * @param mimeType the mime type either as string or as attribute value for mime-type
     * @param cache if the resource shall be cached
     * @throws IOException in case of writing error
     */
    public static void serveStaticContent( HttpServletRequest request, HttpServletResponse response,
                                           @Nonnull InputStream input, long lastModified, String mimeType, boolean cache )
        throws IOException
    {
        try
        {
            setResponseContentType( response, mimeType );

            // Here the boolean maps to 12 hours or 1 second of caching, the same as the URL-based
            // overload.
            if( ServletUtils.checkLastModified( request, response, lastModified, cache ? 12 * 60 * 60000 : 1000 ) )
            {
                return;
            }

            if( ServerPluginManager.DEBUG && mimeType != null
                && ( mimeType.toLowerCase().startsWith( "application/javascript" )
                     || mimeType.toLowerCase().startsWith( "application/x-javascript" )
                     || mimeType.toLowerCase().startsWith( "text/javascript" ) )
                && !mimeType.toLowerCase().endsWith( "; nostrict" ) )
            {
                response.getOutputStream().write( "'use strict';\r\n".getBytes( StandardCharsets.UTF_8 ) );
            }
            copyStreamToResponse( response, input );
        }
        finally
        {
            // The input stream is closed in every case, including a not-modified early return.
            input.close();
        }
    }

    /**
     * Serve a stream with correct mime type and timestamp
     *
     * @param request to use
     * @param response to use
     * @param input to send
     * @param lastModified date
     * @param mimeType type
     * @param cache how long time in ms we should cache
     * @throws IOException ex
     */
    public static void serveStaticContent( HttpServletRequest request, HttpServletResponse response,
                                           @Nonnull InputStream input, long lastModified, String mimeType, long cache )
        throws IOException
    {
        try
        {
            setResponseContentType( response, mimeType );

            if( ServletUtils.checkLastModified( request, response, lastModified, cache ) )
            {
                return;
            }

            if( ServerPluginManager.DEBUG && mimeType != null
                && ( mimeType.toLowerCase().startsWith( "application/javascript" )
                     || mimeType.toLowerCase().startsWith( "application/x-javascript" )
                     || mimeType.toLowerCase().startsWith( "text/javascript" ) )
                && !mimeType.toLowerCase().endsWith( "; nostrict" ) )
            {
                response.getOutputStream().write( "'use strict';\r\n".getBytes( StandardCharsets.UTF_8 ) );
            }
            copyStreamToResponse( response, input );
        }
        finally
        {
            input.close();
        }
    }

    /**
     * Send the template resource
     *
     * @param request servlet request
     * @param response servelt repsonse
     * @param replaceMap map used for templates
     * @param moduleMetaData The metadata of the module
     * @throws IOException in case of writing error
     */
    @SuppressFBWarnings(value = "URLCONNECTION_SSRF_FD", justification = "URLs are provided by caller and are internal resources.")
    public static void serveTemplate( HttpServletRequest request, HttpServletResponse response, Map<String, String> replaceMap,
                                      ModuleMetaData moduleMetaData )
        throws IOException
    {
        URL resURL = moduleMetaData.getInnerContentResource();
        if( resURL == null )
        {
            throw new FileNotFoundException( request.getPathInfo() + ( request.getQueryString() == null
                                                                                                        ? ""
                                                                                                        : "?" + request.getQueryString() ) );
        }
        URLConnection connection = resURL.openConnection();
        // This fallback is used only when no servlet context is available. With a context, its
        // getMimeType result (which may be null) replaces it; a null ends up as
        // application/octet-stream in setResponseContentType.
        String mimeType = "application/octetstream";

        if( ServletUtils.getServletContext() != null )
        {
            mimeType = ServletUtils.getServletContext().getMimeType( resURL.getPath() );
        }

        long lastModified = connection.getLastModified();

        // The template is fully built in memory before serving. Caching is disabled because the
        // page embeds per-user and per-request values.
        try (InputStream templateContent = createTemplate( request, replaceMap, connection, moduleMetaData ))
        {
            serveStaticContent( request, response, templateContent, lastModified, mimeType, false );
        }
    }

    /**
     * Build the application manifest.webmanifest file depending on the current module.
     *
     * @param request servlet request
     * @param response servelt repsonse
     * @param modulePath the path of the module
     * @throws IOException in case of writing error
     */
    public static void serveWebManifest( HttpServletRequest request, HttpServletResponse response, String modulePath )
        throws IOException
    {
        Map<String, String> replaceMap = buildReplaceMap( request, modulePath );

        ApplicationDescription description = ApplicationDescription.get();
        String context = request.getContextPath();
        // Favicon defaults for every icon size. These are kept when no module is found for the
        // lookup path.
        String standardIcon = ProxyHttpServletRequest.getHttpServerPort( request ) + context + "/favicon.ico";

        replaceMap.put( "module_icon_64", standardIcon );
        replaceMap.put( "module_icon_128", standardIcon );
        replaceMap.put( "module_icon_256", standardIcon );
        replaceMap.put( "module_icon_512", standardIcon );
        replaceMap.put( "module_color", ApplicationDescription.get().getRemoteGuiInformation().getMainColor() );
        replaceMap.put( "module_name", description.getRemoteGuiInformation().getProductTitle() );
        replaceMap.put( "module_title", description.getRemoteGuiInformation().getProductTitle() );
        replaceMap.put( "module_path", "/" );
        replaceMap.put( "module_description", "" );
        replaceMap.put( "context", context );

        // the root servlet is only used to find the module, the given module path stays as it is
        String moduleLookupPath = modulePath;
        // An empty module path takes the root servlet's path only to find a module. The map values
        // below still use the original, possibly empty, modulePath.
        if( StringFunctions.isEmpty( moduleLookupPath ) )
        {
            PluginServlet pServlet = PluginDispatcherServlet.getRootServlet( request );
            if( pServlet != null )
            {
                moduleLookupPath = pServlet.getPathSpec();
            }
        }
        IModule module = ModuleManager.getInstance().getModule( moduleLookupPath );
        if( module != null )
        {
            replaceMap.put( "module_icon_64",
                            replaceMap.get( "root_path" ) + "start/?method=getModuleIcon"
                                            + "&modulepath=" + module.getPath() + "&iconsize=64" );
            replaceMap.put( "module_icon_128",
                            replaceMap.get( "root_path" ) + "start/?method=getModuleIcon"
                                            + "&modulepath=" + module.getPath() + "&iconsize=128" );
            replaceMap.put( "module_icon_256",
                            replaceMap.get( "root_path" ) + "start/?method=getModuleIcon"
                                            + "&modulepath=" + module.getPath() + "&iconsize=256" );
            replaceMap.put( "module_icon_512",
                            replaceMap.get( "root_path" ) + "start/?method=getModuleIcon"
                                            + "&modulepath=" + module.getPath() + "&iconsize=512" );
            // /start keeps the product-level name, path, description and color; only its icons are
            // module-specific.
            if( !"/start".equals( module.getPath() ) )
            {
                replaceMap.put( "module_name", module.getName() );
                if( !StringFunctions.isEmpty( modulePath ) )
                {
                    replaceMap.put( "module_title",
                                    description.getRemoteGuiInformation().getProductTitle() + " - " + module.getName() );
                }
                replaceMap.put( "module_path", modulePath + "/" );
                String desc = module.getDescription();
                if( desc != null )
                {
                    // The search for a line break starts at index 10, so a break within the first
                    // 10 characters does not shorten the description. Quotes are escaped with a
                    // backslash because the value is placed inside a JSON string of the manifest.
                    int newLine = desc.indexOf( '\n', 10 );
                    if( newLine > 0 )
                    {
                        desc = desc.substring( 0, newLine ).trim();
                    }
                    desc = desc.replace( "\"", "\\\"" );
                }
                else
                {
                    desc = "";
                }
                replaceMap.put( "module_description", desc );

                String color = module.getColor();
                if( !StringFunctions.isEmpty( color ) )
                {
                    replaceMap.put( "module_color", color );
                }
            }
        }

        URL resURL = AngularContentService.class.getResource( "/com/inet/remote/gui/modules/pwa/manifest.webmanifest" );
        serveStaticContent( request, response, resURL, replaceMap, modulePath, false );
    }

    /**
     * Serve an icon with the mime type detected from its data
     *
     * @param request to use
     * @param response to use
     * @param icon to send
     * @throws IOException ex
     */
    public static void serveIcon( HttpServletRequest request, HttpServletResponse response, byte[] icon )
        throws IOException
    {
        // A null icon writes nothing and leaves the response untouched.
        if( icon != null )
        {
            String mimeType = MimeTypes.getMimeTypeFromData( icon );
            // Data detected as generic UTF-8 XML is served as SVG, and any other unrecognized type
            // is labeled JPEG. Served with the current time as last-modified and with caching
            // allowed.
            switch( mimeType )
            {
                case "text/xml; charset=utf-8":
                    mimeType = "image/svg+xml"; // a image
                    break;
                case "image/svg+xml":
                case "image/jpeg":
                case "image/png":
                    break;
                default:
                    // using a default image
                    mimeType = "image/jpeg";
                    break;
            }
            serveStaticContent( request, response, new FastByteArrayInputStream( icon ), System.currentTimeMillis(), mimeType,
                                true );
        }
    }

    /**
     * Create the final template from where the client references the used resources
     *
     * @param request servlet request
     * @param replaceMap contains all data for the replace map
     * @param connection the connection to the resource
     * @param moduleMetaData The metadata of the current module
     * @return the input stream with the content
     * @throws IOException in case of errors to read
     */
    public static InputStream createTemplate( HttpServletRequest request, Map<String, String> replaceMap,
                                              URLConnection connection, ModuleMetaData moduleMetaData )
        throws IOException
    {
        UserAccount account = UserManager.getInstance().getCurrentUserAccount();

        // Values from the caller override the computed defaults. The merged map is used for both
        // passes: first for the module's inner content, then for the outer template.
        Map<String, String> replaceMap2 = buildReplaceMap( request, moduleMetaData.getPath() );
        if( replaceMap != null )
        {
            replaceMap2.putAll( replaceMap );
        }
        replaceMap = replaceMap2;

        String uTF8Data = "";
        try (InputStream is = connection.getInputStream())
        {
            ByteArrayOutputStream bytesAfterReplace = new ByteArrayOutputStream();
            ReplaceOutputStream replaceOutputStream = new ReplaceOutputStream( bytesAfterReplace, replaceMap );
            IOFunctions.copyData( is, replaceOutputStream );
            replaceOutputStream.close();
            uTF8Data = new String( bytesAfterReplace.toByteArray(), StandardCharsets.UTF_8 );
        }

        // The module's inner content, already substituted, is itself inserted as a placeholder
        // value into the outer template.
        replaceMap.put( KEY_TEMPLATE_CONTENT, uTF8Data );
        StringBuilder sb = new StringBuilder();
        for( String jsPath : moduleMetaData.getJsPaths() )
        {
            // The version, locale and plugin hash are added to each script URL so that browser
            // caches are invalidated when any of them changes.
            String src = "weblib/" + jsPath + "?version=" + replaceMap2.get( KEY_BUILD_VERSION ) + "&lang="
                         + replaceMap2.get( KEY_LOCALE ) + "&hashcode=" + replaceMap2.get( KEY_PLUGINS_HASHCODE );
            sb.append( "<script src=\"" ).append( src );
            // Files ending in .mjs are loaded as ES modules; all other files as classic scripts.
            if( jsPath.endsWith( ".mjs" ) )
            {
                sb.append( "\" type=\"module\"" );
            }
            else
            {
                sb.append( "\" type=\"text/javascript\"" );
            }
            sb.append( "></script>\n\t" );
        }
        replaceMap.put( KEY_MODULE_JS, sb.toString() );

        // setup pwa information
        boolean usePwa = moduleMetaData.isPwaEnabled() && !ConfigurationManager.isRecoveryMode()
                         && !ConfigurationManager.isHelpCenterMode() && account != null
                         && !account.getAccountType().equals( UserAccountType.Guest )
                         && !account.getAccountType().equals( UserAccountType.Temp );
        if( usePwa )
        {
            replaceMap.put( KEY_PWA_MANIFEST, "<link rel=\"manifest\" href=\"weblib/manifest.webmanifest\">" );
        }
        else
        {
            replaceMap.put( KEY_PWA_MANIFEST, "" );
        }

        // add styles
        String resourceParams = "?u=" + replaceMap2.get( KEY_USERID );
        String theme = request.getParameter( "theme" );
        String themeColors = request.getParameter( "themecolors" );
        String themeTimestamp = request.getParameter( "themetimestamp" );
        if( theme != null && !theme.isEmpty() )
        {
            resourceParams += "&theme=" + EncodingFunctions.encodeUrlParameter( theme );
        }
        if( themeColors != null && !themeColors.isEmpty() )
        {
            resourceParams += "&themecolors=" + EncodingFunctions.encodeUrlParameter( themeColors );
        }
        if( themeTimestamp != null && !themeTimestamp.isEmpty() )
        {
            resourceParams += "&themetimestamp=" + EncodingFunctions.encodeUrlParameter( themeTimestamp );
        }
        // The timestamp makes each stylesheet URL unique, so the styles are never served from
        // cache.
        resourceParams += "&time=" + System.currentTimeMillis();
        String css = "<link rel=\"stylesheet\" href=\"weblib/remotegui.styles.css" + resourceParams + "\">";
        replaceMap.put( KEY_MAIN_CSS, css + "\n"
                                      + "<link rel=\"stylesheet\" href=\"weblib/defaultfont.css" + resourceParams
                                      + "\">" );

        // Construct menu
        StringBuilder menuString = new StringBuilder();

        String moduleIcon = StringFunctions.encodeHTML( ProxyHttpServletRequest.getHttpServerPort( request )
                                                        + request.getContextPath(), true ) + "/favicon.ico";
        String moduleIconXs = StringFunctions.encodeHTML( ProxyHttpServletRequest.getHttpServerPort( request )
                                                          + request.getContextPath(), true ) + "/favicon.ico";
        String moduleIconMd = StringFunctions.encodeHTML( ProxyHttpServletRequest.getHttpServerPort( request )
                                                          + request.getContextPath(), true ) + "/favicon.ico";
        String moduleName = moduleMetaData.getName() == null ? "" : moduleMetaData.getName();
        String moduleTitle = moduleMetaData.getTitle() == null ? "" : moduleMetaData.getTitle();

        ModulePriority modulePriority = null;
        // The user's stored module order takes precedence over the application default.
        if( account != null )
        {
            String jsonString = account.getValue( RemoteGuiServerPlugin.USERFIELD_REMOTEGUI_MODULEPRIORITIES );
            if( jsonString != null )
            {
                modulePriority = new Json().fromJson( jsonString, ModulePriority.class );
            }
        }
        ApplicationDescription appDescription = ApplicationDescription.get();
        if( modulePriority == null )
        {
            modulePriority = appDescription.getRemoteGuiInformation().getModulePriority();
        }

        LinkedHashMap<String, Boolean> modulesSorted = new LinkedHashMap<>();

        // The path list is consumed by remove() below, so each module appears once. If getPaths
        // returns a shared list, that list is changed too.
        List<String> extraModules = ModuleManager.getInstance().getPaths();

        // add the special setup menu option
        if( extraModules.remove( "/setup" ) )
        {
            modulesSorted.put( "/setup", Boolean.TRUE );
        }
        // add priority modules
        for( String moduleKey : modulePriority.getPriorityModules() )
        {
            if( extraModules.remove( moduleKey ) )
            {
                modulesSorted.put( moduleKey, Boolean.TRUE );
            }
        }
        // add non priority
        for( String moduleKey : modulePriority.getOtherModules() )
        {
            if( extraModules.remove( moduleKey ) )
            {
                modulesSorted.put( moduleKey, Boolean.FALSE );
            }
        }
        // add remaining modules
        for( String moduleKey : extraModules )
        {
            modulesSorted.put( moduleKey, Boolean.FALSE );
        }

        // Build global entries
        String modHtml = "<div class=\"moduleEntries\">";

        boolean isPriority = false;
        for( Map.Entry<String, Boolean> moduleStatusEntry : modulesSorted.entrySet() )
        {
            String moduleKey = moduleStatusEntry.getKey();
            boolean isModulePriority = moduleStatusEntry.getValue();

            IModule module = ModuleManager.getInstance().getModule( moduleKey );
            // When the ordering moves from priority entries to other entries, the current group is
            // closed and a new moduleEntries div is started. Since priorities come first, at most
            // one split happens.
            if( isModulePriority != isPriority )
            {
                if( isPriority )
                {
                    modHtml += "</div>";
                    modHtml += "<div class=\"moduleEntries\">";
                }
                isPriority = isModulePriority;
            }
            // Each key comes from getPaths, so getModule is expected to return a module here; a
            // null would throw. The link is the server root plus the path without its leading
            // slash.
            modHtml += "<li style=\"position: relative;\">"
                       + buildModuleEntry( module.getName(), replaceMap2.get( KEY_SERVER_ROOT ) + moduleKey.substring( 1 ),
                                           moduleKey, moduleMetaData.getIconServiceName(), module.getColor(),
                                           moduleKey.equals( moduleMetaData.getPath() ) )
                       + "</li>\n";
            // The current module replaces the favicon defaults with its icon service URLs. They
            // use "&amp;" because they are inserted into HTML attributes.
            if( moduleKey.equals( moduleMetaData.getPath() ) )
            {
                moduleName = module.getName();
                moduleIcon = replaceMap2.get( KEY_SERVER_ROOT ) + "start/?method=" + moduleMetaData.getIconServiceName()
                             + "&amp;modulepath=" + moduleKey + "&amp;iconsize=128";
                moduleIconXs = replaceMap2.get( KEY_SERVER_ROOT ) + "start/?method=" + moduleMetaData.getIconServiceName()
                               + "&amp;modulepath=" + moduleKey + "&amp;iconsize=16";
                moduleIconMd = replaceMap2.get( KEY_SERVER_ROOT ) + "start/?method=" + moduleMetaData.getIconServiceName()
                               + "&amp;modulepath=" + moduleKey + "&amp;iconsize=32";
            }
        }
        modHtml = modHtml + "</div>";

        I18nMessages I18N = AngularApplicationServlet.I18N;
        String back = StringFunctions.encodeHTML(
                                                  I18N.getMsg( "remoteinterface.menuback",
                                                               I18N.getMsg( "remoteinterface.menuname" ) ) );
        menuString.append( "<ul class=\"dropdown-menu dropdown-menu-right top-menu\"><div class=\"homelink\"><a href=\""
                           + getHomeLink( request, replaceMap ) + "\" target=\"_self\">" + back + "</a></div>" );
        menuString.append( modHtml );
        menuString.append( "</ul>" );

        IModule module = ModuleManager.getInstance().getModule( moduleMetaData.getPath() );

        replaceMap.put( KEY_MODULE_ENTRIES, menuString.toString() );
        replaceMap.put( KEY_MODULE_ENTRIES_SIZE, String.valueOf( modulesSorted.size() ) );
        replaceMap.put( KEY_MODULE_ICON, moduleIcon );
        replaceMap.put( KEY_MODULE_ICON_XS, moduleIconXs );
        replaceMap.put( KEY_MODULE_ICON_MD, moduleIconMd );
        replaceMap.put( KEY_MODULE_NAME, StringFunctions.encodeHTML( moduleName, false ) );
        replaceMap.put( KEY_MODULE_TITLE, StringFunctions.encodeHTML( moduleTitle.isEmpty() ? moduleName : moduleTitle, false ) );
        replaceMap.put( KEY_MODULE_PATH, moduleMetaData.getPath() );
        // The product name is the PWA title for an unnamed, missing, internal or root module.
        replaceMap.put( KEY_PWA_TITLE, StringFunctions.isEmpty( moduleName ) || module == null || module.isInternal()
                                       || module.getPath().equals(
                                                                   "/" ) ? replaceMap.get( KEY_PRODUCT_NAME )
                                                                         : StringFunctions.encodeHTML( moduleName,
                                                                                                       false ) );
        boolean doPWAPrompt = moduleMetaData.isShowPwaPrompt();
        if( doPWAPrompt )
        {
            // The prompt is only shown to Standard accounts. A configured filter plugin can veto
            // it. If no filter instance is found (IllegalStateException), the default of showing
            // the prompt stays in effect.
            doPWAPrompt = false;
            if( account != null && account.getAccountType().equals( UserAccountType.Standard ) )
            {
                doPWAPrompt = true;
                String filter = pwaPromptFilter.get();
                if( !StringFunctions.isEmpty( filter ) )
                {
                    try
                    {
                        PWAPromptFilter pwaPrompt = ServerPluginManager.getInstance().getSingleInstanceByName( PWAPromptFilter.class,
                                                                                                               filter, false );
                        doPWAPrompt = pwaPrompt.canShowPWAPrompt();
                    }
                    catch( IllegalStateException ex )
                    {
                        // irrelevant
                    }
                }
            }
        }
        replaceMap.put( KEY_PWA_SHOWINSTALLPROMPT, String.valueOf( doPWAPrompt ) );
        replaceMap.put( KEY_MODULE_AVAILABLE,
                        module != null && !module.isInternal() && !module.getPath().equals( "/setup" )
                                                                                                       ? "moduleAvailable"
                                                                                                       : "noModuleAvailable" );
        if( module == null )
        {
            replaceMap.put( KEY_MODULE_COLOR, appDescription.getRemoteGuiInformation().getMainColor() );
        }
        else
        {
            String mainColor = module.getColor();
            if( mainColor == null || mainColor.isEmpty() )
            {
                mainColor = appDescription.getRemoteGuiInformation().getMainColor();
            }
            replaceMap.put( KEY_MODULE_COLOR, mainColor );
        }
        replaceMap.put( KEY_MAIN_COLOR, appDescription.getRemoteGuiInformation().getMainColor() );

        // Meta tags already supplied by the caller are kept, and the module's tags are appended
        // after them.
        String metaData = replaceMap.getOrDefault( KEY_META_TAGS, "" );
        if( module != null )
        {
            // populate the meta tags of the 'head' section
            String title = module.getName(); // The menu name is the default
            String metaTitle = moduleMetaData.getTitle();
            if( !StringFunctions.isEmpty( metaTitle ) )
            {
                title = metaTitle;
            }
            metaData += "<meta property=\"og:title\" content=\"" + StringFunctions.encodeHTML( title, false )
                        + "\">\n";
            metaData += "<meta property=\"twitter:title\" content=\"" + StringFunctions.encodeHTML( title, false )
                        + "\">\n";
            StringBuffer url = request.getRequestURL();
            if( url != null )
            {
                metaData += "<meta property=\"og:url\" content=\"" + StringFunctions.encodeHTML( url.toString(), false )
                            + "\">\n";
                metaData += "<meta property=\"twitter:url\" content=\"" + StringFunctions.encodeHTML( url.toString(), false )
                            + "\">\n";
            }
            String description = module.getDescription();
            String metaDescription = moduleMetaData.getDescription();
            if( !StringFunctions.isEmpty( metaDescription ) )
            {
                description = metaDescription;
            }
            if( !StringFunctions.isEmpty( description ) )
            {
                metaData += "<meta name=\"description\" content=\"" + StringFunctions.encodeHTML( description, false )
                            + "\">\n";
                metaData += "<meta property=\"og:description\" content=\"" + StringFunctions.encodeHTML( description, false )
                            + "\">\n";
                metaData += "<meta property=\"twitter:description\" content=\""
                            + StringFunctions.encodeHTML( description, false ) + "\">\n";
            }
        }
        replaceMap.put( KEY_META_TAGS, metaData );

        String message = cookieBannerMessage.get();
        if( StringFunctions.isEmpty( message ) )
        {
            message = RemoteGuiServerPlugin.WEBLIB_MESSAGES.getMsg( "cookiebanner.defaultmessage" );
        }
        replaceMap.put( KEY_COOKIEBANNER_MESSAGE, StringFunctions.encodeHTML( message, false ) );
        replaceMap.put( KEY_COOKIEBANNER_LINK, cookieBannerLink.get() );
        // The Boolean is written as "true", "false" or "null" in lower case for use in the page
        // script.
        replaceMap.put( KEY_COOKIEBANNER_ACTIVE, String.valueOf( cookieBannerActive.get() ).toLowerCase() );

        if( module != null && !module.getPath().equals( "/start" ) )
        {
            Version version = appDescription.getVersion();
            Version moduleVersion = null;
            // The module's plugin version is only known when the module's class loader is a
            // DependencyClassLoader. When it differs from the application version, the footer
            // shows both versions.
            if( module.getClass().getClassLoader() instanceof DependencyClassLoader )
            {
                DependencyClassLoader loader = ((DependencyClassLoader)module.getClass().getClassLoader());
                String pluginId = loader.getPluginId();
                ServerPluginDescription description = ServerPluginManager.getInstance().getPluginDescription( pluginId );
                if( description != null )
                {
                    moduleVersion = description.getVersion();
                }
            }
            if( moduleVersion != null && moduleVersion.compareTo( version ) != 0 )
            {
                replaceMap.put( "version", RemoteGuiServerPlugin.getVersion() + " | " + module.getName() + " " + moduleVersion );
            }
        }

        // Setup template
        URL resURL = AngularContentService.class.getResource( "template/template.html" );
        // Second pass: the outer page template is substituted with the fully built map and
        // returned as an in-memory stream.
        URLConnection templateConnection = resURL.openConnection();

        InputStream input = null;
        InputStream is = templateConnection.getInputStream();
        ByteArrayOutputStream bytesAfterReplace = new ByteArrayOutputStream();
        ReplaceOutputStream replaceOutputStream = new ReplaceOutputStream( bytesAfterReplace, replaceMap );
        IOFunctions.copyData( is, replaceOutputStream );
        replaceOutputStream.close();
        is.close();
        input = new ByteArrayInputStream( bytesAfterReplace.toByteArray() );
        return input;
    }

    /**
     * Link for the "back" entry of the menu. When the root servlet is something other than /start,
     * it points to <server root>start; otherwise it points to the server root itself. The leading
     * slash of "/start" is cut because KEY_SERVER_ROOT already ends with "/".
     */
    private static String getHomeLink( HttpServletRequest request, Map<String, String> replaceMap )
    {
        PluginServlet pServlet = PluginDispatcherServlet.getRootServlet( request );
        if( pServlet != null && !"/start".equals( pServlet.getPathSpec() ) )
        {
            return replaceMap.get( KEY_SERVER_ROOT ) + "/start".substring( 1 );
        }
        return replaceMap.get( KEY_SERVER_ROOT );
    }

    private static String buildModuleEntry( String name, String link, String modulePath, String iconService, String color,
                                            boolean activeApp )
    {
        String encodedName = StringFunctions.encodeHTML( name, false );

        StringBuilder html = new StringBuilder();

        if( color == null || color.isEmpty() )
        {
            color = ApplicationDescription.get().getRemoteGuiInformation().getMainColor();
        }
        // A missing path is replaced by "error" so the icon URL stays well-formed.
        if( modulePath == null || modulePath.isEmpty() )
        {
            modulePath = "error";
        }

        // The link gets a trailing slash; a null link yields an empty href. Angular expressions
        // build the icon URLs at 48 px, with 96 px for 2x and 64 px for 1.5x screens.
        html.append( "<a class=\"btn btn-default moduleEntry applauncher " + ( activeApp ? "currentapp" : "" ) + "\""
                     + " style=\"outline-color:" + color + ";\""
                     + " target=\"_self\" href=\"" + ( link != null ? link + "/" : "" ) + "\">\n" );
        html.append( "    <div class=\"icon\">\n" );
        html.append( "         <img ng-src=\"{{$root.rootPath}}start/?method=" + iconService + "&amp;modulepath=" + modulePath
                     + "&amp;iconsize=48\"" );
        html.append( "          ng-srcset=\"{{$root.rootPath}}start/?method=" + iconService + "&amp;modulepath=" + modulePath
                     + "&amp;iconsize=96 2x," );
        html.append( "          {{$root.rootPath}}start/?method=" + iconService + "&amp;modulepath=" + modulePath
                     + "&amp;iconsize=64 1.5x\">\n" );
        html.append( "     </div>\n" );
        html.append( "    <div class=\"titlewrapper\">\n" );
        html.append( "        <div class=\"title\">\n" );
        html.append( "            <div class=\"colormarker\""
                     + " ng-style=\"{'background-color':'" + color + "'}\" style=\"background-color: " + color + ";\">\n" );
        html.append( "             </div>\n" );
        html.append( "            <div class=\"titletext\">\n" );
        html.append( "                " + encodedName );
        html.append( "             </div>\n" );
        html.append( "         </div>\n" );
        html.append( "     </div>\n" );
        html.append( "</a>" );

        return html.toString();
    }

    private static void copyStreamToResponse( HttpServletResponse response, InputStream input )
        throws IOException
    {
        OutputStream output = response.getOutputStream();
        IOFunctions.copyData( input, output );
    }

    /**
     * JavaScript and HTML get an explicit UTF-8 charset, and null becomes octet-stream. The
     * internal "; nostrict" marker is removed so it is never sent to the browser.
     */
    private static void setResponseContentType( HttpServletResponse response, String mimeType )
    {
        if( mimeType != null )
        {
            if( mimeType.equals( "application/x-javascript" ) || mimeType.equals( "text/html" ) )
            {
                mimeType = mimeType + "; charset=utf-8";
            }
        }
        else
        {
            mimeType = "application/octet-stream";
        }
        if( mimeType.endsWith( "; nostrict" ) )
        {
            mimeType = mimeType.substring( 0, mimeType.length() - "; nostrict".length() );
        }
        response.setContentType( mimeType );
    }

    /**
     * Handle the abstract error either with the given error code OR exception. The error page user interface should be
     * displayed.
     *
     * @param req THe servlet request
     * @param resp the response for the error
     * @param uri for the call
     * @param module path for the call
     * @param errorCode if a error code problem
     * @param exception the exception if its a exception problem
     * @throws IOException in case the resource can not be send
     */
    public static void handleError( HttpServletRequest req, HttpServletResponse resp, String uri, String module,
                                    ErrorCode errorCode, Throwable exception )
        throws IOException
    {
        if( uri == null )
        {
            uri = "";
        }

        // A client that disconnected cannot receive anything, so the error is neither logged nor
        // rendered.
        if( exception != null && ServletErrorHandler.isClientAbort( exception ) )
        {
            return;
        }

        // This guard must stay ahead of the error page lookup at the end of the method. Without
        // it, a failing error page would call handleError again without end.
        if( "/reporterror".equals( module ) )
        {
            // the error page itself failed: display a plain error message and do not go into an endless loop
            try
            {
                resp.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
                resp.setContentType( "text/html" );
                String htmlForError = "<html><head><title>Internal Server Error</title></head>" + "<body><h1>500 Internal Server Error</h1>"
                                      + "<p>Error occurred displaying the error page. Please see server log for further details</p></body></html>";
                byte[] bytesForError = htmlForError.getBytes( "UTF-8" );
                resp.setContentLength( bytesForError.length );
                ServletOutputStream os = resp.getOutputStream();
                os.write( bytesForError );
                os.flush();
            }
            catch( IOException ex )
            {
                AngularApplicationServlet.LOGGER.error( ex );
            }
            return;
        }

        // Priority for the numeric code: an exception that carries its own code wins, then the
        // given errorCode, then 404-like FileNotFoundException. Otherwise the code stays 0.
        int messageCode = 0;
        if( exception instanceof HasErrorCode )
        {
            messageCode = ((HasErrorCode)exception).getErrorCode();
        }
        else if( errorCode != null )
        {
            messageCode = errorCode.getErrorCodeNumber();
            // When an errorCode is given without an exception carrying a code, the cause is
            // wrapped in a GuiException. The wrapper names the URI, or the module path if the URI
            // is empty, so the status lookup below sees the code.
            exception = new GuiException( errorCode, exception, !uri.isEmpty() ? uri : module );
        }
        else if( exception instanceof FileNotFoundException )
        {
            messageCode = BaseErrorCode.AccessDeniedOrFileNotExists.getErrorCodeNumber();
        }
        // A null exception with a null errorCode is a caller error. It is turned into an
        // IllegalArgumentException so that the status code, the logging and the page rendering all
        // still have something to work with.
        if( exception == null )
        {
            if( errorCode == null )
            {
                exception = new IllegalArgumentException( "Must pass in an errorCode or an exception!" );
            }
            else
            {
                exception = new GuiException( errorCode, uri );
            }
        }

        int status = ErrorCodeHelper.getHttpStatusCode( exception );
        // The status is set before the committed check, so at least the status is attempted even
        // when the body can no longer be written.
        resp.setStatus( status );
        if( resp.isCommitted() )
        {
            return;
        }
        if( status == HttpServletResponse.SC_UNAUTHORIZED )
        {
            try
            {
                // A false result means the unauthorized handler already answered the request, for
                // example with a login redirect, so nothing more is written.
                boolean result = ServletErrorHandler.handleUnautorized( req, resp );
                if( !result )
                {
                    return;
                }
            }
            catch( ServiceUnavailableException suex ) // NOSONAR NPE warning
            {
                // A service outage while handling 401 re-enters handleError with that exception
                // instead. The recursion ends because the new status is no longer 401.
                handleError( req, resp, uri, module, null, suex );
                return;
            }
        }
        else if( ErrorCodeHelper.isServiceUnavailable( exception ) || exception instanceof ClientMessageException
                 || ErrorCodeHelper.isNotFoundCode( exception ) || status == HttpServletResponse.SC_BAD_REQUEST
                 || status == HttpServletResponse.SC_FORBIDDEN
                 || messageCode == BaseErrorCode.InvalidOrigin.getErrorCodeNumber() || UserAgent.isBot() )
        {
            AngularApplicationServlet.LOGGER.debug( exception );
        }
        else
        {
            AngularApplicationServlet.LOGGER.error( exception );
        }

        // Application POST requests get a machine-readable error instead of the HTML error page.
        if( "POST".equalsIgnoreCase( req.getMethod() ) && LoginManager.isApplicationRequest( req ) )
        {
            if( exception instanceof ClientMessageException )
            {
                sendClientError( req, resp, (ClientMessageException)exception );
            }
            else
            {
                sendClientError( req, resp,
                                 new ClientMessageException( StringFunctions.getUserFriendlyErrorMessage( exception ) ) );
            }
            return;
        }
        boolean hidestacktrace = ErrorCodeHelper.isHideStackTraceToUser( exception, req );

        HashMap<String, String> replaceMap = new HashMap<>();
        // The numbered keys are placeholders of the error page template. Key "3" is never set
        // here.
        replaceMap.put( "0",
                        StringFunctions.encodeHTML( StringFunctions.getUserFriendlyErrorMessage( exception, !hidestacktrace ) ) );
        replaceMap.put( "1", String.valueOf( messageCode ) );
        replaceMap.put( "2", StringFunctions.encodeHTML(
                                                         exception.getLocalizedMessage() == null
                                                                                                 ? ""
                                                                                                 : exception.getLocalizedMessage().trim().replace(
                                                                                                                                                   '\n',
                                                                                                                                                   ' ' ) ) );
        replaceMap.put( "4", RemoteGuiServerPlugin.getVersion() );
        try
        {
            // System.getProperty can throw a SecurityException, so each system detail falls back
            // to an empty value. The application name falls back to fixed text instead.
            replaceMap.put( "5", System.getProperty( "java.version", "" ) + "; "
                                 + System.getProperty( "java.vm.name", "" ) + "; " + System.getProperty( "java.vendor" ) );
        }
        catch( Throwable th )
        {
            replaceMap.put( "5", "" );
        }
        try
        {
            replaceMap.put( "6", System.getProperty( "os.name", "" ) + " " + System.getProperty( "os.version", "" ) );
        }
        catch( Throwable th )
        {
            replaceMap.put( "6", "" );
        }
        try
        {
            replaceMap.put( "7", StringFunctions.encodeHTML( ApplicationDescription.get().getApplicationName() ) );
        }
        catch( Throwable th )
        {
            replaceMap.put( "7", "Product version" );
        }
        // When stack traces are hidden, the version, runtime, OS and trace fields are blanked. The
        // friendly message, the code and the localized message are still shown.
        if( hidestacktrace )
        {
            replaceMap.put( "4", "" );
            replaceMap.put( "5", "" );
            replaceMap.put( "6", "" );
            replaceMap.put( "8", "" );
        }
        else
        {
            StringWriter stringWriter = new StringWriter();
            PrintWriter writer = new PrintWriter( stringWriter );
            exception.printStackTrace( writer );
            // Only "<" and ">" are escaped in the trace. That is enough to stop trace text from
            // forming HTML tags in the page.
            replaceMap.put( "8", stringWriter.toString().replace( "<", "&#60;" ).replace( ">", "&#62;" ) );
        }
        replaceMap.put( "supportmail", getSupportEmail() );

        // If no /reporterror servlet is registered, handleError recurses with module
        // "/reporterror". That call takes the plain-HTML branch above, so the recursion ends after
        // one step.
        AngularApplicationServlet servlet = findHandlerForModulePath( "/reporterror" );
        if( servlet == null )
        {
            handleError( req, resp, uri, "/reporterror", null, null );
        }
        else
        {
            servlet.handle( req, resp, uri, replaceMap );
        }
    }

    /**
     * Get the thread local formatter from this threadlocal.
     * 
     * @return the formatter
     */
    protected static SimpleDateFormat getFormatter()
    {
        SimpleDateFormat formatter = formatters.get();
        if( formatter == null )
        {
            // SimpleDateFormat is not thread-safe, so each thread keeps its own instance. It
            // produces HTTP-date text in GMT with US day and month names, e.g. "Tue, 05 Mar 2024
            // 14:03:00 GMT".
            formatter = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US );
            formatter.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
            formatters.set( formatter );
        }
        return formatter;
    }

    /**
     * Find a registered handler for the given module path
     *
     * @param modulePath the path to find the handler for
     * @return AngularApplicationServlet if present, otherwiese null
     */
    public static AngularApplicationServlet findHandlerForModulePath( String modulePath )
    {
        List<PluginServlet> servlets = DynamicExtensionManager.getInstance().get( PluginServlet.class );
        for( PluginServlet servlet : servlets )
        {
            // The first AngularApplicationServlet whose path spec matches exactly is returned;
            // null if there is none.
            if( servlet.getPathSpec().equals( modulePath ) && servlet instanceof AngularApplicationServlet )
            {
                return (AngularApplicationServlet)servlet;
            }
        }
        return null;
    }

    /**
     * Builds the map with values that will be replaced in the template.html file.
     *
     * @param request to use
     * @param modulePath to use
     * @return Map the map
     */
    public static Map<String, String> buildReplaceMap( HttpServletRequest request, String modulePath )
    {
        // The servlet path and the module path are merged so that the module path is never
        // repeated in the links. A servlet path of "/" discards the given module path, and a
        // trailing "/" is stripped first. If no module path is given, the servlet path becomes the
        // module path and the servlet prefix is cleared.
        HashMap<String, String> replaceMap = new HashMap<>();
        String servletPath = request.getServletPath();

        if( servletPath == null )
        {
            servletPath = "";
        }

        if( "/".equals( servletPath ) )
        {
            modulePath = null;
        }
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
            servletPath = "";
        }

        // When the servlet path equals the module path, it is cleared so the links do not become
        // ".../mod/mod/".
        if( servletPath.equals( modulePath ) )
        {
            servletPath = "";
        }

        String basePath = StringFunctions.encodeHTML( ProxyHttpServletRequest.getHttpServerPort( request )
                                                      + request.getContextPath(), true );
        replaceMap.put( KEY_BASE_PATH, basePath + servletPath + modulePath + "/" );
        String publicBase = "";
        String privateBase = basePath;
        if( privateBase.endsWith( "/public" ) )
        {
            privateBase = privateBase.substring( 0, privateBase.length() - 7 );
        }
        String privateHref = privateBase + servletPath + modulePath + "/";
        String publicHref = privateBase + "/public" + servletPath + modulePath + "/";
        String requestedPath = ServletUtils.getRequestPage( request );
        if( requestedPath == null )
        {
            requestedPath = "";
        }
        replaceMap.put( KEY_PRIVATE_HREF, privateHref );
        // The public href is only filled when guest accounts are active. Otherwise the template
        // gets an empty string.
        replaceMap.put( KEY_PUBLIC_HREF, LoginManager.isGuestAccount() ? publicHref : "" );
        replaceMap.put( KEY_SERVER_ROOT, basePath + "/" );
        replaceMap.put( KEY_REDIRECT_URL, StringFunctions.encodeHTML( requestedPath ) );
        replaceMap.put( KEY_BUILD_VERSION, getBuildVersion() );
        replaceMap.put( KEY_LANGUAGE, ClientLocale.getThreadLocale().getLanguage() );
        replaceMap.put( KEY_LOCALE, ClientLocale.getThreadLocale().toLanguageTag() );
        replaceMap.put( KEY_LINK_CANONICAL, StringFunctions.encodeHTML(
                                                                        ProxyHttpServletRequest.getHttpServerPort( request )
                                                                          + request.getRequestURI() ) );
        replaceMap.put( KEY_PLUGINS_HASHCODE,
                        String.valueOf( Arrays.asList( ServerPluginManager.getInstance().getLoadedPlugins() ).hashCode() ) );

        String userid = "";
        boolean isGuest = false;
        boolean isAccountManagable = false;
        UserAccount user = UserManager.getInstance().getCurrentUserAccount();
        if( user != null )
        {
            userid = user.getID().toString();
            isGuest = user.getAccountType() == UserAccountType.Guest;
            // Operator precedence makes "&&" bind tighter than "||". Recovery mode therefore only
            // blocks the master account; Standard and Temp accounts stay manageable in recovery
            // mode.
            isAccountManagable = user.getAccountType() == UserAccountType.Standard || user.getAccountType() == UserAccountType.Temp
                                 || user.getID().equals( UserManager.MASTER_ACCOUNT_ID )
                                    && !ConfigurationManager.isRecoveryMode();
            // Pages rendered for an error report never offer account management, whatever the
            // account type.
            if( Boolean.TRUE.equals( request.getAttribute( "reportError" ) ) )
            {
                isAccountManagable = false;
            }
        }
        replaceMap.put( KEY_USERID, String.valueOf( userid ) );
        replaceMap.put( KEY_IS_ACCOUNT_MANAGABLE, String.valueOf( isAccountManagable ) );
        replaceMap.put( KEY_GUESTACCOUNT_ACTIVE, String.valueOf( LoginManager.isGuestAccount() ) );
        replaceMap.put( KEY_IS_GUESTACCOUNT, String.valueOf( isGuest ) );
        boolean registrationActive = LoginManager.isUserCanRegister();
        // Registration is only reported as active if at least one signup authentication
        // description exists. An enabled registration with no way to sign up is shown as inactive.
        if( registrationActive )
        {
            if( SignupAuthenticationDescriptionService.collectAuthenticationDescriptions( request, true ).isEmpty() )
            {
                registrationActive = false;
            }
        }
        replaceMap.put( KEY_ACCOUNT_REGISTRATION_ACTIVE, String.valueOf( registrationActive ) );

        String runtimemode = "default";
        if( ConfigurationManager.isHelpCenterMode() )
        {
            runtimemode = "helpcenter";
        }
        else if( ConfigurationManager.isRecoveryMode() )
        {
            runtimemode = "recovery";
        }
        replaceMap.put( KEY_RUNTIME_MODE, runtimemode );
        replaceMap.put( KEY_PRODUCT_NAME,
                        StringFunctions.encodeHTML( ApplicationDescription.get().getRemoteGuiInformation().getProductTitle(),
                                                    false ) );
        // imprint content property
        String url = imprintContentUrl.get();
        // The configured URL is round-tripped through URL and URI. A value that fails to parse is
        // dropped, so no imprint link is rendered for it.
        if( url != null && url.length() > 0 )
        {
            try
            {
                // normalize the URL
                url = new URL( url ).toURI().toString();
            }
            catch( Throwable ignore )
            {
                url = null;
            }
        }
        if( url != null && url.length() > 0 )
        {
            String linktext = imprintContentLinkText.get();
            if( linktext == null || linktext.trim().length() == 0 )
            {
                linktext = AngularApplicationServlet.I18N.getMsg( "imprint.linktitle" );
            }
            replaceMap.put( AngularContentService.KEY_IMPRINT_LINK, "<a href=\"" + url + "\" target=\"_blank\">"
                                                                    + StringFunctions.encodeHTML( linktext.trim(), false )
                                                                    + "</a>" );
        }
        else
        {
            replaceMap.put( AngularContentService.KEY_IMPRINT_LINK, "" );
        }

        // The raw Cookie header is HTML-encoded before use. KEY_INSTANCE_ID is left unset when the
        // request carries no cookies.
        String cookieString = request.getHeader( "Cookie" );
        if( cookieString != null && !cookieString.isEmpty() )
        {
            replaceMap.put( KEY_INSTANCE_ID, StringFunctions.encodeHTML( cookieString ) );
        }

        replaceMap.put( KEY_NOSCRIPT_INFORMATION,
                        StringFunctions.encodeHTML( AngularApplicationServlet.I18N.getMsg( "error.noscript" ), false ) );
        // This key is also set by createTemplate when the module's plugin version differs from the
        // application version. That overwrite works because it happens after this map is built.
        replaceMap.put( "version", RemoteGuiServerPlugin.getVersion() );
        return replaceMap;
    }

    /**
     * Send an answer from a client request. Its always JSON in binary JSON format.
     *
     * @param req the request for the call
     * @param resp the response to send back
     * @param responseObj the response object
     */
    public static void writeJSON( HttpServletRequest req, HttpServletResponse resp, Object responseObj )
    {
        setResponseContentType( resp, "application/binary-json" );
        try
        {
            if( responseObj != null )
            {
                Writer writer;
                String ua = req.getHeader( "User-Agent" );
                // MSIE 7 and 8 get a plain UTF-8 writer, all other clients an encoded writer
                boolean allowsModern = ua == null || ( !ua.contains( "MSIE 8" ) && !ua.contains( "MSIE 7" ) );
                if( allowsModern )
                {
                    writer = new EncodedWriter( resp.getOutputStream() );
                }
                else
                {
                    writer = new UTF8StreamWriter( resp.getOutputStream() );
                }
                new Json().toJson( responseObj, writer );
                writer.close();
            }
        }
        catch( Throwable th )
        {
            if( !ServletErrorHandler.isClientAbort( th ) )
            {
                AngularApplicationServlet.LOGGER.error( th );
            }
        }
    }

    /**
     * Serve a lib resource back to the browser with the additional info that has been given in the requested url. This
     * request could be a js or a css file.
     *
     * @param request the rest request that holds the information
     * @param response the response to write the data to
     * @param resource the resource that has been requested
     * @throws IOException in case of writing errors to the browser
     */
    public static void serveLibResource( HttpServletRequest request, HttpServletResponse response, String resource )
        throws IOException
    {
        // The volatile locale is only applied for this request. The previous locale is restored in
        // finally, even on early returns.
        Locale oldLocale = ClientLocale.getThreadLocale();
        try
        {
            // replace locale
            String volatileLocale = request.getParameter( "volatilelocale" );
            if( !StringFunctions.isEmpty( volatileLocale ) )
            {
                ClientLocale.setThreadLocale( LocaleUtils.valueOf( volatileLocale ) );
            }

            // Paths containing ".." are rejected before any lookup, so a resource cannot escape
            // RESOURCE_PATH.
            if( resource != null && resource.contains( ".." ) )
            {
                handleError( request, response, resource, null, BaseErrorCode.AccessDeniedOrFileNotExists, null );
                return;
            }
            // Combined files take precedence over single resources with the same name.
            FileCombiner.CombinedFile combinedFile = getFileCombiner().getCombinedFile( resource );
            if( combinedFile != null )
            {
                serveStaticContent( request, response, combinedFile.getStream(), combinedFile.getLastModified(),
                                    combinedFile.getMimeType(), combinedFile.isCachingAllowed() );
                return;
            }

            if( "remotegui.styles.css".equals( resource ) )
            {
                serveRemoteGuiCss( request, response );
                return;
            }

            URL res =
                    AngularContentService.class.getClassLoader().getResource( RESOURCE_PATH + resource );
            if( res != null )
            {
                // HTML and CSS are served with 1-second caching and everything else with 12 hours.
                // A null resource can only reach this point if a combined file or resource was
                // found for it.
                serveStaticContent( request, response, res, "", resource != null
                                                                                && !resource.toLowerCase().endsWith( ".html" )
                                                                                && !resource.toLowerCase().endsWith(
                                                                                                                     ".css" ) );
            }
            else
            {
                handleError( request, response, resource, null, BaseErrorCode.AccessDeniedOrFileNotExists, null );
            }
        }
        finally
        {
            ClientLocale.setThreadLocale( oldLocale );
        }
    }

    /**
     * Get the combined file for the given resource.
     *
     * @param resource to combine
     * @return the combined file or null
     */
    public static FileCombiner.CombinedFile getCombinedFile( String resource )
    {
        return getFileCombiner().getCombinedFile( resource );
    }

    /**
     * Serve the right remotegui.css for the current case.
     *
     * @param request the request to check
     * @param response the response to write to
     * @throws IOException it can not read or write the data
     */
    private static void serveRemoteGuiCss( HttpServletRequest request, HttpServletResponse response )
        throws IOException
    {
        response.setContentType( "text/css" );
        // The Expires header is set to the current time, so browsers revalidate the stylesheet
        // each time.
        response.setHeader( "Expires", getFormatter().format( new Date( System.currentTimeMillis() ) ) );
        if( ServerPluginManager.getInstance().isPluginLoaded( "theme" ) )
        {
            // If the theme plugin does not serve a corporate theme, the bundled default theme is
            // used.
            if( RemoteAngularThemeService.getInstance().serveCorporateTheme( request, response ) )
            {
                return;
            }
        }
        serveLibResource( request, response, "defaulttheme.css" );
    }

    /**
     * Check if the current session is allowed to access the requested module. This method will throw the needed exception in
     * case that a module is not allowed to be loaded because of missing rights.
     *
     * @param request the {@link HttpServletRequest} with the headers of the call
     * @param response the {@link HttpServletResponse} initialized with the call
     * @param modulePath the modulePath that is about to be called
     * @return if the module can be accessed by the current user
     * @throws AccessForbiddenException thrown if the module should not be accessed
     */
    public static boolean checkSystemPermission( HttpServletRequest request, HttpServletResponse response, String modulePath )
        throws AccessForbiddenException
    {
        ModuleManager manager = ModuleManager.getInstance();
        IModule module = manager.getModule( modulePath );
        // Failure is signaled by the exception; the method never returns false.
        if( !manager.isModuleAllowed( module ) )
        {
            throw new AccessForbiddenException();
        }
        return true;
    }

    /**
     * Preloads all messages from all known I18n files
     */
    public static void preloadI18nMessages()
    {
        // Initializes the shared combiner first. Each message bundle is then loaded once so later
        // requests do not wait for it.
        getFileCombiner();
        List<CombinedFileDescription> extensions = ServerPluginManager.getInstance().get( CombinedFileDescription.class );
        for( CombinedFileDescription extension : extensions )
        {
            ArrayList<I18nMessages> messages = extension.getCombinedFile().getMessages();
            if( messages != null )
            {
                for( I18nMessages msg : messages )
                {
                    msg.getBundle(); // load message file into memory
                }
            }
        }
    }

    /**
     * Only ever one combiner is needed for all weblib combined files.
     *
     * @return the combiner to use
     */
    private static @Nonnull FileCombiner getFileCombiner()
    {
        // Double-checked lazy initialization: read once without the lock and check again inside
        // it. This ensures at most one FileCombiner is ever assigned to the field, even when
        // several requests arrive together.
        FileCombiner result = fileCombiner;
        if( result == null )
        {
            synchronized ( AngularContentService.class )
            {
                result = fileCombiner;
                if( result == null )
                {
                    fileCombiner = result = new FileCombiner( "remotegui" );
                }
            }
        }
        return result;
    }

    private static synchronized String getBuildVersion()
    {
        if( buildVersion == null )
        {
            Version version = ApplicationDescription.get().getVersion();
            buildVersion = version.getMajor() + "." + version.getMinor() + "." + version.getBuild() + "."
                           + version.getMicroBuild();
        }
        return buildVersion;
    }

}
