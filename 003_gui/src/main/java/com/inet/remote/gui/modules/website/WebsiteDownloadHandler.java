/*
 * Answers a service call for one product's download links and caches each answer in a static map
 * shared by all handler instances. invoke builds a cache key from the product, the optional
 * variant, the requested version and the beta flag, and returns a cached answer if one exists.
 * Otherwise it asks a WebsiteDownloadConnector, cuts beta results down to links under "/beta/",
 * and caches the result. Failed or empty lookups are cached as a shared empty response, so they
 * are not retried until clearDownloadCache empties the map.
 */
package com.inet.remote.gui.modules.website;

import com.inet.annotations.InternalApi;
import com.inet.cache.MemoryStoreMap;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.plugin.website.WebsiteDownloadConnector;
import com.inet.plugin.website.data.DownloadLink;
import com.inet.plugin.website.data.WebsiteDownloadResponseData;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.modules.website.data.WebsiteDownloadRequestProductData;
import com.inet.remote.gui.modules.website.data.WebsiteDownloadResponseProductData;
import com.inet.shared.utils.Version;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Service methods for all products on the website to generate the download links.
 */
@InternalApi
public class WebsiteDownloadHandler extends ServiceMethod<WebsiteDownloadRequestProductData, WebsiteDownloadResponseProductData>
{
    /**
     * Shared by every handler, so keys must include product and variant to keep their entries
     * apart.
     */
    private static final MemoryStoreMap<String, WebsiteDownloadResponseData> downloadCache = new MemoryStoreMap<>( 43_200, false );

    private static final WebsiteDownloadResponseData emptyResponse = new WebsiteDownloadResponseData();

    /**
     * When true, the minor version becomes part of the version used for the key and passed to the
     * connector.
     */
    private boolean includeMinorVersion;

    private String product;

    private String variant;

    public WebsiteDownloadHandler( String product, String variant )
    {
        this.product = product;
        this.variant = variant;
    }

    public WebsiteDownloadHandler( String product, String variant, boolean includeMinorVersion )
    {
        this( product, variant );
        this.includeMinorVersion = includeMinorVersion;
    }

    @Override
    public WebsiteDownloadResponseProductData invoke( @Nonnull HttpServletRequest req,
                                                      @Nonnull HttpServletResponse resp,
                                                      WebsiteDownloadRequestProductData requestData )
    {
        String majorVersion = requestData == null ? null : requestData.getMajorVersion();
        // A null request means no version restriction and no beta.
        boolean isBeta = requestData == null ? false : requestData.isBeta();

        String key = getKey();
        if( majorVersion != null )
        {
            Version version = new Version( majorVersion );
            // The version is reduced to its major number, or to major.minor with
            // includeMinorVersion; with product "p", variant "v", major 5, minor 2 and beta, the
            // key becomes "p_v-5.2-beta". The reduced string is also what the connector receives.
            majorVersion = version.getMajor() + "";
            if (includeMinorVersion) {
                majorVersion += "." + version.getMinor();
            }
            key += "-" + majorVersion;
        }
        if( isBeta )
        {
            key += "-beta";
        }

        // A cached empty response also counts as a hit, so no connector call is made.
        if( downloadCache.containsKey( key ) )
        {
            return WebsiteDownloadResponseProductData.from( downloadCache.get( key ) );
        }

        // majorVersion here is either null or the reduced form built above.
        WebsiteDownloadConnector connector = WebsiteDownloadConnector.connectorFor( product, variant, majorVersion );
        WebsiteDownloadResponseData data = null;
        try
        {
            data = connector.getWebsiteDownloadResponseData( isBeta );
            if( isBeta && data != null )
            {
                List<DownloadLink> downloadLinks = data.getDownloadLinks();
                if( downloadLinks != null )
                {
                    // Keeps links with no URL and links whose URL contains "/beta/"; a beta
                    // request left with no links, or with a null list, is treated as having no
                    // data.
                    downloadLinks.removeIf( link -> link.getLink() != null && !link.getLink().contains( "/beta/" ) );
                    if( downloadLinks.isEmpty() )
                    {
                        data = null;
                    }
                }
                else
                {
                    data = null;
                }
            }
        }
        catch( IOException e )
        {
            // Logged at debug level only; data stays null and the empty response is cached below.
            LogManager.getApplicationLogger().debug( "Could not complete request for product download: " + e.getLocalizedMessage() );
        }

        if( data == null )
        {
            data = emptyResponse;
        }

        // Written on every miss, failures included.
        downloadCache.put( key, data );

        return WebsiteDownloadResponseProductData.from( data );
    }

    /**
     * Returns the product alone when the variant is null or empty, else "product_variant".
     */
    private String getKey()
    {
        if( StringFunctions.isEmpty( variant ) )
        {
            return this.product;
        }
        return this.product + "_" + variant;
    }

    @Override
    public String getMethodName()
    {
        // Includes the key, so handlers for different products or variants register under distinct
        // method names.
        return "websitedownload_getdata_" + getKey();
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    /**
     * Removes the entries of every product, forcing fresh connector calls on the next requests.
     */
    public static void clearDownloadCache()
    {
        downloadCache.clear();
    }

}
