/*
 * Stand-in for the host platform's client of the product website's download data. The host has no
 * product website; the download data comes from the local JSON file named by the setting
 * "host.website.data": an object with one entry per product ("product" or "product_variant"),
 * each with "version" and "downloadLinks" ([{"link": URL}]). Without the setting there is no data.
 */
package com.inet.plugin.website;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.inet.plugin.website.data.WebsiteDownloadResponseData;

public class WebsiteDownloadConnector {

    private final String key;

    private final String majorVersion;

    private WebsiteDownloadConnector( String key, String majorVersion ) {
        this.key = key;
        this.majorVersion = majorVersion;
    }

    /**
     * @param product the product
     * @param variant the variant, may be empty
     * @param majorVersion the version, may be null
     * @return the connector for the product
     */
    public static WebsiteDownloadConnector connectorFor( String product, String variant, String majorVersion ) {
        return new WebsiteDownloadConnector( variant == null || variant.isEmpty() ? product : product + "_" + variant, majorVersion );
    }

    /**
     * @param beta true for beta downloads; the file holds the beta links beside the others
     * @return the product's entry of the file, null if the file has none, or none of the requested
     *         version, or no file is set
     * @throws IOException if the file cannot be read
     */
    public WebsiteDownloadResponseData getWebsiteDownloadResponseData( boolean beta ) throws IOException {
        String file = System.getProperty( "host.website.data" );
        if( file == null ) {
            return null;
        }
        JsonElement entry;
        try( Reader reader = Files.newBufferedReader( Paths.get( file ), StandardCharsets.UTF_8 ) ) {
            entry = new Gson().fromJson( reader, JsonObject.class ).get( key );
        }
        WebsiteDownloadResponseData data = new Gson().fromJson( entry, WebsiteDownloadResponseData.class );
        if( data != null && majorVersion != null && (data.getVersion() == null || !data.getVersion().startsWith( majorVersion + "." )) ) {
            return null;
        }
        return data;
    }
}
