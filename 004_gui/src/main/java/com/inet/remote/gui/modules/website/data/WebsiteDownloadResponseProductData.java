package com.inet.remote.gui.modules.website.data;

import com.inet.annotations.JsonData;
import com.inet.plugin.website.data.DownloadLink;
import com.inet.plugin.website.data.WebsiteDownloadResponseData;

import java.util.List;

/**
 * The datamodell to transfer response data to the client layer for a product download from a plugin module website.
 * 
 */
@JsonData
public class WebsiteDownloadResponseProductData
{
    private List<DownloadLink> downloadLinks;

    /**
     * Transforms a {@link WebsiteDownloadResponseData} into a {@link WebsiteDownloadResponseProductData}.
     * 
     * @param original data
     * @return converted data
     */
    public static WebsiteDownloadResponseProductData from( WebsiteDownloadResponseData original )
    {
        // A null input gives an object whose downloadLinks is null, not an empty list.
        WebsiteDownloadResponseProductData data = new WebsiteDownloadResponseProductData();
        if( original != null )
        {
            // The list reference is passed on as is, so changes to it are visible in both objects.
            data.downloadLinks = original.getDownloadLinks();
        }

        return data;
    }
}
