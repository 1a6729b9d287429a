/*
 * Stand-in for the host platform's download data of a product from the website: a plain holder
 * of the download links and the version. An empty one means no data.
 */
package com.inet.plugin.website.data;

import java.util.List;

public class WebsiteDownloadResponseData {

    private List<DownloadLink> downloadLinks;

    private String version;

    public List<DownloadLink> getDownloadLinks() {
        return downloadLinks;
    }

    public String getVersion() {
        return version;
    }
}
