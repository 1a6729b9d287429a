/*
 * JSON response holding the download links and the version for one product. from takes both values
 * from a WebsiteDownloadResponseData; a null argument yields an instance with both fields left
 * null.
 */
package com.inet.remote.gui.modules.website.data;

import com.inet.annotations.JsonData;
import com.inet.plugin.website.data.DownloadLink;
import com.inet.plugin.website.data.WebsiteDownloadResponseData;

import java.util.List;

@JsonData
public class WebsiteDownloadResponseProductData {

    private List<DownloadLink> downloadLinks;

    private String version;

    public static WebsiteDownloadResponseProductData from( WebsiteDownloadResponseData data )
    {
        WebsiteDownloadResponseProductData responseData = new WebsiteDownloadResponseProductData();
        if( data != null )
        {
            responseData.downloadLinks = data.getDownloadLinks();
            responseData.version = data.getVersion();
        }
        return responseData;
    }
}
