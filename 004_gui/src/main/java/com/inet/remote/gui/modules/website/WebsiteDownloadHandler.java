/*
 * Fetches download data for one product and variant through a website download connector and
 * returns it as client data. Successful results go into a map shared by all instances and keyed by
 * product and variant, so later calls for that key skip the connector. A failed fetch is logged at
 * debug level, is not cached so the next call tries again, and yields a result with no links. The
 * method name embeds the same key, so instances for different keys get distinct names.
 */
package com.inet.remote.gui.modules.website;

import com.inet.annotations.InternalApi;
import com.inet.logging.LogManager;
import com.inet.plugin.website.WebsiteDownloadConnector;
import com.inet.plugin.website.data.WebsiteDownloadResponseData;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.modules.website.data.WebsiteDownloadResponseProductData;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service method to download data from a website.
 * 
 */
@InternalApi
public class WebsiteDownloadHandler extends ServiceMethod<Void, WebsiteDownloadResponseProductData>
{
    /**
     * Shared across all instances; entries are only added here and stay for the life of the class.
     */
    private static Map<String, WebsiteDownloadResponseData> responseCache = new ConcurrentHashMap<>();

    private String product;

    private String variant;

    /**
     * constructor
     * 
     * @param product
     * @param variant
     */
    public WebsiteDownloadHandler( String product, String variant )
    {
        this.product = product;
        this.variant = variant;
    }

    @Override
    public WebsiteDownloadResponseProductData invoke( HttpServletRequest req, HttpServletResponse resp,
                                                      Void payload )
    {
        // On a cache hit the connector is never contacted.
        if( responseCache.containsKey( getKey() ) )
        {
            return WebsiteDownloadResponseProductData.from( responseCache.get( getKey() ) );
        }

        WebsiteDownloadConnector connector = WebsiteDownloadConnector.connectorFor( product, variant );
        WebsiteDownloadResponseData data = null;
        
        try
        {
            data = connector.getWebsiteDownloadResponseData();
            // Caches only after the fetch returned without an IOException.
            responseCache.put( getKey(), data );
        }
        catch( IOException e )
        {
            LogManager.getApplicationLogger()
                    .debug( "Could not complete requst for product download: " + e.getLocalizedMessage() );
        }

        // data is still null when the fetch failed, and from() then returns an object without
        // download links.
        return WebsiteDownloadResponseProductData.from( data );
    }

    private String getKey()
    {
        // Joins product and variant with an underscore, e.g. product "p" and variant "v" give
        // "p_v".
        return product + "_" + variant;
    }

    @Override
    public String getMethodName()
    {
        // With the key above this yields "websitedownload_getdata_p_v".
        return "websitedownload_getdata_" + getKey();
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }
}
