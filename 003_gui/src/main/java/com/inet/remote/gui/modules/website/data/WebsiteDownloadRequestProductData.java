/*
 * JSON request body for WebsiteDownloadHandler, holding an optional version string and a beta
 * flag, both filled by deserialization through the private constructor.
 */
package com.inet.remote.gui.modules.website.data;

import com.inet.annotations.JsonData;

@JsonData
public class WebsiteDownloadRequestProductData {

    private String majorVersion;

    private boolean beta;

    @SuppressWarnings("unused")
    private WebsiteDownloadRequestProductData() {
    }

    public String getMajorVersion() {
        return majorVersion;
    }

    public boolean isBeta() {
        return beta;
    }
}
