/*
 * Stand-in for the host platform's download link of a product: a plain holder of the URL.
 */
package com.inet.plugin.website.data;

public class DownloadLink {

    private String link;

    public String getLink() {
        return link;
    }
}
