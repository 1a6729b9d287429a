/*
 * Stand-in for the host platform's request for select options, read from the browser's JSON.
 * It names the UISelectOptions provider by its key.
 */
package com.inet.lib.ui;

import com.inet.annotations.JsonData;

@JsonData
public class SelectOptionsRequest {

    private String key;

    public String getKey() {
        return key;
    }
}
