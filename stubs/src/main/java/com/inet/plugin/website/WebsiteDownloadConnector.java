/*
 * Stand-in for the host platform's client of the product website's download data. The host has no
 * product website and no network access, so there is never any data.
 */
package com.inet.plugin.website;

import java.io.IOException;

import com.inet.plugin.website.data.WebsiteDownloadResponseData;

public class WebsiteDownloadConnector {

    private WebsiteDownloadConnector() {
    }

    /**
     * @param product the product
     * @param variant the variant, may be empty
     * @param majorVersion the version, may be null
     * @return the connector for the product
     */
    public static WebsiteDownloadConnector connectorFor( String product, String variant, String majorVersion ) {
        return new WebsiteDownloadConnector();
    }

    /**
     * @param beta true for beta downloads
     * @return null: there is no product website
     * @throws IOException never here
     */
    public WebsiteDownloadResponseData getWebsiteDownloadResponseData( boolean beta ) throws IOException {
        return null;
    }
}
