package com.inet.remote.gui.modules.website;

import com.inet.annotations.InternalApi;
import com.inet.cache.MemoryStoreMap;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.plugin.website.WebsiteDownloadConnector;
import com.inet.plugin.website.data.WebsiteDownloadResponseData;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.modules.website.data.WebsiteDownloadRequestProductData;
import com.inet.remote.gui.modules.website.data.WebsiteDownloadResponseProductData;
import com.inet.shared.utils.Version;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The current implementation to get the current download data from our website for a single product.
 */
@InternalApi
public class WebsiteDownloadHandler
        extends ServiceMethod<WebsiteDownloadRequestProductData, WebsiteDownloadResponseProductData>
{

    // the store keep the data 12h
    private static final MemoryStoreMap<String, WebsiteDownloadResponseData> downloadCache =
                                                                                             new MemoryStoreMap<>( 43200,
                                                                                                                   false );

    /**
     * One shared empty instance is cached for every key whose download fails, so no new website
     * request is made for that key until the cache entry expires or is cleared.
     */
    private static final WebsiteDownloadResponseData emptyResponseData = new WebsiteDownloadResponseData();

    private final String product;

    private final String variant;

    /**
     * Defaults to false when the two-argument constructor is used, so only the major version is
     * part of the filter and the key.
     */
    private boolean includeMinorVersion;

    /**
     * Create a new DownloadHandler.
     *
     * @param product the type name to request
     * @param variant an optional subname of the product variant
     */
    public WebsiteDownloadHandler( String product, String variant ) {
        this.product = product;
        this.variant = variant;
    }

    /**
     * Create a new DownloadHandler.
     *
     * @param product the type name to request
     * @param variant an optional subname of the product variant
     * @param includeMinorVersion if set to true, the minor version is included in the major version filter and the cache key
     */
    public WebsiteDownloadHandler( String product, String variant, boolean includeMinorVersion ) {
        this( product, variant );
        this.includeMinorVersion = includeMinorVersion;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WebsiteDownloadResponseProductData invoke( HttpServletRequest req, HttpServletResponse resp, //
                                                      WebsiteDownloadRequestProductData payload ) {
        String majorVersion = payload == null ? null : payload.getMajorVersion();
        // The key starts as the product name, with "_" and the variant appended when a variant is
        // set.
        String cacheKey = getKey();
        // Without a payload or a major version, the key has no version suffix and the connector
        // gets null as its version.
        if( majorVersion != null ) {
            // The version is reduced to its major part, or to major.minor when includeMinorVersion
            // is set; for example a version with major 23 and minor 4 gives "23" or "23.4", and
            // the key becomes "product-23" or "product-23.4".
            Version orgVersion = new Version( majorVersion );
            majorVersion = orgVersion.getMajor() + "";
            if( includeMinorVersion ) {
                majorVersion = majorVersion + "." + orgVersion.getMinor();
            }
            cacheKey = cacheKey + "-" + majorVersion;
        }
        // get the cached value
        boolean cached = downloadCache.containsKey( cacheKey );
        if( cached ) {
            return WebsiteDownloadResponseProductData.from( downloadCache.get( cacheKey ) );
        }
        // no cached value, connect the webpage and read the data
        WebsiteDownloadConnector connector = WebsiteDownloadConnector.connectorFor( product, variant, majorVersion );
        WebsiteDownloadResponseData result = null;
        try {
            result = connector.getWebsiteDownloadResponseData();
        } catch( IOException e ) {
            LogManager.getApplicationLogger().debug( "Could not complete request for product download: "
                + e.getLocalizedMessage() );
        }
        // create a empty object to prevent more requests if the data are not available
        if( result == null ) {
            result = emptyResponseData;
        }
        downloadCache.put( cacheKey, result );
        return WebsiteDownloadResponseProductData.from( result );
    }

    private String getKey() {
        if( StringFunctions.isEmpty( variant ) ) {
            return product;
        }
        return product + "_" + variant;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName() {
        // The method name includes the cache key's product and variant, so each product/variant
        // pair registers under its own name.
        return "websitedownload_getdata_" + getKey();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getMethodType() {
        return 1;
    }

    /**
     * Clear the download cache
     */
    public static void clearDownloadCache() {
        // Clears every entry, including cached empty results, for all handler instances, because
        // the cache is static.
        downloadCache.clear();
    }
}
